/*
 * Turns a category response into a list of CategoryBean, an optional secondary banner, an error
 * message and a checksum. The String overload parses the text, delegates to the JSONObject
 * overload and then reads the error message and checksum. It logs any failure and returns null.
 * The JSONObject and JSONArray overloads both convert entries through parse4List, which logs and
 * skips entries that fail. hasErrorMessage treats null, empty and the literal text "null" as no
 * error.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import android.content.Context;

import com.melbevan.applinkcatalog.utils.Tools;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesBean extends WSResult implements Serializable {
	private List<CategoryBean> categories;
	private SecondaryBannerBean secondaryBanner;
	
	private String errorMessage;
	private String checksum;
	
	/**
	 * Starts with an empty list, so getCategories is non-null unless setCategories is given null.
	 */
	public CategoriesBean() {
		this.setCategories(new LinkedList<CategoryBean>());
	}

	public List<CategoryBean> getCategories() {
		return categories;
	}

	public void setCategories(List<CategoryBean> categories) {
		this.categories = categories;
	}

	public void addCategory(CategoryBean m) {
		if (this.categories == null) {
			this.categories = new LinkedList<CategoryBean>();

		}
		this.categories.add(m);
	}

	public SecondaryBannerBean getSecondaryBanner() {
		return secondaryBanner;
	}

	public void setSecondaryBanner(SecondaryBannerBean secondaryBanner) {
		this.secondaryBanner = secondaryBanner;
	}

	/**
	 * Only this overload fills errorMessage and checksum; optString leaves each as an empty string
	 * when its key is absent. The other overloads leave both null.
	 */
	public static CategoriesBean parse(String rawJson, Context context) {
		try {
			JSONObject obj = new JSONObject(rawJson);

			CategoriesBean bean = parse(obj, context);
			bean.errorMessage = obj.optString("errormessage");
			bean.checksum = obj.optString("checksum");
			
			return bean;
		} catch (Exception e) {
			Tools.traceE("Errore: ", e);
		}

		return null;

	}
	
	/**
	 * A missing "idCat" or "name" becomes an empty string. The icon is set only when present,
	 * picked by isTablet. A failing entry is logged and left out, so three entries with one bad
	 * one give a list of two.
	 */
	private static List<CategoryBean> parse4List(JSONArray cats, boolean isTablet){
		List<CategoryBean> catBeans = new LinkedList<CategoryBean>();
		for (int i = 0; i < cats.length(); i++) {
			try {
				CategoryBean c = new CategoryBean();
				JSONObject mc_i = cats.getJSONObject(i);
				c.setIdCat(mc_i.optString("idCat"));
				c.setName(mc_i.optString("name"));
				if (!mc_i.isNull("icon")) {
					c.setIcon(Tools.getImageForDevice(isTablet,mc_i.getJSONArray("icon")));
				}
				catBeans.add(c);
			} catch (Exception e) {
				Tools.traceE("Errore: ", e);
			}

		}
		
		return catBeans;
	}

	/**
	 * The argument must not be null, since isNull is called on it at once. If "list" is present
	 * but not an array, the error is logged and the empty list from the constructor stays.
	 */
	public static CategoriesBean parse(JSONObject categories, Context context) {
		CategoriesBean cb = new CategoriesBean();
		// ###################################
		// ## INIZIO categorie
		// ###################################
		if (!categories.isNull("list")) {
			try {
				JSONArray list = categories.getJSONArray("list");
				cb.categories = parse4List(list, Tools.isTablet(context));
			} catch (Exception e) {
				Tools.traceE("/!\\ Errore /!\\ ", e);
			}
		}
		// #######################
		// ## FINE categorie
		// #######################

		// #######################
		// ## INIZIO secondaryBanner [QUESTO E' OPZIONALE]
		// #######################
		try {
			// The banner is built only when the key is present; any of its missing fields become
			// empty strings. An error here is logged and leaves the banner null without affecting
			// the categories already parsed.
			if (!categories.isNull("secondaryBanner")) {
				SecondaryBannerBean secondaryBanner = new SecondaryBannerBean();
				JSONObject secBan = categories.getJSONObject("secondaryBanner");

				secondaryBanner.setImage(secBan.optString("image"));
				secondaryBanner.setLinkType(secBan.optString("linkType"));
				secondaryBanner.setLinkValue(secBan.optString("linkValue"));
				secondaryBanner.setName(secBan.optString("name"));

				cb.setSecondaryBanner(secondaryBanner);
			}
		} catch (Exception e) {
			Tools.traceE("/!\\ Errore /!\\ ", e);
		}
		// #######################
		// ## FINE secondaryBanner
		// #######################

		return cb;

	}
	
	/**
	 * For a response that is a bare array, so there is no banner, and errorMessage and checksum
	 * stay null.
	 */
	public static CategoriesBean parse(JSONArray categories, Context ctx){
		CategoriesBean cb = new CategoriesBean();
		cb.categories = parse4List(categories, Tools.isTablet(ctx));
		cb.secondaryBanner = null;
		
		return cb;
		
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Returns true only for a non-empty text other than "null" in any letter case; for example,
	 * "NULL" gives false and "timeout" gives true.
	 */
	public boolean hasErrorMessage(){
		return (this.errorMessage!=null) && (!this.errorMessage.isEmpty()) && (!"null".equalsIgnoreCase(errorMessage));
	}

	public String getChecksum() {
		return checksum;
	}

}
