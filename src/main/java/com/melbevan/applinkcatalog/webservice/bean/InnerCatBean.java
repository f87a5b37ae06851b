/*
 * Serializable category with id, name and an app list that starts empty and only grows through
 * addAppBean. getAppList returns the live list, so changes made through it change the bean.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Category of the home with its apps
 */
public class InnerCatBean implements Serializable {
	private String idCat;
	private String name;
	private ArrayList<AppBean> appList = new ArrayList<AppBean>();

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

	public ArrayList<AppBean> getAppList() {
		return appList;
	}

	public void addAppBean(AppBean app) {
		this.appList.add(app);
	}

}
