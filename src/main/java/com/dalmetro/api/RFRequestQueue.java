/*
 * Sends HTTP requests with a device user-agent and the stored cookies attached, and builds
 * query-string URLs for the SDK endpoints. addRequest copies every cookie from the shared
 * RFCookieStore into a "cookie" header. It then wraps the caller's callback so that testing-mode
 * overrides and Set-Cookie saving happen before the caller is told the result. The
 * _cookiesReadOnly flag is read inside that wrapper when a response arrives. Turning it on
 * therefore stops later responses from updating the store, even for requests that were already
 * sent.
 */
package com.dalmetro.api;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unused")
class RFRequestQueue
{
    private static RFLog _rfLog = new RFLog(RFRequestQueue.class);


    private Context _context;
    private RocketFuelConfig _config;
    private RFCookieStore _cookieStore;
    /**
     * Checked only when a response succeeds, so setting it to true also blocks cookie saving for
     * requests already in flight.
     */
    private boolean _cookiesReadOnly = false;
    private PrefsHandler _prefsHandler;

    RFCookieStore getCookieStore()
    {
        return _cookieStore;
    }

    /**
     * Used to stop the cookie store from writing
     */
    public boolean isCookiesReadOnly()
    {
        return _cookiesReadOnly;
    }

    /**
     * Sets whether the cookie store is read only.
     */
    public void setCookiesReadOnly(boolean value)
    {
        _cookiesReadOnly = value;
    }


    PrefsHandler getPrefsHandler()
    {
        return _prefsHandler;
    }

    /**
     * Constructs a RFRequestQueue with the application context provided. This is typically
     * obtained by calling getApplicationContext() on the main activity.
     * @param context an android context
     *
     */
    public RFRequestQueue(PrefsHandler prefsHandler, Context context, RocketFuelConfig config, Boolean resetCookies)
    {
        _context = context;
        _config = config;
        _prefsHandler = prefsHandler;
        initCookies();
    }

    public RFRequestQueue(PrefsHandler prefsHandler, Context context, RocketFuelConfig config)
    {
        this(prefsHandler, context, config, false);
    }


    /**
     * The caller's headers map is changed in place: "user-agent" is overwritten and "cookie" is
     * extended. The return value is whatever openConnection reports; the outcome of the request
     * arrives later through response.
     */
    public boolean addRequest(RFHttpRequest.HttpMethod method, final String url, final String postdata, Map<String, String> headers, final boolean saveCookies, final RFHttpRequest.RFResponse response)
    {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        // The lowercase key replaces only a caller entry spelled exactly "user-agent"; entries
        // with other spellings stay alongside it.
        headers.put("user-agent", getDeviceUserAgent());

        // Cookies are joined onto any "cookie" value the caller already supplied rather than
        // replacing it.
        addCookieHeaders(headers);

        boolean result = RFHttpRequest.openConnection(method, url, postdata, headers, new RFHttpRequest.RFResponse() {
            @Override
            public void onSuccess(String data, Map<String, List<String>> responseHeaders)
            {
                // In testing mode without the success flag, a real success is reported to the
                // caller as an error, and no cookies are saved.
                if (_config.isTestingMode() && !_config.isTestingModeHttpReturnSuccess()) {
                    response.onError(new Exception("Unit Test Exception"));
                    return;
                }

                if (saveCookies && !_cookiesReadOnly) {
                    // Cookies are stored against the host part of the request URL, so they are
                    // tied to the domain that set them.
                    _cookieStore.parseSetCookieHeaders(responseHeaders, URI.create(url).getHost());
                }

                _rfLog.v("addRequest().onResponse() success", "Method: " + method + " Url: " + url + data);

                response.onSuccess(data, responseHeaders);
            }

            @Override
            public void onError(Exception ex)
            {
                // In testing mode with the success flag, every failure becomes a success with a
                // fixed body and null headers, so success callbacks must accept null headers.
                if (_config.isTestingMode() && _config.isTestingModeHttpReturnSuccess()) {

                    response.onSuccess("Unit Test Success", null);
                } else {
                    _rfLog.v("addRequest.onErrorResponse() fail", ex.getMessage(), ex);

                    response.onError(ex);
                }
            }
        });

        return result;
    }

    /**
     * Each cookie's toString() form is joined with "; ". For example, an existing "x=0" plus
     * stored cookies a=1 and b=2 gives "x=0; a=1; b=2".
     */
    protected void addCookieHeaders(Map<String, String> headers)
    {
        String hdrValue;
        for (HttpCookie c : _cookieStore.getCookies()) {
            hdrValue = c.toString();
            headers.put("cookie", headers.containsKey("cookie") ? headers.get("cookie") + "; " + hdrValue : hdrValue);
        }
    }


    private String getDeviceUserAgent()
    {
        String buildVersion = Build.VERSION.RELEASE;
        String buildManufacturer = Build.MANUFACTURER;
        String buildModel = Build.MODEL;

        // Null build fields become empty strings so the concatenation below never contains the
        // text "null".
        if (buildVersion == null) buildVersion="";
        if (buildManufacturer == null) buildManufacturer="";
        if (buildModel == null) buildModel="";

        String useragent = "Mozilla/5.0 (Linux; Android " +buildVersion+ "; " +buildManufacturer+ "-" +buildModel+
                " Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36";

        return useragent;
    }

    private void initCookies()
    {
        _cookieStore = new RFCookieStore(_prefsHandler);
    }

    /**
     * Migrate the Legacy value of OrderID to a cookie.  First we retrieve it
     * from the old shared preferences, then regenerate its corresponding
     * name as if it was an ATV7 cookie.  Set the domain/path and return the
     * constructed HttpCookie or null.
     *
     * @return the legacy order ID cookie, or null if none is stored
     */
    private HttpCookie getOriginalOrderIDAsCookie()
    {
        HttpCookie c = null;
        String orderID = _prefsHandler.getOldSharedPrefs(_config).getString("OrderID", "");
        if (!orderID.isEmpty()) {
            c = new HttpCookie("ATV7_" + _config.getAppToken().toUpperCase(),orderID);
            c.setDomain("sdk-host.example");
            c.setPath("/");
        }
        return c;
    }

    /**
     * Appends one URL-encoded key=value pair. A null key or value, or an empty key, appends
     * nothing. An empty value still appends "key=". If encoding throws, "=" is appended with both
     * sides empty.
     */
    public static void appendQs(StringBuilder sb, String key, String value)
    {
        if (key == null || value == null) { return; }
        if (key.isEmpty() ) { return; }

        String k = "";
        String v = "";
        try {
            k = URLEncoder.encode(key, "UTF8");
            v = URLEncoder.encode(value, "UTF8");
        } catch (UnsupportedEncodingException uex) {
            k = "";
            v = "";
            _rfLog.v("appendQs()", "Unsupported encoding", uex);
        }

        int i = sb.indexOf("?");
        if (i > 0) {
            sb.append("&");
        }
        else {
            sb.append("?");
        }

        sb.append(k);
        sb.append("=");
        sb.append(v);
    }

    public StringBuilder prepareUrl(UUID debugUuid, String baseUrl) {

        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        appendQs(sb, "appid", _config.getAppToken());
        appendQs(sb, "apiv", Const.API_VERSION);
        appendQs(sb, "dbgid", debugUuid.toString());
        return sb;
    }


}
