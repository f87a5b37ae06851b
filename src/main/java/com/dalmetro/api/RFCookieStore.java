/*
 * CookieStore backed by an in-memory CookieManager store and mirrored into shared preferences
 * under Const.PREF_KEY_COOKIES. On construction it reads the saved text, splits it into lines and
 * re-parses each line as a Set-Cookie header. add, remove and removeAll then rewrite the whole
 * saved text after every change, while reads go straight to the in-memory store. Cookies from
 * responses enter through parseSetCookieHeaders, which keys each one by its Domain attribute or by
 * the request host.
 */
package com.dalmetro.api;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RFCookieStore implements CookieStore
{
    private static RFLog _rfLog = new RFLog(RFCookieStore.class);
    private PrefsHandler _prefsHandler;
    private CookieStore _cookieStore = new CookieManager().getCookieStore();

    RFCookieStore(PrefsHandler ph) {
        _prefsHandler = ph;
        // A missing key gives "", whose split is one empty string that parseCookieHeader turns
        // into no cookies. Each restored cookie passes through add, so construction saves again.
        parseSetCookieHeaders(ph.getRFSharedPrefs().getString(Const.PREF_KEY_COOKIES, "").split("\n"), null);
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // Null arguments are ignored, and nothing is saved.
        if(uri != null && cookie != null) {
            // The domain is overwritten with the whole URI text, so the saved domain= attribute
            // maps back to the same URI key on reload.
            cookie.setDomain(uri.toString());
            // A missing or empty path becomes "/".
            if (cookie.getPath() == null || cookie.getPath().length() == 0) {
                cookie.setPath("/");
            }
            _cookieStore.add(uri, cookie);
            save();
        }
    }
    @Override
    public List<HttpCookie> get(URI uri) {
        return _cookieStore.get(uri);
    }
    @Override
    public List<HttpCookie> getCookies() {
        return _cookieStore.getCookies();
    }
    @Override
    public List<URI> getURIs() {
        return _cookieStore.getURIs();
    }
    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        boolean ret = _cookieStore.remove(uri,cookie);
        save();
        return ret;
    }
    @Override
    public boolean removeAll() {
        boolean ret = _cookieStore.removeAll();
        save();
        return ret;
    }

    private void save() {
        StringBuilder sb = new StringBuilder();
        for(HttpCookie c : this.getCookies()){
            sb.append("set-cookie: ");
            sb.append(c.toString());
            sb.append("; ");
            sb.append("domain=");
            sb.append(c.getDomain());
            sb.append(";");
            sb.append("path=");
            sb.append(c.getPath());
            sb.append("\n");
        }
        _prefsHandler.getRFSharedPrefs().edit().putString(Const.PREF_KEY_COOKIES, sb.toString()).apply();
    }

    /**
     * Parses each header string and adds the resulting cookies; host is used only for cookies
     * without a Domain attribute.
     */
    protected void parseSetCookieHeaders(String[] headers, String host){
        try {
            for (String h : headers) {
                List<HttpCookie> hl = parseCookieHeader(h);
                for (HttpCookie c : hl) {
                    if (c.getPath() == null) {
                        c.setPath("//");
                    }
                    // A cookie without a Domain attribute belongs to the host that set it. Any
                    // exception skips the remaining headers; cookies already added stay.
                    add(URI.create(c.getDomain() != null ? c.getDomain() : host), c);
                }
            }
        }
        catch(Exception ex){
            _rfLog.v("preloadCookies()", "could not preload cookies", ex);
        }
    }

    public void parseSetCookieHeaders(Map<String, List<String>> headers, String host)
    {
        // The lookup uses exactly the key "set-cookie", and a null list means no cookies are
        // added.
        List<String> cookieHeaders = headers.get("set-cookie");
        if (cookieHeaders != null)
        {
            String[] ch = new String[cookieHeaders.size()];
            parseSetCookieHeaders(cookieHeaders.toArray(ch), host);
        }
    }

    /**
     * Returns the cookies in one header, or an empty list for null, blank or unparsable input. Any
     * case of "$Domain" is rewritten to "domain" before parsing, so "$Domain=h" becomes
     * "domain=h".
     */
    public static List<HttpCookie> parseCookieHeader(String header)
    {
        List<HttpCookie> l = new ArrayList<HttpCookie>();
        if(header != null && ! header.trim().isEmpty()) {
            try {
                l = HttpCookie.parse(header.replaceAll("(?i)\\$domain", "domain"));
            } catch (Exception ex) {
                _rfLog.e("parseCookieHeader", "Exception parsing cookie: " + ex.getMessage(), ex);
            }
        }
        return l;
    }
}
