/*
 * Picks the analytics backend by using the integer resource manager_api as an index into the
 * constants: 0 selects WDAMain, 1 selects RocketFuelAPI, and any other value throws
 * ArrayIndexOutOfBoundsException.
 */
package com.melbevan.applinkcatalog.utils;

import android.content.Context;

import com.melbevan.applinkcatalog.R;

public enum ManagerAPI {
    WDAMain,
    RocketFuelAPI;

    public static ManagerAPI getCurrentConfig(Context ctx){
        return ManagerAPI.values()[ctx.getResources().getInteger(R.integer.manager_api)];
    }
}
