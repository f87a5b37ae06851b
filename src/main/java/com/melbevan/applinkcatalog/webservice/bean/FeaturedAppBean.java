/*
 * Serializable record of a featured app's name, image and app id; setters store values unchecked,
 * and each field is null until set.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.io.Serializable;

/**
 * Featured app shown in the image switchers
 */
public class FeaturedAppBean implements Serializable {
	private String name;
	private String image;
	private String idApp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIdApp() {
		return idApp;
	}

	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}

}
