/*
 * Sends analytics events to the backend chosen by the app's manager_api resource, read once in the
 * constructor. Each public method switches on that choice. The WDAMain path goes through
 * WDAManager with a Foreground or Custom event type. The RocketFuelAPI path builds an Event from a
 * title, a value string and 0.0, adding the app id where one is given.
 */
package com.melbevan.applinkcatalog.utils;

import android.content.Context;

import com.WDA.WDAMain;
import com.dalmetro.api.Event;
import com.dalmetro.api.RocketFuelAPI;

import java.util.Locale;

public class EventLogManager {
    public static final String wdamain_log_pattern = "appid=%s&locale=%s";
    private Context ctx;
    private ManagerAPI currApi;


    public EventLogManager(Context context){
        this.ctx = context;
        currApi = ManagerAPI.getCurrentConfig(context);
    }

    //region [ API ]
    public void logForeground(){
        switch (currApi){
            case WDAMain:
                // Foreground events carry an empty title and value on this path.
                WDAManager.wdaLog(ctx, WDAMain.EventType.Foreground, "", "");
                break;
            case RocketFuelAPI:
                RocketFuelAPI.log(Event.create(Vars.LogTitle.FOREGROUND, "", 0.0));
                break;
        }
    }

    public void logExternalLink(String externalLink){
        switch (currApi){
            case WDAMain:
                WDAManager.wdaLog(ctx, WDAMain.EventType.Custom, Vars.LogTitle.EXTERNAL_LINK, externalLink);
                break;
            case RocketFuelAPI:
                RocketFuelAPI.log(Event.create(Vars.LogTitle.EXTERNAL_LINK, externalLink, 0.0));
                break;
        }
    }

    /**
     * On the WDAMain path appId is ignored, so this logs the same as the one-argument form.
     */
    public void logExternalLink(String externalLink, String appId){
        switch (currApi){
            case WDAMain:
                WDAManager.wdaLog(ctx, WDAMain.EventType.Custom, Vars.LogTitle.EXTERNAL_LINK, externalLink);
                break;
            case RocketFuelAPI:
                RocketFuelAPI.log(Event.create(Vars.LogTitle.EXTERNAL_LINK, externalLink, 0.0, appId));
                break;
        }
    }

    public void logDownloadNow(String appId){
        switch (currApi){
            case WDAMain:
                // WDAMain gets the app id packed into a query-style string, while RocketFuelAPI
                // gets it as a separate Event field with an empty value.
                WDAManager.wdaLog(ctx, WDAMain.EventType.Custom, Vars.LogTitle.DOWNLOAD_NOW, getLogFromApp(appId));
                break;
            case RocketFuelAPI:
                RocketFuelAPI.log(Event.create(Vars.LogTitle.DOWNLOAD_NOW, "", 0.0, appId));
                break;
        }
    }

    public void logAppDownload(String appId){
        switch (currApi){
            case WDAMain:
                WDAManager.wdaLog(ctx, WDAMain.EventType.Custom, Vars.LogTitle.APP_DOWNLOAD, getLogFromApp(appId));
                break;
            case RocketFuelAPI:
                RocketFuelAPI.log(Event.create(Vars.LogTitle.APP_DOWNLOAD, "", 0.0, appId));
                break;
        }
    }

    public void logViewApp(String appId){
        switch (currApi){
            case WDAMain:
                WDAManager.wdaLog(ctx, WDAMain.EventType.Custom, Vars.LogTitle.VIEW_APP, getLogFromApp(appId));
                break;
            case RocketFuelAPI:
                RocketFuelAPI.log(Event.create(Vars.LogTitle.VIEW_APP, "", 0.0, appId));
                break;
        }
    }
    //endregion

    private final String getLogFromApp(String appId){
        // For app id 42 under the en_US locale this gives "appid=42&locale=en_US".
        return String.format(wdamain_log_pattern, appId, Locale.getDefault().toString());
    }
}
