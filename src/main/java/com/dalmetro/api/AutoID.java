/*
 * Gathers device identifiers (the advertising ID, the limit-ad-tracking flag and an attribution ID
 * read from a content provider) and hands each non-empty one to RocketFuelAPI.log as an ID.
 * populateIdentifiers drives this by calling the three getters in turn and passing each result,
 * with its query-string key, to logIdNotNullOrEmpty. The getters turn a missing value into an
 * empty string or false, so an absent identifier is only logged verbosely and skipped. Every
 * lookup uses the Context held in _context, which setContext can replace.
 */
package com.dalmetro.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

class AutoID
{
	/**
	 * Keys under which each identifier is logged; populateIdentifiers pairs each one with the
	 * matching getter result.
	 */
	protected static final String ID_ANDROID_ADVERTISEING_QUERYSTRING_PARAM = "androidadvertisingid";
	protected static final String ID_OPT_OUT_QUERYSTRING_PARAM = "optout";
	protected static final String ID_FACEBOOK_ATTRIBUTION_QUERYSTRING_PARAM = "fbatid";

    private static RFLog _rfLog = new RFLog(AutoID.class);

	private Context _context = null;

	public AutoID(Context context)
	{
		_context = context;
	}
	protected void setContext(Context context)
	{
		_context = context;
	}
	protected Context getContext()
	{
		return _context;
	}

    /**
     * Runs on the calling thread, and each advertising getter calls
     * AdvertisingIdClient.getAdvertisingIdInfo on its own, so the lookup happens twice.
     */
    public void populateIdentifiers() {
        logIdNotNullOrEmpty(ID_ANDROID_ADVERTISEING_QUERYSTRING_PARAM, getAndroidAdvertisingID());
        // The opt-out flag is always the non-empty text "true" or "false", so this entry is always
        // logged, even when the lookup failed and the flag defaulted to false.
        logIdNotNullOrEmpty(ID_OPT_OUT_QUERYSTRING_PARAM, Boolean.toString(getAndroidAdvertisingOptOut()));
        logIdNotNullOrEmpty(ID_FACEBOOK_ATTRIBUTION_QUERYSTRING_PARAM, getFacebookAtributionID());
    }

    /**
     * Builds an ID with hashOnly false and logs it only when value has at least one character; a
     * null or empty value produces just a verbose log line.
     */
    protected void logIdNotNullOrEmpty(String idType, String value){
        if(value != null && value.length() > 0){
            ID currID = ID.create(idType, value);
            RocketFuelAPI.log(currID);
        } else {
            _rfLog.v("Couldn't Populate Identifier", "idType: " + idType + "/t value: " + value);
        }
    }

	/**
	 * Returns the advertising ID, or an empty string when the lookup throws or yields null.
	 */
	public String getAndroidAdvertisingID()
	{
        String result = null;
        try
        {
            // Loading the class by name first makes a missing Play services library fail here as
            // ClassNotFoundException, which the catch below turns into an empty result.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            AdvertisingIdClient.Info googleAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
            result = googleAdInfo.getId();
        }
        catch (Exception ex)
        {
            _rfLog.e("getAndroidAdvertisingID", "Could not fetch AAID, add dependency to com.google.android.gms:play-services", ex);
        }

        if (result == null) {
            result = "";
        }

        return result;
	}

    /**
     * Scans the network interfaces and returns the first non-loopback address of the requested
     * family. An IPv4 address is returned as text, and an IPv6 one is upper-cased with its zone
     * removed. Returns an empty string when nothing matches or enumeration throws.
     */
    public String getIPAddress(boolean useIPv4)
    {
        String retVal = "";
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces)
            {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs)
                {
                    if (!addr.isLoopbackAddress())
                    {
                        String ip = addr.getHostAddress().toUpperCase();

                        // Upper-casing only changes hex letters, so the IPv4 check sees dotted
                        // addresses unchanged.
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(ip);
                        if (useIPv4)
                        {
                            if (isIPv4)
                                return ip;
                        }
                        else
                        {
                            if (!isIPv4)
                            {
                                // strip the IPv6 zone suffix
                                int delim = ip.indexOf('%');
                                // Example: "fe80::1%wlan0" is upper-cased to "FE80::1%WLAN0" and
                                // cut at '%' to "FE80::1".
                                retVal = delim < 0 ? ip : ip.substring(0, delim);
                                return retVal;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            retVal = "";
        }

        return retVal;
    }

    /**
     * Returns the limit-ad-tracking flag. It is false when the lookup fails, so a failure reads as
     * not opted out.
     */
    public boolean getAndroidAdvertisingOptOut()
    {
        Boolean result = false;
        try
        {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            AdvertisingIdClient.Info googleAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
            result = googleAdInfo.isLimitAdTrackingEnabled();
        }
        catch (Exception ex)
        {
            _rfLog.e("getAndroidAdvertisingOptOut", "Could not fetch AAID, add dependency to com.google.android.gms:play-services", ex);
        }

        return result;
    }

    /**
     * Queries the provider for its aid column and returns the first row's value. Returns an empty
     * string when the query gives a null cursor, no rows or a null value.
     */
    public String getFacebookAtributionID(){
        String result = null;
        Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
        final String aidFbKey = "aid";
        String[] projection = {aidFbKey};
        Cursor c = getContext().getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI,
                projection, null, null, null);
        if (c == null || !c.moveToFirst()) {
            result = null;
        } else {
            result = c.getString(c.getColumnIndex(aidFbKey));
        }
        // Closes the cursor on both the empty and the found path once the value has been read.
        if (c != null) {
            c.close();
        }
        if(result == null)
            result = "";

        return result;
    }
}
