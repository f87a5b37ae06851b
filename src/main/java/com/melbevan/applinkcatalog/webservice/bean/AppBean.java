/*
 * Holds one application entry of a list and builds it from a JSON object in parse. Each key is
 * copied only when it is present and not JSON null, so absent keys leave the field null, or 0 for
 * rate. The icon is chosen from a JSON array by Tools.getImageForDevice according to isTablet.
 * Market entries are converted one at a time, so a bad entry drops only itself, while a wrong type
 * on any other present key ends the parse with a JSONException.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import com.melbevan.applinkcatalog.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application of the list (list of applications (subcategory, or featured, or search results))
 */
public class AppBean implements Serializable {
	/**
	 * numeric value of rate of app
	 */
	private int rate = 0;
	private String name;
	private String idApp;
	private String icon;
	private String subtitle;
	private String publisher;
	private String shortDesc;
	private String priceType;
	/**
	 * Stays null unless parse finds a "market" key; an empty JSON array gives an empty list.
	 */
	private List<MarketItem> markets;

	public int getRate() {
		return rate;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdApp() {
		return idApp;
	}

	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public List<MarketItem> getMarkets() {
		return markets;
	}

	public void setMarkets(List<MarketItem> markets) {
		this.markets = markets;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	@Override
	public String toString() {
		return "AppBean [rate=" + rate + ", name=" + name + ", subtitle="
				+ subtitle + ", icon=" + icon + ", markets=" + markets
				+ ", idApp=" + idApp + ", publisher=" + publisher
				+ ", shortDesc=" + shortDesc + ", priceType=" + priceType + "]";
	}
	

	/**
	 * Returns null for a null object. A present key with the wrong type, such as a non-numeric
	 * "rate", throws out of this method instead of being skipped.
	 */
	public static AppBean parse(JSONObject jsonApp, boolean isTablet) throws JSONException {
		if (jsonApp == null) {
			return null;
		}
		AppBean app = new AppBean();
		if (!jsonApp.isNull("idApp")) {
			app.setIdApp(jsonApp.getString("idApp"));
		}
		if (!jsonApp.isNull("name")) {
			app.setName(jsonApp.getString("name"));
		}
		if (!jsonApp.isNull("subTitle")) {
			app.setSubtitle(jsonApp.getString("subTitle"));
		}
		if (!jsonApp.isNull("publisher")) {
			app.setPublisher(jsonApp.getString("publisher"));
		}
		if (!jsonApp.isNull("icon")) {
			app.setIcon(Tools.getImageForDevice(isTablet, jsonApp.getJSONArray("icon")));
		}
		if (!jsonApp.isNull("rate")) {
			app.setRate(jsonApp.getInt("rate"));
		}
		
		// the price is read from "priceType", falling back to "price"
		if (!jsonApp.isNull("priceType")) {
			app.setPriceType(jsonApp.getString("priceType"));
		} else if (!jsonApp.isNull("price")) {
			app.setPriceType(jsonApp.getString("price"));
		}

		if (!jsonApp.isNull("market")) {
			JSONArray market = jsonApp.getJSONArray("market");
			// The list is created before the loop, so an array whose entries all fail still yields
			// an empty, non-null list.
			app.setMarkets(new ArrayList<MarketItem>());

			for (int i = 0; i < market.length(); i++) {
				// Each entry has its own try, so an entry that is not an object or has no "url" is
				// dropped and the rest are kept; a missing "name" becomes an empty string through
				// optString.
				try {
					JSONObject obj = market.getJSONObject(i);
					String marketName = obj.optString("name");
					String marketUrl = obj.getString("url");
					MarketItem item = new MarketItem(marketName, marketUrl);
					app.getMarkets().add(item);
				} catch (Exception e) {

				}
			}

		}

		if (!jsonApp.isNull("shortDesc")) {
			app.setShortDesc(jsonApp.getString("shortDesc"));
		}

		// Traces only after every field has been set.
		Tools.trace(app);

		return app;
	}
	

}
