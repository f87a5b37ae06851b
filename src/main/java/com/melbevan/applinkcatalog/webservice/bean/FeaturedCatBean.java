/*
 * Serializable record of a featured category's id, label and image; setters store values
 * unchecked, and each field is null until set.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.io.Serializable;

/**
 * Featured category of the home
 */
public class FeaturedCatBean implements Serializable {
	private String idCat;
	private String label;
	private String image;

	public String getIdCat() {
		return idCat;
	}

	public void setIdCat(String idCat) {
		this.idCat = idCat;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
