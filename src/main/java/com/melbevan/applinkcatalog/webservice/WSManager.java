package com.melbevan.applinkcatalog.webservice;

import android.content.Context;
import android.util.Base64;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.location.CountryManager;
import com.melbevan.applinkcatalog.sync.SyncManager;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.webservice.bean.CategoriesBean;
import com.melbevan.applinkcatalog.webservice.bean.ErrorBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestAppDetailsBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestCatDetailsBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestHomeBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestMoreAppsBean;
import com.melbevan.applinkcatalog.webservice.bean.WSResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Class that manage http requests and responses 
 * 
 */
public class WSManager {

	// Request/response debug flag
	private final boolean REQUEST_RESPONSE_DEBUG = false;

	/**
	 * The endpoint is the path substituted into the R.string.ford_appcatalog_url format.
	 */
	public static enum ServiceType {
		REQUEST_APP_DETAILS("application/detail"),  
		REQUEST_HOME("home"),
		REQUEST_CAT_LIST("category/list"),
		REQUEST_MORE_APPS("category/moreApps"),
		REQUEST_CAT_DETAILS("category/detail");

		private String endpoint;

		private ServiceType(String endpoint) {
			this.endpoint = endpoint;
		}

		public String getEndpoint() {
			return this.endpoint;
		}
	};

	/**
	 * Singleton. The context from the first getInstance call is kept, and later ctx arguments are
	 * ignored.
	 */
	private static WSManager INSTANCE;
	private final String platform = "Android";
	private Context ctx;
	private String uid;
	private String country;
	private String transactionId;
	private String currentChecksum;
	private String locale;

	/**
	 * Private constructor
	 * @param ctx context
	 */
	private WSManager(Context ctx){
		this.ctx = ctx;
	}

	public static WSManager getInstance(Context ctx) {
		if (INSTANCE == null) {
			INSTANCE = new WSManager(ctx);
		}

		return INSTANCE;
	}

	/**
	 * Execute the get request for the type of service defined
	 * @param serviceType Type of service you want to call
	 * @param moreParams Parameters of the get request
	 * @return ParsedResult in specific bean
	 * @throws IOException
	 */
	protected WSResult executeGet(ServiceType serviceType, HashMap<String, String> moreParams) throws IOException {

		// The URL is the base, then the default parameters (starting with "?"), then any extra
		// "&k=v" pairs. The extras must come after the defaults because they start with "&".
		// Example: ...home?uid=uid&platform=Android&...&syncVersion=X&idCat=5.
		String completeUrl = ctx.getString(R.string.ford_appcatalog_url, serviceType.getEndpoint());

		completeUrl += buildDefaultParameters();
		// A null or empty map adds nothing.
		if (moreParams!=null && !moreParams.isEmpty()) {
			completeUrl += convertHashmapToGETString(moreParams);
		}

		HttpURLConnection conn = buildConnection(completeUrl);
		String result;

		try {
			// lancio la connessione e aspetto la risposta
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			//LOGGING INFO
			monitorStatus("Resp Code:" + conn.getResponseCode());
			monitorStatus("Resp Message:" + conn.getResponseMessage());


			String inputLine;
			StringBuilder builder = new StringBuilder();	//StringBuilder is preferred against String concatenation operation.

			while ((inputLine = in.readLine()) != null) {
				builder.append(inputLine);
			}

			in.close();
			result = builder.toString();
		} catch (Exception ex) {
			monitorStatus(ex.getLocalizedMessage());
			// The error body is read for logging only. The result becomes a small JSON error built
			// from the status, for example {"code":"404","message":"Not Found"}, so that
			// ErrorBean.parse below picks it up.
			monitorStatus("/!\\ ERROR /!\\  Resp Code:" + conn.getResponseCode());
			monitorStatus("/!\\ ERROR /!\\  Resp Message:" + conn.getResponseMessage());
			BufferedReader err = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

			String inputLine;
			String output = "";
			while ((inputLine = err.readLine()) != null) {
				output += inputLine;
			}
			err.close();
			monitorStatus(" /!\\ ERROR /!\\ Errore server: " + output);

			result = String.format("{\"code\":\"%d\",\"message\":\"%s\"}",
					conn.getResponseCode(), conn.getResponseMessage());
		} finally {
			// Always runs, whether the read succeeded or failed.
			conn.disconnect();
		}

		// parsin result
		WSResult out;
		// The error shape is tried first. The body is parsed as the service bean only when
		// ErrorBean.parse returns null.
		if((out = ErrorBean.parse(result)) == null) {
			// result contains the raw json response
			switch (serviceType) {
			case REQUEST_HOME:
				out = RequestHomeBean.parse(result,ctx);
				break;
			case REQUEST_CAT_LIST:
				out = CategoriesBean.parse(result,ctx);
				break;
			case REQUEST_CAT_DETAILS:
				out = RequestCatDetailsBean.parse(result,ctx);
				break;    
			case REQUEST_APP_DETAILS:
				out = RequestAppDetailsBean.parse(result);
				break;    
			case REQUEST_MORE_APPS:
				out = RequestMoreAppsBean.parse(result,Tools.isTablet(ctx));
				break;           			
			// Reached only if a ServiceType value is added without a case here.
			default:
				out = null;
			}
		}

		return out;
	}

	/**
	 * Start request Home
	 * @return ParsedResult of this call
	 */
	public WSResult executeRequestHome() {

		// Any exception is logged and null is returned. Callers must handle null.
		WSResult result = null;
		try {

			result = executeGet(ServiceType.REQUEST_HOME,new HashMap<String, String>());
		
		} catch (Exception e) {
			Tools.traceE("Errore: ", e);
		}

		return result;
	}

	/**
	 * Start request Category List
	 * @return ParsedResult of this call
	 */
	public WSResult executeRequestCategoriesList() { 
		WSResult result = null;

		try {

			result = executeGet(ServiceType.REQUEST_CAT_LIST,new HashMap<String, String>());

		} catch (Exception e) {
			Tools.traceE("Errore: ", e);
		}

		return result;
	}

	/**
	 * Start request Catefory Details
	 * @param moreParams Attributes of the get request
	 * @return ParsedResult of this call
	 */
	public WSResult executeRequestCatDetails(HashMap<String, String> moreParams) {
		WSResult result = null;

		try {

			result = executeGet(ServiceType.REQUEST_CAT_DETAILS, moreParams );

		} catch (Exception e) {
			Tools.traceE("Errore: ", e);
		}

		return result;
	}
	
	/**
	 * Start request More Apps
	 * @param moreParams Attributes of the get request
	 * @return ParsedResult of this call
	 */
	public WSResult executeRequestMoreApps(HashMap<String, String> moreParams) {
		WSResult result = null;

		try {

			result = executeGet(ServiceType.REQUEST_MORE_APPS, moreParams );

		} catch (Exception e) {
			Tools.traceE("Errore: ", e);
		}

		return result;
	}
	
	/**
	 * Start request Application Details
	 * @param moreParams Attributes of the get request
	 * @return ParsedResult of this call
	 */
	public WSResult executeRequestAppDetails(HashMap<String, String> moreParams) {
		WSResult result = null;

		try {

			result = executeGet(ServiceType.REQUEST_APP_DETAILS, moreParams );

		} catch (Exception e) {
			Tools.traceE("Errore: ", e);
		}

		return result;
	}
	
	/**
	 * Build the connection with https if needed or not.
	 * @param completeUrl Url
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection buildConnection(String completeUrl) throws IOException {
		
		URL url = new URL(completeUrl);
		HttpURLConnection conn;
				 		
		if (completeUrl.startsWith("https://")) {
			conn = (HttpsURLConnection) url.openConnection();
			((HttpsURLConnection) conn).setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		} else {
			conn = (HttpURLConnection) url.openConnection();			
		}
		conn.setRequestProperty("Authorization", buildAuthorizationHeader());

		// 15 s to connect and 20 s to read, both in milliseconds.
		conn.setConnectTimeout(Vars.CONNECTION_TIMEOUT);
		conn.setReadTimeout(Vars.READ_TIMEOUT);

		//Add const parameters - application/json
		conn.setRequestProperty("Content-Type",  "application/json");
		conn.setRequestProperty("Accept", "application/json");

		return conn;
	}

	/**
	 * Create the header for the get request
	 * @return
	 */
	private static String buildAuthorizationHeader(){
		String basicAuth = "<username>:<password>"; // as defined in Server 
		// NO_WRAP keeps line breaks out of the header value.
		byte[] encodedAuth = Base64.encode(basicAuth.getBytes(Charset.forName("US-ASCII")), Base64.NO_WRAP);   
		return "Basic " + new String(encodedAuth);	
	}

	/**
	 * Build the standard parameters of get call
	 * @return string of the standard parameters
	 */
	private String buildDefaultParameters() {
		String params = "";

		// Values are not URL-encoded. Country and locale are cached after the first request, while
		// timestamp and sync version are read on every request.
		params += String.format("?uid=%1$s", getUid()); 
		params += String.format("&platform=%1$s", platform);
		params += String.format("&country=%1$s", getCountry());
		params += String.format("&locale=%1$s", getLocale());
		params += String.format("&transactionid=%1$s", getTransactionId());
		params += String.format("&timestamp=%1$s", getTimestamp());
		params += String.format("&syncVersion=%1$s", getSyncVersion());

		return params;
	}

	private String convertHashmapToGETString(HashMap<String, String> hashmap) {
		String urlParams = "";

		// HashMap order is unspecified, so parameter order can differ between calls.
		for (Object key : hashmap.keySet()) {
			urlParams += "&" + key + "=" + hashmap.get(key);
		}
		return urlParams;
	}


	// *************************************** GET MANAGER ***************************************
	/**
	 * Get the uid parameter
	 * @return
	 */
	private String getUid() {
		if (uid == null) {
			uid = "uid";
		}

		return uid;
	}

	/**
	 * Get the ISO country from the CountryManager
	 */
	private String getCountry() {

		// Resolved once per instance. Because the instance is a singleton, a later change of
		// country is not picked up.
		if(country == null){
			
			country = CountryManager.getInstance(ctx).getISOCountry();
		}

		return country;
	}

	/**
	 * Get locale
	 */
	private String getLocale() {

		if (locale == null) {			
			// Fixed at the first request, for example "en-US". A later change of the default
			// locale is not reflected.
			locale = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
		}

		return locale;
	}

	/**
	 * Get the transactionID corresponding 
	 * @return
	 */
	private String getTransactionId() {

		if (transactionId == null) {
			transactionId = "tmp";
		}

		return transactionId;
	}

	/**
	 * Get the timestamp corresponding 
	 * @return
	 */
	private static String getTimestamp() {
		// Milliseconds since the epoch, taken anew for each request.
		return Long.toString(System.currentTimeMillis());
	}

	/**
	 * Debug method
	 * @param msg
	 */
	private static void monitorStatus(String msg) {
	}

	/**
	 * Read on every request, so a newly selected sync version applies to the next call.
	 */
	private String getSyncVersion(){
		return SyncManager.getInstance(ctx).getSyncVersionSelected().getValue();
	}

}
