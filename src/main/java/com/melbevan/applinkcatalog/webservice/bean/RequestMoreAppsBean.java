/*
 * Turns a JSON response listing more apps into a bean with the apps, a flag for further items, an
 * error message and a checksum. parse adds each app that AppBean.parse accepts, passing the
 * caller's tablet flag. It logs and returns null when any step throws.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import com.melbevan.applinkcatalog.utils.Tools;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestMoreAppsBean extends WSResult {

	private LinkedList<AppBean> apps;
	private boolean hasMoreItems;
	private String errorMessage;
	private String checksum;
	
	/**
	 * Starts with an empty list so addApp can append directly.
	 */
	public RequestMoreAppsBean() {
		this.apps = new LinkedList<AppBean>();		
	}
	
	
	public LinkedList<AppBean> getApps() {
		return apps;
	}

	public void addApp(AppBean app) {		
		this.apps.add(app);
	}

	
	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
	}

	public boolean hasMoreItems() {
		return this.hasMoreItems;
	}
	
	public static RequestMoreAppsBean parse(String json, boolean byTablet) {
		RequestMoreAppsBean result;
		
		try {
			result = new RequestMoreAppsBean();
			
			JSONObject obj = (JSONObject)new JSONTokener(json).nextValue();
			
			// A missing or null key keeps hasMoreItems false; a value getBoolean cannot read as a
			// boolean throws and makes parse return null.
			if(!obj.isNull("hasMoreItem")) {
				result.setHasMoreItems(obj.getBoolean("hasMoreItem"));
			}
			
			if(!obj.isNull("appList")) {
				JSONArray appList = obj.getJSONArray("appList");
				for (int i = 0; i < appList.length(); i++) {
					AppBean app = AppBean.parse(appList.getJSONObject(i), byTablet);
					if(app != null){
						result.addApp(app);
					}					
				}
			}
			
			result.errorMessage = obj.optString("errormessage");
			result.checksum = obj.optString("checksum");
		} catch (Exception e) {
			Tools.traceE("EXECPTION IN PARSE METHOD OF REQUESTMOREAPPS BEAN", e);
			result = null;
		}
		
		return result;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Null, empty and the text "null" in any case count as no message.
	 */
	public boolean hasErrorMessage() {
		return errorMessage != null && !errorMessage.isEmpty() && !"null".equalsIgnoreCase(errorMessage);
	}
	
	public String getChecksum() {
		return checksum;
	}
	
}
