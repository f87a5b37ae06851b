/*
 * Serializable holder of a banner's image, link type, link value and name; getters and setters
 * store and return values exactly as given, with no checks.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.io.Serializable;

/**
 * Banner at the foot of the category list
 */
public class SecondaryBannerBean implements Serializable {
	private String image;
	private String linkType;
	private String linkValue;
	private String name;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getLinkValue() {
		return linkValue;
	}

	public void setLinkValue(String linkValue) {
		this.linkValue = linkValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
