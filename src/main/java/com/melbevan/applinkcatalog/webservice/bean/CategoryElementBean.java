/*
 * Holds a category's name, icon URL and id, filled either through the full constructor or through
 * the empty constructor followed by setters.
 */
package com.melbevan.applinkcatalog.webservice.bean;

/**
 * This bean contain all properties of category
 */
public class CategoryElementBean {
	private String name;
	private String iconUrl;
	private String idCat;

	public CategoryElementBean() {

	}

	public CategoryElementBean(String name, String iconUrl, String idCat) {
		super();
		this.name = name;
		this.iconUrl = iconUrl;
		this.setIdCat(idCat);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Writes the same field that getIconUrl reads, despite the shorter name.
	 */
	public void setIcon(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIdCat() {
		return idCat;
	}

	public void setIdCat(String idCat) {
		this.idCat = idCat;
	}

}
