package com.melbevan.applinkcatalog.webservice.bean;

import org.json.JSONObject;

/**
 * Error built by WSManager from the status of a failed request, for example
 * {"code":"404","message":"Not Found"}
 */
public class ErrorBean extends WSResult {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns null for anything but the error shape (a service answer, or text that is not JSON).
	 */
	public static ErrorBean parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.has("code") || !obj.has("message")) {
				return null;
			}
			ErrorBean error = new ErrorBean();
			error.code = obj.getInt("code");
			error.message = obj.getString("message");
			return error;
		} catch (Exception e) {
			return null;
		}
	}

}
