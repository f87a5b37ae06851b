/*
 * Receives the install-referrer broadcast, URL-decodes its "referrer" extra and stores the result
 * in shared preferences named after the app's package. retrieveReferralParams reads that same
 * entry back. Both methods resolve the preference file name in the same way, including the same
 * fallback, so what one stores the other can find.
 */
package com.dalmetro.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressWarnings("unused")
public class RocketFuelInstallReceiver extends BroadcastReceiver
{
    private static RFLog _rfLog = new RFLog(RocketFuelInstallReceiver.class);
    final String EXTRA_INSTALL_REFERRER_KEY = "referrer";
    /**
     * onReceive handles only broadcasts whose action equals this value; all other actions are
     * ignored.
     */
    final String ACTION_INSTALL_REFERRER_KEY = "com.android.vending.INSTALL_REFERRER";

    public RocketFuelInstallReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        _rfLog.v(Const.DEFAULT_LOG_TAG, "Install Receiver Started");

        _rfLog.v("WDAReceiver", "BroadcastReciver Started");
        try
        {
            // Touch the extras so that a malformed bundle fails here
            Bundle extras = intent.getExtras();

            if (extras != null)
            {
                // Any exception raised while reading the extras ends onReceive silently, and
                // nothing is stored.
                extras.containsKey(null);
            }
        } catch (Exception x)
        {
            return;
        }

        if (intent.getAction().equals(ACTION_INSTALL_REFERRER_KEY))
        {
            // Retrieve referralString
            String referralString = intent.getStringExtra(EXTRA_INSTALL_REFERRER_KEY);
            _rfLog.v(Const.INSTALL_LOG_TAG, "ReferrerBeforeDecode=" + referralString);

            // A null or empty referrer leaves any previously stored value untouched.
            if (referralString != null && referralString.length() != 0)
            {
                try
                {
                    // Decodes percent escapes and turns '+' into spaces. For example,
                    // "utm_source%3Dx%26utm_medium%3Dy" becomes "utm_source=x&utm_medium=y".
                    referralString = URLDecoder.decode(referralString, "UTF-8");
                } catch (UnsupportedEncodingException e)
                {
                    try
                    {
                        referralString = URLDecoder.decode(referralString, "x-www-form-urlencoded");
                    } catch (UnsupportedEncodingException e2)
                    {
                        // If the fallback decode also throws, the referrer is dropped and nothing
                        // is stored.
                        return;
                    }
                } catch (IllegalArgumentException e)
                {
                    // A malformed escape, such as "%" without two hex digits, leaves the referrer
                    // as it came.
                }

                _rfLog.v(Const.INSTALL_LOG_TAG, "Referrer after decode: " + referralString);
                storeReferralParams(context, referralString);

            }
        }
    }

    /**
     * Overwrites any earlier value under the install-params key. commit() writes synchronously and
     * returns whether the write succeeded. If the package lookup fails, the preference file name
     * stays at its initial value, the same one retrieveReferralParams falls back to.
     */
    public static void storeReferralParams(Context context, String params)
    {
        String packageName = "";
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pinfo.packageName;
        } catch (Exception e) {
            _rfLog.d(Const.INSTALL_LOG_TAG, "Exception thrown getting packagename");
        }


        SharedPreferences storage = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putString(Const.PREF_KEY_INSTALL_PARAMS, params);
        boolean saveCompleted = editor.commit();
        _rfLog.d(Const.INSTALL_LOG_TAG, "Save Completed:" + saveCompleted);
    }

    /**
     * Returns the stored referrer string, or "" when none has been saved.
     */
    public static String retrieveReferralParams(Context context)
    {

        String packageName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pinfo.packageName;
        }
        catch (Exception e) {
            _rfLog.d(Const.INSTALL_LOG_TAG, "Exception thrown getting packagename");
        }

        SharedPreferences storage = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        String tmpFromStore = storage.getString(Const.PREF_KEY_INSTALL_PARAMS, "");
        _rfLog.v(Const.INSTALL_LOG_TAG, "Loaded Referrer Params: " + tmpFromStore);
        return tmpFromStore;
    }

}
