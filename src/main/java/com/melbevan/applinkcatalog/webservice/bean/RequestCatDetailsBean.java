/*
 * Turns the JSON text of a category response into a bean holding the category id, pages of apps,
 * featured apps and subcategories. The static parse method reads the top-level object and builds
 * one PageBean per entry of "applications". It fills each page with the AppBean results for that
 * page, then attaches featured apps and subcategories through their own parsers. Any exception
 * during parsing is logged and makes parse return null, so callers get either a filled bean or
 * none.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import android.content.Context;

import com.melbevan.applinkcatalog.utils.Tools;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestCatDetailsBean extends WSResult {

	private String idCat;
	private LinkedList<PageBean> list;
	private FeaturedAppsBean featuredApps;
	private CategoriesBean categories;
	private SecondaryBannerBean secondaryBanner;
	private String listType;
	private boolean isSubcategory;
	private String errorMessage;
	/**
	 * Raw response text, kept exactly as given to parse.
	 */
	public String json;
	
	private String locale;
	private String timestamp;
	private String transactionid;
	private String checksum;
	
	/**
	 * Starts with an empty page list so addPage can append without a null check.
	 */
	public RequestCatDetailsBean() {
		setList(new LinkedList<PageBean>());
	}
	
	public static RequestCatDetailsBean parse(String json, Context ctx){
		RequestCatDetailsBean result;
		try {
			result = new RequestCatDetailsBean();
			result.json = json;
			// A top-level value that is not an object fails the cast and, through the catch,
			// yields null.
			JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();
			result.idCat = obj.optString("idCat");
			result.locale = obj.optString("locale");
			result.timestamp = obj.optString("timestamp");
			result.transactionid = obj.optString("transactionid");
			result.checksum = obj.optString("checksum");
			result.errorMessage = obj.optString("errormessage");

			// Pages keep the array order; an empty or JSON-null "applications" adds no page and
			// leaves isSubcategory untouched.
			if(!obj.isNull("applications")){
				JSONArray pageList = obj.getJSONArray("applications");
				if(pageList.length() > 0) {
					for (int i = 0; i < pageList.length(); i++) {
						PageBean page = new PageBean();
						JSONObject pageJSON = pageList.getJSONObject(i);
						page.setPageName(pageJSON.optString("pageName"));
						page.setHasMoreItem(pageJSON.optBoolean("hasMoreItem"));
						if(!pageJSON.isNull("appList")){
							JSONArray appList = pageJSON.getJSONArray("appList");
							for (int j = 0; j < appList.length(); j++) {
								// Apps the parser rejects come back null and are skipped, so a
								// page may hold fewer apps than its appList has entries.
								AppBean app = AppBean.parse(appList.getJSONObject(j), Tools.isTablet(ctx));
								if(app != null){
									page.addApp(app);									
								}
							}
						}
						result.addPage(page);
					}
					result.isSubcategory = false;
				}
			}
			if(!obj.isNull("featuredApps")){
				result.setFeaturedApps(FeaturedAppsBean.parse(obj.getJSONArray("featuredApps")));
			}
			// Checked after the pages, so a non-empty "subCategories" array overrides the false
			// set above: with both arrays non-empty, isSubcategory ends true.
			if(!obj.isNull("subCategories")){
				JSONArray cats = obj.getJSONArray("subCategories");
				if(cats.length() > 0) {
					result.categories = CategoriesBean.parse(cats, ctx);
					result.isSubcategory = true;
				}
			}
			
		} catch (Exception e) {
			Tools.traceE("EXECPTION IN PARSE METHOD OF REQUESTLIST BEAN", e);
			result = null;
		}
				
		return result;
	}
	
	
	/*
	 * GETTERS/SETTERS
	 */
	public String getIdCat() {
		return idCat;
	}
	public void setIdCat(String idCat) {
		this.idCat = idCat;
	}

	public LinkedList<PageBean> getList() {
		return list;
	}

	public void setList(LinkedList<PageBean> list) {
		this.list = list;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public void addPage(PageBean p){
		this.list.add(p);
	}

	public FeaturedAppsBean getFeaturedApps() {
		return featuredApps;
	}


	public void setFeaturedApps(FeaturedAppsBean featuredApps) {
		this.featuredApps = featuredApps;
	}


	public CategoriesBean getCategories() {
		return categories;
	}

	public void setCategories(CategoriesBean categories) {
		this.categories = categories;
	}

	public SecondaryBannerBean getSecondaryBanner() {
		return secondaryBanner;
	}


	public void setSecondaryBanner(SecondaryBannerBean secondaryBanner) {
		this.secondaryBanner = secondaryBanner;
	}


	public boolean isSubCategory() {
		return isSubcategory;
	}
	
	
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Treats null, empty text and the text "null" in any case as no message.
	 */
	public boolean hasErrorMessage() {
		return errorMessage != null && !errorMessage.isEmpty() && !"null".equalsIgnoreCase(errorMessage);
	}
	
	public String getChecksum() {
		return checksum;
	}
	
}
