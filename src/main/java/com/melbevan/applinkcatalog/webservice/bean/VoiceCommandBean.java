/*
 * Holds one voice command entry read from JSON, with icon, title, description and type, plus
 * static tables for the three command modes. The preference keys, label resources and image
 * resources are parallel arrays: index 0 is voice, 1 manual and 2 soft button.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.Tools;

import java.io.Serializable;

import org.json.JSONObject;

public class VoiceCommandBean implements Serializable{

	public static String VOICE = "Voice";
	public static String MANUAL = "Manual";
	public static String TOUCH_SCREEN = "Soft Button";
	
	public static String[] preferencesKey = new String[]{
		VOICE, 
		MANUAL, 
		TOUCH_SCREEN
	};
	
	public static int[] voiceCommandLabels = new int[]{
		R.string.vc__voice_label, 
		R.string.vc__manual_label, 
		R.string.vc__touchscreen_label
	};
	
	public static int[] voiceCommandImages = new int[]{
		R.drawable.vc__icon_voice,
		R.drawable.vc__icon_manual, 
		R.drawable.vc__icon_touch
	};
	
	private String icon;
	private String description;
	private String type;
	private String title;
	
	public VoiceCommandBean(){
		
	}
	
	/**
	 * Each field is set only when its key is present and not JSON null; otherwise it stays null.
	 * An exception is logged and the bean built so far is returned, never null.
	 */
	public static VoiceCommandBean parse(JSONObject infos){
		VoiceCommandBean result = null;
		try {
			result = new VoiceCommandBean();
			if(!infos.isNull("description")){
				result.setDescription(infos.getString("description"));
			}
			if(!infos.isNull("icon")){
				result.setIcon(infos.getString("icon"));
			}
			if(!infos.isNull("title")){
				result.setTitle(infos.getString("title"));
			}
			if(!infos.isNull("type")){
				result.setType(infos.getString("type"));
			}
		} catch (Exception e) {
			Tools.traceE("ParsingError: ", e);
		}		
		return result;
	}
	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Case-insensitive match on "header"; a null type is not a header.
	 */
	public boolean isHeader(){
		return (type != null ? type.equalsIgnoreCase("header") : false);
	}
	
	
}
