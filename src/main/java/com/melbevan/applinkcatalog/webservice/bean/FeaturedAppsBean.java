/*
 * Builds a list of FeaturedAppBean from a JSON array of featured apps, one entry per element that
 * converts without error.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import com.melbevan.applinkcatalog.utils.Tools;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of featured apps parsed from the server response
 */
public class FeaturedAppsBean implements Serializable{
	/**
	 * Created lazily by addFeaturedApp, so it stays null until the first app is added.
	 */
	private List<FeaturedAppBean> list;

	public List<FeaturedAppBean> getList() {
		return list;
	}

	public void setList(List<FeaturedAppBean> list) {
		this.list = list;
	}
	
	public void addFeaturedApp(FeaturedAppBean app) {
		if(list==null) list = new LinkedList<FeaturedAppBean>();
		list.add(app);
	}

	
	/**
	 * An empty array, or one whose entries all fail, returns a bean whose list is null, not empty.
	 * A missing "name" or "idApp" becomes an empty string, while "image" is set only when present.
	 * A failing entry is logged and skipped.
	 */
	public static FeaturedAppsBean parse(JSONArray featuredApps){
		FeaturedAppsBean fa = new FeaturedAppsBean();
		for (int i = 0; i < featuredApps.length(); i++) {
			try {
				FeaturedAppBean app = new FeaturedAppBean();
        		JSONObject fa_i = featuredApps.getJSONObject(i);    		
        		app.setName(fa_i.optString("name"));
        		if(!fa_i.isNull("image")){
        			app.setImage(fa_i.getString("image"));
        		}
        		app.setIdApp(fa_i.optString("idApp"));
        		fa.addFeaturedApp(app);
        	} catch (Exception e) {
        		Tools.traceE("Errore",e);
        	}
		}
		return fa;
	}
	
}
