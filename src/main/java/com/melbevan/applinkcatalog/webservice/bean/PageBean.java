/*
 * Holds one page of AppBean results, with a flag telling whether more items follow and the page's
 * name.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class PageBean implements Serializable{
	/**
	 * Starts empty so addApp can append at once; after setAppList(null), addApp would throw a
	 * NullPointerException.
	 */
	private LinkedList<AppBean> appList = new LinkedList<AppBean>();
	private boolean hasMoreItem;
	private String pageName;
	
	
	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public boolean isHasMoreItem() {
		return hasMoreItem;
	}

	public void setHasMoreItem(boolean hasMoreItem) {
		this.hasMoreItem = hasMoreItem;
	}

	public LinkedList<AppBean> getAppList() {
		return appList;
	}

	public void setAppList(LinkedList<AppBean> appList) {
		this.appList = appList;
	}

	public void addApp(AppBean a){
		this.appList.add(a);
	}
}
