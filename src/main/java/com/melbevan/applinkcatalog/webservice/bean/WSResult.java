/*
 * Empty serializable supertype that the request result beans extend.
 */
package com.melbevan.applinkcatalog.webservice.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class WSResult implements Serializable{

}
