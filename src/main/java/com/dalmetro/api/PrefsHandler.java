/*
 * Opens this library's shared preferences through the stored Context. One file is named by
 * Const.PREF_FILE_NAME_PREFIX, and an older file is named "WDA" followed by the config's app
 * token. zeroSharedPrefs clears the current file with a synchronous commit and returns whether it
 * succeeded.
 */
package com.dalmetro.api;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHandler {
    Context _context;

    PrefsHandler(Context context) {
        _context = context;
    }

    public boolean zeroSharedPrefs(){
        return getRFSharedPrefs().edit().clear().commit();
    }

    SharedPreferences getRFSharedPrefs() {
        return _context.getSharedPreferences(Const.PREF_FILE_NAME_PREFIX, Context.MODE_MULTI_PROCESS);
    }

    SharedPreferences getOldSharedPrefs(RocketFuelConfig _config) {
        return _context.getSharedPreferences(getOldSharedPrefsKey(_config), Context.MODE_MULTI_PROCESS);
    }

    private String getOldSharedPrefsKey(RocketFuelConfig _config){
        return "WDA"+_config.getAppToken();
    }
}
