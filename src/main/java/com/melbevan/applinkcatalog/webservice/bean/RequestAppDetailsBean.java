/*
 * Holds the detail answer for one application and builds it from JSON text in parse, which
 * delegates to parse_2_0. Each key is copied only when present and not JSON null, so any absent
 * field stays null, while screenshots and voiceCommands start empty. Voice commands are grouped
 * into lists by their type. getDescription and getIcon choose the richest value available among
 * the parsed variants. The error message and checksum come back as empty strings when absent, and
 * hasErrorMessage ignores empty and "null" texts.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response format from server to the request requestAppDetails web services
 * 
 */
public class RequestAppDetailsBean extends WSResult {

	private String appId;
	private String publisher;
	private String subtitle;
	/**
	 * parse never fills this field; only setIdCat assigns it.
	 */
	private String idCat;
	private String platform;
	private String catName;
	private String description180;
	private String description30;
	private String description400;
	private String description4000;
	private String description80;
	private String iconHiResUrl;
	private String iconLoResUrl;
	private String locale;
	private String name;
	private String priceType;
	private String timestamp;
	private String transactionId;
	private String versionName;

	/**
	 * parse never fills this field; only setJson assigns it.
	 */
	private String json;

	/**
	 * Stays null unless "market" is present; an empty array gives an empty list.
	 */
	private List<MarketItem> markets;
	/**
	 * Parsed screenshot entries are appended to this list in array order.
	 */
	private List<String> screenshots = new ArrayList<String>();

	/**
	 * Maps each voice command type to its commands in array order. A HashMap accepts a null type
	 * as a key.
	 */
	private HashMap<String, List<VoiceCommandBean>> voiceCommands = new HashMap<String, List<VoiceCommandBean>>();
	
	
	private String errorMessage;
	private String checksum;

	/**
	 * The single public way to parse; it returns null on any failure and never returns a partly
	 * filled object.
	 */
	public static RequestAppDetailsBean parse(String s) {
		return parse_2_0(s);
	}

	/**
	 * Any exception ends parsing and returns null, so invalid JSON or one bad value is never taken
	 * for a valid answer.
	 */
	private static RequestAppDetailsBean parse_2_0(String s) {

		// Declared outside the try so the catch can reset it to null.
		RequestAppDetailsBean result = null;

		try {
			// Created before the text is parsed, so every failure, including invalid JSON, goes
			// through the catch and discards it.
			result = new RequestAppDetailsBean();
			JSONObject raw = new JSONObject(s);

			if (!raw.isNull("idApp")) {
				result.appId = raw.getString("idApp");
			}

			if (!raw.isNull("subTitle")) {
				result.subtitle = raw.getString("subTitle");
			}

			if (!raw.isNull("publisher")) {
				result.publisher = raw.getString("publisher");
			}

			if (!raw.isNull("platform")) {
				result.platform = raw.getString("platform");
			}

			if (!raw.isNull("catName")) {
				result.catName = raw.getString("catName");
			}

			if (!raw.isNull("description180")) {
				result.description180 = raw.getString("description180");
			}

			// description30 is filled from the "description300" key
			if (!raw.isNull("description300")) {
				result.description30 = raw.getString("description300");
			}

			if (!raw.isNull("description400")) {
				result.description400 = raw.getString("description400");
			}

			if (!raw.isNull("description4000")) {
				result.description4000 = raw.getString("description4000");
			}

			if (!raw.isNull("description80")) {
				result.description80 = raw.getString("description80");
			}

			if (!raw.isNull("iconHiResUrl")) {
				result.iconHiResUrl = raw.getString("iconHiResUrl");
			}
			if (!raw.isNull("iconLoResUrl")) {
				result.iconLoResUrl = raw.getString("iconLoResUrl");
			}
			if (!raw.isNull("locale")) {
				result.locale = raw.getString("locale");
			}
			
			if (!raw.isNull("market")) {
				JSONArray market = raw.getJSONArray("market");
				result.markets = new ArrayList<MarketItem>();

				for (int i = 0; i < market.length(); i++) {
					// Unlike in AppBean.parse, a market entry that is not an object or lacks "url"
					// aborts the whole parse. A missing "name" becomes an empty string.
					JSONObject obj = market.getJSONObject(i);
					String marketName = obj.optString("name");
					String marketUrl = obj.getString("url");

					MarketItem item = new MarketItem(marketName, marketUrl);

					result.markets.add(item);
				}
			}
			if (!raw.isNull("name")) {
				result.name = raw.getString("name");
			}
			if (!raw.isNull("priceType")) {
				result.priceType = raw.getString("priceType");
			}
			if (!raw.isNull("screenshots")) {
				JSONArray rawScreenshots = raw.getJSONArray("screenshots");
				for (int i = 0; i < rawScreenshots.length(); i++) {
					result.screenshots.add(rawScreenshots.getString(i));
				}
			}
			if (!raw.isNull("timestamp")) {
				result.timestamp = raw.getString("timestamp");
			}
			// The key is read in all lower case, unlike "idApp" or "subTitle".
			if (!raw.isNull("transactionid")) {
				result.transactionId = raw.getString("transactionid");
			}
			if (!raw.isNull("versionName")) {
				result.versionName = raw.getString("versionName");
			}

			// *****************************+
			// Elenco voiceCommand
			// *******************************+
			if (!raw.isNull("voiceCommand")) {
				JSONArray rawVoiceCommands = raw.getJSONArray("voiceCommand");
				for (int i = 0; i < rawVoiceCommands.length(); i++) {
					// The first command of a type creates its list and later ones append, so
					// commands of types A, B, A give A mapped to two items and B to one. An
					// element that is not an object aborts the whole parse.
					VoiceCommandBean vcb = VoiceCommandBean.parse(rawVoiceCommands.getJSONObject(i));

					String type = vcb.getType();
					List<VoiceCommandBean> currList = result.voiceCommands
							.get(type);

					if (currList == null) {
						currList = new ArrayList<VoiceCommandBean>();
						result.voiceCommands.put(type, currList);
					}
					currList.add(vcb);

				}
			}
			
			// optString gives an empty string when the key is absent.
			result.errorMessage = raw.optString("errormessage");
			result.checksum = raw.optString("checksum");
			

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Returns the first non-null of the 4000, 400, 180, 80 and 30 variants. For example, with only
	 * description80 and description30 set, it returns description80. It returns null when none is
	 * set, and an empty string counts as set.
	 */
	public String getDescription() {
		return (description4000 != null) ? description4000
				: (description400 != null ? description400
						: (description180 != null ? description180
								: (description80 != null ? description80
										: description30)));
	}

	/**
	 * Prefers the high-resolution URL and falls back to the low one; it returns null when both are
	 * missing.
	 */
	public String getIcon() {
		return iconHiResUrl != null ? iconHiResUrl : iconLoResUrl;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getIdCat() {
		return idCat;
	}

	public void setIdCat(String idCat) {
		this.idCat = idCat;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getDescription180() {
		return description180;
	}

	public void setDescription180(String description180) {
		this.description180 = description180;
	}

	public String getDescription30() {
		return description30;
	}

	public void setDescription30(String description30) {
		this.description30 = description30;
	}

	public String getDescription400() {
		return description400;
	}

	public void setDescription400(String description400) {
		this.description400 = description400;
	}

	public String getDescription4000() {
		return description4000;
	}

	public void setDescription4000(String description4000) {
		this.description4000 = description4000;
	}

	public String getDescription80() {
		return description80;
	}

	public void setDescription80(String description80) {
		this.description80 = description80;
	}

	public String getIconHiResUrl() {
		return iconHiResUrl;
	}

	public void setIconHiResUrl(String iconHiResUrl) {
		this.iconHiResUrl = iconHiResUrl;
	}

	public String getIconLoResUrl() {
		return iconLoResUrl;
	}

	public void setIconLoResUrl(String iconLoResUrl) {
		this.iconLoResUrl = iconLoResUrl;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public List<MarketItem> getMarkets() {
		return markets;
	}

	public void setMarket(List<MarketItem> market) {
		this.markets = market;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public List<String> getScreenshots() {
		return screenshots;
	}

	public void setScreenshots(List<String> screenshots) {
		this.screenshots = screenshots;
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

	/**
	 * There is no setter; only parse assigns this value.
	 */
	public String getVersionName() {
		return versionName;
	}

	public HashMap<String, List<VoiceCommandBean>> getVoiceCommands() {
		return voiceCommands;
	}

	public void setVoiceCommands(
			HashMap<String, List<VoiceCommandBean>> voiceCommands) {
		this.voiceCommands = voiceCommands;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	
	/**
	 * Returns true only for a non-empty text other than "null" in any letter case. After parse, a
	 * missing "errormessage" gives an empty string and so false.
	 */
	public boolean hasErrorMessage(){
		return (this.errorMessage!=null) && (!this.errorMessage.isEmpty()) && (!"null".equalsIgnoreCase(errorMessage));
	}

	/**
	 * An empty string when the response has no "checksum".
	 */
	public String getChecksum() {
		return checksum;
	}

	

}
