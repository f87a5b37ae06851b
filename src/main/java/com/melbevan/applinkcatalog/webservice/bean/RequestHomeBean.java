/*
 * Turns the JSON text of the home screen response into a bean with featured apps, a featured
 * category, the main categories and a first category with its apps. It also keeps service fields
 * such as locale, URLs and checksum. parse hands the text to parse_2_0, which builds each part
 * only when its key is present and not JSON null, and delegates apps and categories to their own
 * parsers. The raw text is kept and drives equality, hashing and canBeSaved, so two beans parsed
 * from identical text compare equal.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import android.content.Context;

import com.melbevan.applinkcatalog.utils.Tools;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHomeBean extends WSResult {

	private FeaturedAppsBean featuredApps;
	private FeaturedCatBean featuredCat;
	private CategoriesBean mainCategories;
	private List<InnerCatBean> categories;
	
	private String locale;
	private String timestamp;
	private String transactionId;
	private String eulaUrl;
	private	String appLinkUrl;
	private String errorMessage;
	/**
	 * Raw response text; equals, hashCode and canBeSaved depend on it.
	 */
	private String jsonResponse;
	
	private String checksum;
	
	/**
	 * Single public entry point; it always forwards to parse_2_0.
	 */
	public static RequestHomeBean parse(String json, Context context){
		return parse_2_0(json, context);
	}
	
	/**
	 * Exceptions are swallowed and turned into null, as in RequestCatDetailsBean, so a partly
	 * filled bean is never shown or saved.
	 */
	private static RequestHomeBean parse_2_0(String json, Context context){
		RequestHomeBean result = null;
		try {
			result = new RequestHomeBean();
			result.jsonResponse = json;
			// Throws when the top-level value is not an object.
			JSONObject obj = new JSONObject(json);
			
			if(!obj.isNull("featuredApps")){
				result.setFeaturedApps(FeaturedAppsBean.parse(obj.getJSONArray("featuredApps")));
			}
			
			if(!obj.isNull("featuredCat")){
				
				JSONObject featured = obj.getJSONObject("featuredCat");				
				FeaturedCatBean f = new FeaturedCatBean();
				
				f.setIdCat(featured.optString("idCat"));
				f.setLabel(featured.optString("name"));
				
				// The image array goes to Tools.getImageForDevice with the device's tablet flag,
				// so the image stored on the bean depends on whether the context is a tablet.
				if(!featured.isNull("image")){

					final boolean isTablet = Tools.isTablet(context);
					final JSONArray images = featured.getJSONArray("image"); 					
					f.setImage(Tools.getImageForDevice(isTablet, images));
				}
				
				result.setFeaturedCat(f);
			}

			if(!obj.isNull("firstCat")) {
				final JSONObject jFirstCat = obj.getJSONObject("firstCat");
				InnerCatBean firstCat = new InnerCatBean();
				if(!jFirstCat.isNull("idCat")) {
					firstCat.setIdCat(jFirstCat.getString("idCat"));
				}
				if(!jFirstCat.isNull("name")) {
					firstCat.setName(jFirstCat.getString("name"));
				}
				// optJSONArray gives null for a missing or non-array value, and the loop condition
				// then runs no iterations, leaving the category without apps.
				final JSONArray appList = jFirstCat.optJSONArray("appList");
				for(int i=0; appList != null && i<appList.length(); i++) {
					final AppBean bean = AppBean.parse(appList.getJSONObject(i), Tools.isTablet(context));
					if(bean != null) {
						firstCat.addAppBean(bean);
					}
				}
				// The first category goes in as the first entry of the lazily created categories
				// list.
				result.addCategories(firstCat);
			}
			
			result.locale = obj.optString("locale");
			if(!obj.isNull("mainCategories")){
				result.setMainCategories(CategoriesBean.parse(obj.getJSONObject("mainCategories"), context));
			}
			
			result.timestamp = obj.optString("timestamp");
			result.transactionId = obj.optString("transactionid");
			result.appLinkUrl = obj.optString("appLinkUrl");
			// Stores the link through Tools as a side effect of parsing; a missing key sends an
			// empty string.
			Tools.setAppLinkUrl(context, result.appLinkUrl);
			result.eulaUrl = obj.optString("eulaUrl");
			result.errorMessage = obj.optString("errormessage");
			result.checksum = obj.optString("checksum");
		} catch (Exception e) {
			result = null;
		}
		return result;		
	}
	/*
	 * GETTERS/SETTERS
	 */
	public FeaturedAppsBean getFeaturedApps() {
		return featuredApps;
	}

	public void setFeaturedApps(FeaturedAppsBean featuredApps) {
		this.featuredApps = featuredApps;
	}

	public FeaturedCatBean getFeaturedCat() {
		return featuredCat;
	}

	public void setFeaturedCat(FeaturedCatBean featuredCat) {
		this.featuredCat = featuredCat;
	}

	public CategoriesBean getMainCategories() {
		return mainCategories;
	}

	public void setMainCategories(CategoriesBean mainCategories) {
		this.mainCategories = mainCategories;
	}

	public List<InnerCatBean> getCategories() {
		return this.categories;
	}
	
	public void setCategories(List<InnerCatBean> categories) {
		this.categories = categories;
	}
	
	/**
	 * Creates the list on first use, so getCategories stays null until a category is added or set.
	 */
	public void addCategories(InnerCatBean c) {
		if(this.categories == null) {
			this.categories = new LinkedList<InnerCatBean>();
		}
		this.categories.add(c);
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getEulaUrl() {
		return eulaUrl;
	}

	public String getJsonResponse() {
		return jsonResponse;
	}
	
	public void setJsonResponse(String jsonResponse) {
		this.jsonResponse = jsonResponse;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean hasErrorMessage() {
		return errorMessage != null && !errorMessage.isEmpty() && !"null".equalsIgnoreCase(errorMessage);
	}
	
	/**
	 * True when the featured apps list is empty; any exception, such as featuredApps being null,
	 * leaves the default true.
	 */
	public boolean isEmpty() {
		boolean result = true;
		try {
			result = this.featuredApps.getList().isEmpty();
		} catch (Exception e) {}
		return result;
	}

	public String getChecksum() {
		return checksum;
	}
	
	/**
	 * Two beans are equal when their raw response texts are equal, in line with hashCode below.
	 */
	@Override
	public boolean equals(Object another) {
		boolean result = false;
		if(another != null && another instanceof RequestHomeBean) {
			final RequestHomeBean ro = (RequestHomeBean) another;
			if(ro.getJsonResponse().equals(this.jsonResponse)){
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return jsonResponse != null ? jsonResponse.hashCode() : 0;
	}
	
	/**
	 * A bean is worth storing only with non-empty raw text and no error message as defined by
	 * hasErrorMessage.
	 */
	public boolean canBeSaved() {
		return this.jsonResponse != null && !this.jsonResponse.isEmpty() && !hasErrorMessage();		
	}
	
}
