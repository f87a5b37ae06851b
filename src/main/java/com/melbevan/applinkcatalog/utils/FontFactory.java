/*
 * Lazily loads four typefaces from app assets and caches each in a static field, so all callers
 * share one instance per face for the life of the process. The context is used only on the first
 * call for each face; later calls return the cached value whatever context they pass. A missing
 * asset makes createFromAsset throw on that first call.
 */
package com.melbevan.applinkcatalog.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontFactory {
    private static Typeface semibold;
    private static Typeface medium;
    private static Typeface black;
    private static Typeface italic;

    public static Typeface getSemiboldFont(Context context){
        if(semibold==null) {
            semibold = Typeface.createFromAsset(context.getAssets(), "fonts/FordAntennaWGL-Semibold.otf");
        }

        return semibold;
    }

    public static Typeface getMediumFont(Context context){
        if(medium==null) {
            medium = Typeface.createFromAsset(context.getAssets(), "fonts/FordAntennaWGL-Medium.otf");
        }

        return medium;
    }

    public static Typeface getBlackFont(Context context){
        if(black==null) {
            black = Typeface.createFromAsset(context.getAssets(), "fonts/FordAntennaWGL-Black.otf");
        }

        return black;
    }

    public static Typeface getItalicFont(Context context){
        if(italic==null) {
            italic = Typeface.createFromAsset(context.getAssets(), "fonts/FordAntennaWGL-RegularItalic.otf");
        }

        return italic;
    }
}
