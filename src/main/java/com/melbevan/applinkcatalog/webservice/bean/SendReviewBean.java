/*
 * Logs the raw review response and always returns null, building no bean.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import com.melbevan.applinkcatalog.utils.Tools;

public class SendReviewBean extends WSResult {

	public static SendReviewBean parse(String json){
		Tools.traceI("-----> SEND REVIEW");
		Tools.traceI(json.toString());
		return null;
	}
}
