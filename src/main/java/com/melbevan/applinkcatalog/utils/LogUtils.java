/*
 * Builds the query-style log string "appid=...&locale=..." from the app id of four bean types,
 * using the device's default locale at call time, and holds three log title constants. Every
 * overload formats the same pattern and differs only in which getter supplies the id.
 * EventLogManager builds the same string from a plain id.
 */
package com.melbevan.applinkcatalog.utils;

import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.AppElementBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestAppDetailsBean;

import java.util.Locale;

@Deprecated
public class LogUtils {
    private static final String pattern = "appid=%s&locale=%s";

    public static final String LOG_TITLE__VIEW_APP = "ViewApp";
    public static final String LOG_TITLE__DOWNLOAD_NOW = "DownloadNow";
    public static final String LOG_TITLE__APP_DOWNLOAD = "AppDownload";

    public static final String getLogFromApp(AppBean app){
        // With id 7 under the it_IT locale this returns "appid=7&locale=it_IT".
        return String.format(pattern, app.getIdApp(), Locale.getDefault().toString());
    }

    public static final String getLogFromApp(AppElementBean app){
        return String.format(pattern, app.getIdApp(), Locale.getDefault().toString());
    }

    public static final String getLogFromApp(RequestAppDetailsBean app){
        return String.format(pattern, app.getAppId(), Locale.getDefault().toString());
    }

    public static final String getLogFromApp(FeaturedAppBean app){
        return String.format(pattern, app.getIdApp(), Locale.getDefault().toString());
    }
}
