/*
 * Serializable holder of a category's id, name and icon, with plain getters and setters that store
 * values as given; fields stay null until set.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.io.Serializable;

/**
 * Category of the category list
 */
public class CategoryBean implements Serializable {
	private String idCat;
	private String name;
	private String icon;

	public String getIdCat() {
		return idCat;
	}

	public void setIdCat(String idCat) {
		this.idCat = idCat;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
