/*
 * Holds the display data of one application (title, subtitle, icon URL, rate, id, price and
 * markets), all given to the constructor and readable through getters.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.util.List;

/**
 * This bean contain all properties of application
 */
public class AppElementBean {
	private String title;
	private String subtitle;
	private String iconUrl;
	private int rate;
	private String idApp;
	private String price;
	private List<MarketItem> markets;

	/**
	 * The id comes first and the price last, so callers must keep this argument order. The markets
	 * list is stored as given.
	 */
	public AppElementBean(String idApp, String title, String subtitle,
			List<MarketItem> markets, String iconUrl, int rate, String price) {

		super();
		setTitle(title);
		this.subtitle = subtitle;
		this.markets = markets;
		setIconUrl(iconUrl);
		setRate(rate);
		setIdApp(idApp);
		setPrice(price);
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * The rate is stored as an int and widened to float here, so a stored 4 reads back as 4.0.
	 */
	public float getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getIdApp() {
		return idApp;
	}

	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public List<MarketItem> getMarkets() {
		return markets;
	}

	/**
	 * Replaces the whole markets list; the singular name is the only setter for it.
	 */
	public void setMarket(List<MarketItem> markets) {
		this.markets = markets;
	}

}
