/*
 * Serializable market entry whose name and url are set only by the constructor and exposed by
 * getters, with no setters.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.io.Serializable;

/**
 * Store where an app can be downloaded
 */
public class MarketItem implements Serializable {
	private String name;
	private String url;

	public MarketItem(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

}
