/*
 * Static helpers shared across the app: debug logging gated by Vars flags, screen and connectivity
 * checks, parsing of image and store-market JSON arrays, rewriting of image URLs so the server
 * returns a size fitted to the screen, a blocking HTTPS bitmap download, SHA-1 hex hashing,
 * package queries, intents that open other apps or web pages, and a persisted catalogue URL. Sizes
 * and switches come from Vars constants and dimension resources. cleanFeatAppURL and the URL
 * composers share one rule for a cb cache parameter: it is cut from wherever it sits and
 * re-attached at the end, introduced with '?'. The only state is the public static fields and the
 * shared-preferences entry.
 */
package com.melbevan.applinkcatalog.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tools class contains Tracer and other methods 
 *
 */
public class Tools {
	
	/**
	 * Tag for every traceI, traceW and traceE message; public and non-final, so reassigning it
	 * changes the tag of all later output.
	 */
	public static String TAG = "FordAppCat";
	
	/**
	 * Shared 16-bit bitmap configuration with no alpha channel; public and non-final, so callers
	 * may change it.
	 */
	public static Bitmap.Config IMG_QUALITY = Bitmap.Config.RGB_565;
	
	
	
    /**
     * With Vars.ENABLE_QUOTE false the input is returned as is, null included; when enabled, null
     * becomes the text null inside quotes.
     */
    public static String quote(String orig) {
    	if (Vars.ENABLE_QUOTE == false) {
    		return orig;
    	} else {
    		return "\"" + orig + "\"";
    	}
    }	
	
	/**
	 * Masks the size bits of screenLayout, so small, normal and undefined sizes count as phone and
	 * large and xlarge do not; this is the exact complement of isTablet.
	 */
	public static boolean isSmartphone(Context c) {
		return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}   
	
	/**
	 * Compares the current pixel size, so the answer follows rotation; a square display counts as
	 * landscape.
	 */
	public static boolean isPortrait(Context c) {
	    DisplayMetrics dm = c.getResources().getDisplayMetrics();
	    if (dm.widthPixels < dm.heightPixels) {
	    	return true;
	    } 
		return false;
	}	
	
	public static void trace(Object o) {
		// While Vars.DEBUG is false nothing is logged and o.toString() is never called, so null is
		// tolerated here but not in traceI.
		if (Vars.DEBUG) {
			traceI(o);
		}
	}
	
	/**
	 * Logs unconditionally at info level; o must not be null, since toString is called on it, and
	 * the same holds for traceW and traceE.
	 */
	public static void traceI(Object o) {
		Log.i(TAG, o.toString());
	}
	
	public static void traceW(Object o) {
		Log.w(TAG, o.toString());
	}	
	
	public static void traceE(Object o, Throwable tr) {
		Log.e(TAG, o.toString(), tr);
	}
	
	/**
	 * Return true is the device is online.
	 * @param ctx
	 * @return
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, such as in airplane mode, the result is false;
		// isConnectedOrConnecting is also true while a connection is still being set up.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (cm != null && ni != null) {
			return ni.isConnectedOrConnecting();
		}
		return false;
	}
	
	/**
	 * get the Locale in the WDA format (ISO Language + "-" + ISO Country )
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getWDALocale() {
		// Read at call time from the default locale: English in Great Britain gives en-GB, and a
		// locale with no country gives a trailing dash such as fr-.
		final Locale locale = Locale.getDefault();
		final String language = locale.getLanguage();
		final String country = locale.getCountry();
		return language + "-" + country;
	}	
	
	public static boolean isHoneycomb() {
	    // True on API level 11 and later.
	    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}	
	
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}	
	
	public static boolean isHoneycombTablet(Context context) {
	    // Both must hold, so a large screen on an API level below 11 gives false.
	    return isHoneycomb() && isTablet(context);
	}	
	
	public static String convertStreamToString(InputStream is) {
		// A null stream gives null rather than an empty string.
		if (is == null) {
			return null;
		}
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        // Each line gets a newline appended, so non-empty output always ends in one and CRLF
	        // endings become LF; on a read error the error is logged and the text read so far is
	        // returned, and the finally block closes the stream in every case.
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	    	Tools.traceE("Error: ", e);
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	        	Tools.traceE("Error: ", e);
	        }
	    }
	    return sb.toString();
	}	
	
	public static String getWifiMacAddress(Context context) {
		WifiManager wifiman = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiman.getConnectionInfo();
		// Returns whatever hardware address the Wi-Fi service reports for its current connection
		// info.
		return  wifiinfo.getMacAddress();
	}
	
	/***
	 * Extract the image based on device type
	 * @param isTablet
	 * @param image
	 * @return
	 */
	public static String getImageForDevice(boolean isTablet, JSONArray image) {
		// Maps imageType to imageLocation, skipping entries whose location is absent or JSON null;
		// a repeated type keeps its last location and bad entries are logged and skipped. A tablet
		// prefers HIGHRES and a phone LOWRES, and either falls back to HIGHRES and then LOWRES, so
		// a phone given only HIGHRES gets HIGHRES. An empty array, or one holding neither type,
		// gives null.
		String path = null;
		if (image.length() != 0) {
			HashMap<String, String> values = new HashMap<String, String>();
			for (int i = 0; i < image.length(); i++) {
				try {
					JSONObject currObj = image.getJSONObject(i);
					final String imageType = currObj.optString("imageType", null);
					String imageLocation = null;
					if (currObj.isNull("imageLocation") == false) {
						imageLocation = currObj.getString("imageLocation");
					}
					if (imageLocation != null) {
						values.put(imageType, imageLocation);
					}
				} catch (Exception e) {
					Tools.traceE("Errore: ", e);
				}
			}
			
			if (isTablet && values.get("HIGHRES") != null) {
				path = values.get("HIGHRES");
			} else if (isTablet == false && values.get("LOWRES") != null) {
				path = values.get("LOWRES");
			} else {
				path = values.get("HIGHRES"); //Use HIGHRES as 2° choice
				if (path == null) {
					path = values.get("LOWRES"); // Just in case there is no LOWRES image... 
				}
			}
		}
		return path;
	}	
	
	/***
	 * This method is used to remove dynamic values in the featured App URL.
	 * @param path
	 * @return
	 */
	public static String cleanFeatAppURL(String path) {
		// Null, the empty string and the literal text null all map to null.
		if (path == null || path.equals("") || path.equals("null")) {
			return null;
		} else {
			// The base keeps everything before the first '=' and drops the rest, and any cb
			// parameter found by its ?cb= or &cb= marker is re-attached after it: banner=w300?cb=9
			// gives base banner, tail ?cb=9, result banner?cb=9.
			int lastIndex = path.indexOf('=');
			int cacheIndex = path.indexOf("?cb=");
			if (cacheIndex < 0) {
				cacheIndex = path.indexOf("&cb=");
			}
			String baseURL, cacheURL;
			
			if (cacheIndex < 0) {
				cacheURL = "";
			} else {
				cacheURL = path.substring(cacheIndex);
			}
			
			// A marker at index 0 keeps its original form; otherwise every &cb= in the tail is
			// rewritten to ?cb=.
			if (cacheIndex > 0) {
				cacheURL = cacheURL.replace("&cb=", "?cb=");
			}			
			
			if (lastIndex < 0) {
				baseURL = path;
			} else {
				baseURL = path.substring(0, lastIndex);
			}

			
			return baseURL + cacheURL;
		}	
	}	
	    
    /**
     * Public entry point for sizing image URLs; delegates to the landscape variant, which fits
     * screenshots to the padded screen width.
     */
    public static String composeBitmapUrl(String path, Context c, BitmapType type) {
    	return composeBitmapUrlLandscape(path, c, type);
    }	

    @SuppressWarnings("unused")
	private static String composeBitmapUrlOld(String path, Context c, BitmapType type) {
	    DisplayMetrics dm = c.getResources().getDisplayMetrics();
	    int deviceWidth = dm.widthPixels;
	    int reqDim = deviceWidth;
	    if (type.getDimResourceID() > 0) {
		    reqDim = c.getResources().getDimensionPixelSize(type.getDimResourceID());
	    } else if (type == BitmapType.VOICE_COMMAND) {
	    	reqDim = deviceWidth / 2;
	    } else if (type == BitmapType.FEATUREDAPP) {
	    	if (isTablet(c)) {
	    		reqDim = 1024;
	    	} else {
	    		reqDim = deviceWidth;
	    	}
	    } else if (type == BitmapType.HOME_FEAT_CAT) {
	    	reqDim = deviceWidth / 2;
	    }
    	if (path == null || path.equals("") || path.equals("null")) {
    		return null;
    	} else {
    		String newURL;
    		int firstIndex = path.indexOf("=w");
    		String reqPath = null;
    		if (firstIndex < 0) {
    			reqPath = path;
    		} else {
    			reqPath = path.substring(0, firstIndex + 1);
    		}
    		if (type == BitmapType.SCREENSHOT) {
    			if (firstIndex < 0) {
        			newURL = reqPath + "=h" + reqDim;
        		} else {
        			newURL = reqPath + "h" + reqDim;
        		}
    		} else if (type == BitmapType.HOME_FEAT_CAT) {
    			//Do nothing, the size is left as it is
    			newURL = reqPath;
    		} else if (type == BitmapType.CAT_ICON) {
    			//Do nothing, the size is left as it is
    			newURL = reqPath;
            } else {
    			if (firstIndex < 0) {
        			newURL = reqPath + "=w" + reqDim;
        		} else {
        			newURL = reqPath + "w" + reqDim;
        		}
    		}
    		return newURL;
    	}		    	
	    	
    }
    
    private static String composeBitmapUrlNew(String path, Context c, BitmapType type) {
	    DisplayMetrics dm = c.getResources().getDisplayMetrics();
	    int deviceWidth = dm.widthPixels;
	    int reqDim = deviceWidth;
	    if (type.getDimResourceID() > 0) {
		    reqDim = c.getResources().getDimensionPixelSize(type.getDimResourceID());
	    } else if (type == BitmapType.VOICE_COMMAND) {
	    	reqDim = deviceWidth / 2;
	    } else if (type == BitmapType.FEATUREDAPP) {
	    	if (isTablet(c)) {
	    		reqDim = 1024;
	    	} else {
	    		reqDim = deviceWidth;
	    	}
	    } else if (type == BitmapType.HOME_FEAT_CAT) {
	    	reqDim = deviceWidth / 2;
	    }
    	if (path == null || path.equals("") || path.equals("null")) {
    		return null;
    	} else {
    		String newURL;
    		int firstIndex = path.indexOf("=w");
    		String reqPath = null;
    		if (firstIndex < 0) {
    			reqPath = path;
    		} else {
    			reqPath = path.substring(0, firstIndex + 1);
    		}
    		int cacheIndex = path.indexOf("?cb=");
    		if (cacheIndex < 0) {
    			cacheIndex = path.indexOf("&cb=");
    		}
    		String cacheURL;
    		if (cacheIndex < 0) {
    			cacheURL = "";
    		} else {
    			cacheURL = path.substring(cacheIndex);
    		}
    		if (cacheIndex > 0) {
    			cacheURL = cacheURL.replace("&cb=", "?cb=");
    		}    		
    		if (type == BitmapType.SCREENSHOT) {
    			firstIndex = path.indexOf("=h");
	    		if (firstIndex < 0) {
	    			reqPath = path;
	    		} else {
	    			reqPath = path.substring(0, firstIndex + 1);
	    		}    			

	    		if (firstIndex < 0) {
        			newURL = reqPath + "=h" + reqDim + cacheURL;
        		} else {
        			newURL = reqPath + "h" + reqDim + cacheURL;
        		}
    		} else if (type == BitmapType.HOME_FEAT_CAT) {
    			//Do nothing, the size is left as it is
    			newURL = reqPath + cacheURL;
    		} else if (type == BitmapType.CAT_ICON) {
    			//Do nothing, the size is left as it is
    			newURL = reqPath + cacheURL;
            } else {
            	Tools.trace("----->>>Composed URL: " + ((firstIndex < 0) ? reqPath + "=w" + reqDim + cacheURL : reqPath + "w" + reqDim + cacheURL));
    			if (firstIndex < 0) {
        			newURL = reqPath + "=w" + reqDim + cacheURL;
        		} else {
        			newURL = reqPath + "w" + reqDim + cacheURL;
        		}
    		}
    		return newURL;
    	}		    	
	    	
    }    

    /**
     * Works out a pixel size, then keeps the path up to and including the first '=w' and appends w
     * plus that size, or appends =w plus the size when the path has no '=w'; the cb tail is then
     * added. For other types on a screen 1080 px wide, x/img=w200?cb=3 becomes x/img=w1080?cb=3.
     */
    private static String composeBitmapUrlLandscape(String path, Context c, BitmapType type) {
	    DisplayMetrics dm = c.getResources().getDisplayMetrics();
	    int deviceWidth = dm.widthPixels;
	    int reqDim = deviceWidth;
	    int screenShotWidth = deviceWidth;
	    // A positive dimension resource on the type overrides the rules below; otherwise
	    // VOICE_COMMAND and HOME_FEAT_CAT take half the width, FEATUREDAPP takes 1024 on tablets,
	    // and every other type the full width.
	    if (type.getDimResourceID() > 0) {
		    reqDim = c.getResources().getDimensionPixelSize(type.getDimResourceID());
	    } else if (type == BitmapType.VOICE_COMMAND) {
	    	reqDim = deviceWidth / 2;
	    } else if (type == BitmapType.FEATUREDAPP) {
	    	if (isTablet(c)) {
	    		reqDim = 1024;
	    	} else {
	    		reqDim = deviceWidth;
	    	}
	    } else if (type == BitmapType.HOME_FEAT_CAT) {
	    	reqDim = deviceWidth / 2;
	    }
    	// The size is computed before this check, so a usable Context is needed even when the path
    	// is empty.
    	if (path == null || path.equals("") || path.equals("null")) {
    		return null;
    	} else {
    		String newURL;
    		int firstIndex = path.indexOf("=w");
    		String reqPath = null;
    		if (firstIndex < 0) {
    			reqPath = path;
    		} else {
    			reqPath = path.substring(0, firstIndex + 1);
    		}
    		int cacheIndex = path.indexOf("?cb=");
    		if (cacheIndex < 0) {
    			cacheIndex = path.indexOf("&cb=");
    		}
    		String cacheURL;
    		if (cacheIndex < 0) {
    			cacheURL = "";
    		} else {
    			cacheURL = path.substring(cacheIndex);
    		}
    		if (cacheIndex > 0) {
    			cacheURL = cacheURL.replace("&cb=", "?cb=");
    		}    		
    		if (type == BitmapType.SCREENSHOT) {
    			// Screenshots ignore reqDim and use the screen width minus the screenshot_padding
    			// dimension on both sides: 1080 px with 24 px padding asks for w1032.
    			screenShotWidth = deviceWidth - (c.getResources().getDimensionPixelSize(R.dimen.screenshot_padding) * 2);
    			firstIndex = path.indexOf("=w");
	    		if (firstIndex < 0) {
	    			reqPath = path;
	    		} else {
	    			reqPath = path.substring(0, firstIndex + 1);
	    		}
	    		
	    		if (firstIndex < 0) {
        			newURL = reqPath + "=w" + screenShotWidth + cacheURL;
        		} else {
        			newURL = reqPath + "w" + screenShotWidth + cacheURL;
        		}
    		} else if (type == BitmapType.HOME_FEAT_CAT) {
    			//Do nothing, the size is left as it is
    			newURL = reqPath + cacheURL;
    		} else if (type == BitmapType.CAT_ICON) {
    			//Do nothing, the size is left as it is
    			newURL = reqPath + cacheURL;
            } else {
            	// Logs the same URL that the branch below builds; visible only with Vars.DEBUG on.
            	Tools.trace("----->>>Composed URL: " + ((firstIndex < 0) ? reqPath + "=w" + reqDim + cacheURL : reqPath + "w" + reqDim + cacheURL));
    			if (firstIndex < 0) {
        			newURL = reqPath + "=w" + reqDim + cacheURL;
        		} else {
        			newURL = reqPath + "w" + reqDim + cacheURL;
        		}
    		}
    		return newURL;
    	}		    	
	    	
    }     
	
    
    /**
     * Downloads and decodes the image synchronously; on the main thread Android raises
     * NetworkOnMainThreadException, but the generic catch logs it and null is returned. A URL that
     * is not https fails the cast and also gives null, as do timeouts and undecodable data.
     */
    public static Bitmap getBitmapFromURL(String path, Context c) throws NetworkOnMainThreadException {
    	Bitmap b = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		
    	// Check for blank string
    	if (path == null || path.equals("") || path.equals("null")) {
    		return null;
    	} else {
    		
    		try {
    			URL url = new URL(path);
    			Tools.trace(" --- Path: " + path);
    			
    			HttpsURLConnection conn = ((HttpsURLConnection) url
    					.openConnection());
    			conn.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

    			// Timeouts in milliseconds from Vars: 15 s to connect and 20 s for each wait for
    			// data.
    			conn.setReadTimeout(Vars.READ_TIMEOUT);
    			conn.setConnectTimeout(Vars.CONNECTION_TIMEOUT);
    			conn.connect();
    			is = conn.getInputStream();
    			bis = new BufferedInputStream(is, 8192);
    			BitmapFactory.Options options = new BitmapFactory.Options();
    	  		// Below API level 11 decoding asks for 2 bytes per pixel instead of the default 4,
    	  		// which halves memory.
    	  		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    	  			options.inPreferredConfig = Bitmap.Config.RGB_565;
    	  		} 
    			b = BitmapFactory.decodeStream(bis, null, options);
    		} catch (IOException e) {
        		Tools.traceE("Error during " + path + " image download!", e);
    		} catch (Exception ex) {
        		Tools.traceE("Generic Error during " + path + " image download!", ex);
    		}
    		// Both streams are closed whether or not decoding succeeded; a close error is ignored
    		// and the decoded bitmap is still returned.
    		try {
    			if (bis != null) {
    				bis.close();
    			}
    			if (is != null) {
    				is.close();
    			}
    		} catch (IOException e1) {
    		}
    		return b;
    	}	
    }

    
    
	/**
	 * Hashes the UTF-8 bytes and returns 40 lowercase hex characters; if the algorithm or charset
	 * is missing the result is an empty string, and a null input throws.
	 */
	public static String SHA1(String string) {
		String sha1 = "";
		try{
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(string.getBytes("UTF-8"));
			sha1 = byteToHex(crypt.digest());
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return sha1;
	}	
    
    /**
     * %02x prints a negative byte as its unsigned value, so -1 becomes ff, and every byte yields
     * exactly two characters.
     */
    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash)  {
            formatter.format("%02x", b);
        }
        String ret = formatter.toString();
        formatter.close();
        return ret;
    }  
	
    /**
     * Scans the full list of installed applications for an exact package-name match. A match also
     * records a detection event through WDAManager when the current config is WDAMain. Any
     * exception, a null package name included, gives false.
     */
    public static boolean isApplicationInstalled(Context c, String currPackage) {
    	Tools.trace(" >> package: " + currPackage);
		try {
			PackageManager pm = c.getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo : packages) {
	    		if (currPackage.equals(packageInfo.packageName)) {
		    		if (ManagerAPI.getCurrentConfig(c) == ManagerAPI.WDAMain) {
		    			WDAManager.wdaDetectedLog(c, currPackage);
		    		}
	    			return true;
	    		}
			}
		} catch (Exception e) {
    		Tools.traceE("Error in Tools.isApplicationInstalled", e);
		}
		return false;
    }	
    
    
    public static void launchApplication(Context c, String currPackage) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		PackageManager manager = c.getPackageManager();
		// The package must be installed and have a launcher activity; otherwise this lookup
		// returns null and the next line throws NullPointerException.
		Intent i = manager.getLaunchIntentForPackage(currPackage);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		c.startActivity(i);			
    }	
    
    public static void openURLInBrowser(Context context, String url) {
    	String edited = url;
    	
    	if ((edited.startsWith("http://") == false) && (edited.startsWith("https://") == false)) {
    		edited = "http://" + edited;
    	}
    	
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(edited));
    	context.startActivity(browserIntent);
	}    
    
    public static void openAppPage(Context context, String appId, EventLogManager eventLogManager) {
    	String url = "https://play.google.com/store/apps/details?id=" + appId;
    	// The link is logged before the launch, so it is recorded even if no activity can handle
    	// the view intent.
    	eventLogManager.logExternalLink(url, appId);
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	context.startActivity(browserIntent);
	}     
    
    public static boolean needUpdateApplication(Context c, String currPackage, String versionName) {
		try {
			PackageManager pm = c.getPackageManager();
			PackageInfo pInfo;
			pInfo = pm.getPackageInfo(currPackage, 0);
			// Any difference from the installed versionName counts, not only a newer one: 2.0
			// installed and 1.9 given still returns true. A package that is not installed throws
			// inside the try, so the result is false.
			if (versionName.equals(pInfo.versionName) == false) {
				return true;
			}
		} catch (Exception e) {
    		Tools.traceE("Error in Tools.isApplicationInstalled", e);
		}
		return false;
    }	
    

	/**
	 * Takes the text before the first comma, removes double quotes and upper-cases it, so "Play
	 * music", artist gives PLAY MUSIC. If that comes out empty (no comma, a leading comma, or only
	 * quotes), the whole title is used instead, with quotes and colons removed and angle brackets
	 * turned into HTML numeric entities. Upper-casing follows the default locale.
	 */
	@SuppressLint("DefaultLocale")
	public static String cleanVoiceCommTitle(String title) {
		int index = title.indexOf(',');
		String toReturn = "";
		if (index > 0) {
			toReturn = title.substring(0, index);
		}
		toReturn = toReturn.replace("\"", "").toUpperCase();
		if (toReturn.length() == 0) {
			toReturn = title.replace("\"", "").replace(":", "").replace("<", "&#60;").replace(">", "&#62;").toUpperCase();
		}
		return toReturn;
	} 
	
	/**
	 * Returns the url of the first entry whose name matches Vars.STORE_FRONT, ignoring case. A
	 * matching entry with no url gives an empty string, and no match or a null array gives null.
	 * Bad entries are logged and skipped.
	 */
	public static String getAndroidMarket(JSONArray markets) {
		if (markets == null) {
			return null;
		}
		String market = null;
		for (int i = 0; i < markets.length(); i++) {
			try {
				JSONObject currObj = markets.getJSONObject(i);
				if (Vars.STORE_FRONT.equalsIgnoreCase(currObj.getString("name"))) {
					market = currObj.optString("url");
					break;
				}
			} catch (Exception e) {
				Tools.traceE("Errore: ", e);
			}
		}
		return market;
	}
    
	public static void setAppLinkUrl(Context ctx, String url) {
		// commit writes synchronously under the key appLinkUrl, so a following getAppLinkUrl sees
		// the new value.
		ctx.getSharedPreferences(Vars.SHARED_PREFERENCE, Context.MODE_PRIVATE).edit().putString("appLinkUrl", url).commit();
		Tools.trace("URL Saved: " + url);
	}
	
	public static String getAppLinkUrl(Context ctx) {
		// Falls back to the applink_url_gbuk string resource until setAppLinkUrl has stored a
		// value.
		String defValue = ctx.getString(R.string.applink_url_gbuk);
		String url = ctx.getSharedPreferences(Vars.SHARED_PREFERENCE, Context.MODE_PRIVATE).getString("appLinkUrl", defValue);
		Tools.trace("URL Loaded: " + url);
		return url;
	}	
}
