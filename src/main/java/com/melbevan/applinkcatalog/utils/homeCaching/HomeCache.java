package com.melbevan.applinkcatalog.utils.homeCaching;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbevan.applinkcatalog.webservice.bean.RequestHomeBean;

/**
 * 
 * Cache of home preferences manager
 *
 */
public class HomeCache {

	private static final String MY_PREFERENCES = "FordAppCatalogPrefs"; 
	/**
	 * Holds the raw home JSON. It is parsed again on every read.
	 */
	private static final String KEY = "CachedHome"; //Json of Home to save
	public static final int CHECKING_DELAY = 5000; //Delay for checking periodically for updates of home
	
	/**
	 * Saves the home in preferences and return the result
	 * @param JsonHome 
	 * @param ctx context
	 * @return Result of the saving
	 */
	public static boolean save (String JsonHome, Context ctx){		
	   
		SharedPreferences prefs = ctx.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY, JsonHome);

		// commit writes synchronously and returns false when the write fails.
		return editor.commit(); // Return if the object has been saver correctly
	}
	
	/**
	 * Get cached home
	 * @param ctx context
	 * @return RequestHomeBean parsed cached home, null (if nothing was cached)
	 */
	public static RequestHomeBean getCachedHome(Context ctx){

		SharedPreferences prefs = ctx.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		String jsonHome = prefs.getString(KEY, null);
		RequestHomeBean home = null;
		
		// Returns null when nothing is cached.
		if(jsonHome != null){
			home = RequestHomeBean.parse(jsonHome,ctx);
		}

		return home;
	}
}
