/*
 * Compile-time switches and shared constants: flags that control debug logging and quoting in
 * Tools, string keys and labels, result limits, network timeouts, and nested holders for list,
 * link and log-title values. Every field is final except deviceID, which starts as null and is set
 * at run time.
 */
package com.melbevan.applinkcatalog.utils;

/**
 * Vars class contains constant values and variables
 *
 */

public class Vars {
	
	/**
	 * While false, Tools.trace logs nothing.
	 */
	public static final boolean DEBUG = false;
	
	public static final boolean EEE = true;
	
	public static final boolean DEBUG_GET_PARAMS = false;
	
	public static final boolean ENABLE_WDA_LOGCAT = false;
	
	/**
	 * While false, Tools.quote returns its input unchanged.
	 */
	public static final boolean ENABLE_QUOTE = false;
	
	public static final boolean PICASSO_DEBUG = false;
	
	public static final String BA_USERNAME = "YOUR_BA_USERNAME";
	
	public static final String BA_PASSWORD = "YOUR_BA_PASSWORD";
	
	public static final String PRICE_FREE = "FREE";
	
	public static final String APP_BEAN = "appBean";
	public static final String REQUEST_HOME_BEAN = "requestHomeBean";
	public static final String APP_DETAILS = "AppDetails";
	public static final String FEATURED_APPS = "featuredApps";
	public static final String MAIN_CATEGORIES = "mainCategories";
	public static final String CATLIST = "CAT_LIST";
	public static final String CAT_NAME = "catName";
	public static final String COLLECTION = "collection";
	public static final String FEATURED = "featured";
	/**
	 * Result limits held as text rather than numbers: 12 for phones, 24 for tablets.
	 */
	public static final String MAX_RESULTS_PHONE = "12";
	public static final String MAX_RESULTS_TABLET = "24";
	public static final String SUB_TITLE = "subTitle";
	public static final String TITLE = "title";
	/**
	 * Compared, ignoring case, with market names in Tools.getAndroidMarket.
	 */
	public static final String STORE_FRONT = "Google";
	public static final String ID_CAT = "idCat";
	public static final String RATE = "rate";
	public static final String TOP_PAID = "top paid";
	public static final String TOP_FREE = "top free";
	public static final String LIST_TYPE = "ListType";
	public static final String LEVEL = "level";
	public static final String VOICE_COMMANDS = "VoiceCommands";
	public static final String HOME_TIME_STAMP = "HomeTimeStamp";
    
	public static final boolean IS_STAGING = false;
	
	public static final boolean USE_CUSTOM_POOL = true;
	
	public static final int IMG_POOL_THREAD_SIZE = 20;
	
    /**
     * Milliseconds, used by Tools.getBitmapFromURL and WSManager.
     */
    public static final int CONNECTION_TIMEOUT = 15000;
    /**
     * 20 seconds; it limits each wait for incoming data, not the whole transfer.
     */
    public static final int READ_TIMEOUT = 20000;
    
    /**
     * Null until some code assigns it; the only non-final field here.
     */
    public static String deviceID;
   
    /**
     * ListType and LinkType share the values CAT and APP, so a bare string does not show which set
     * it came from.
     */
    public final class ListType {
    	public static final String CAT = "CAT";
    	public static final String APP = "APP";
    }
    
    
    public final class LinkType {
    	public static final String CAT = "CAT";
    	public static final String APP = "APP";
    	public static final String URL = "URL";
    }
    
    
    public static final class LogTitle {
    	public static final String VIEW_APP = "ViewApp";
    	public static final String APP_DOWNLOAD = "AppDownload";
    	public static final String DOWNLOAD_NOW = "DownloadNow";
    	public static final String EXTERNAL_LINK = "External Link";
    	public static final String DETECTED = "Detected";
    	public static final String FOREGROUND = "Foreground";
    }

    
//SHARED_PREFERENCE

    public static final String SHARED_PREFERENCE = "__shared_preferences__";	
	
}
