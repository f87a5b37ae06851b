package com.dalmetro.api;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * The RocketFuelAPI Class is the entry point into the RocketfuelAPI. The SDK allows an Android developer to log Events to the
 * remote catalogging services. This expedites the development process by alleviating the need to develop internal/remote logging services.
 * <p/>
 * An initial call of the RocketFuelAPI.start() static method must be made in order for the SDK to correctly instantiate itself.
 * The application should make a call to one of the start functions before issuing other API calls.
 * <p/>
 * During the start phase, the SDK will start a background thread and attempt to log the most recent application startup. As
 * such the devlopper should avoid calling start() concurrently with log().
 */
public class RocketFuelAPI
{
    /**
     * The one shared instance that every static call forwards to.
     */
    static RocketFuelAPInstance _rocketFuelAPInstance = new RocketFuelAPInstance();
    private static RFLog _rfLog = new RFLog(RocketFuelAPI.class);

    private static RocketFuelConfig _config = null;
    private static boolean _performReset = false;

    /**
     * Starts the SDK to begin event logging activities.
     *
     * @param config a com.dalmetro.api.RocketfuelConfig. An invalid config keeps the SDK from starting.
     * @param activity a reference to an android Activity object.
     */
    public static void start(RocketFuelConfig config, Activity activity)
    {
        // Every start overload passes the application context, so the SDK never keeps an Activity
        // or Service alive.
        start(config, activity.getApplicationContext(), activity.getIntent());
    }

    /**
     * Starts the SDK to begin event logging activities.
     *
     * @param config a com.dalmetro.api.RocketfuelConfig. An invalid config keeps the SDK from starting.
     * @param service a reference to an android Service object.
     */
    public static void start(RocketFuelConfig config, Service service, Intent intent)
    {
        start(config, service.getApplicationContext(), intent);
    }

    /**
     * Starts the SDK to begin event logging activities.
     *
     * @param config a com.dalmetro.api.RocketfuelConfig. An invalid config keeps the SDK from starting.
     * @param context an android context
     */
    public static void start(RocketFuelConfig config, Context context, Intent intent)
    {
        _rocketFuelAPInstance.start(config, context, intent);
    }

    /**
     * Resets the SDK.
     * @return returns true if an asyncronous reset was established.
     */
    public static boolean reset()
    {
        // Three outcomes. If start has finished, clear and restart now. If start has not begun,
        // set a flag that the next start() acts on. If start is running, do nothing and return
        // false.
        boolean result = true;

        Boolean isStartFinished = _rocketFuelAPInstance.isStartFinished();
        Boolean isStarting = _rocketFuelAPInstance.isStarting();

        if (isStartFinished == true) {
            _rocketFuelAPInstance.clearAndRestart();
        }
        else if (isStarting == false){
            _rocketFuelAPInstance.setResetFlag(true);
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * Logs an event to the remote logging service asyncronously.
     *
     * @param event a Event is used to specify the event to Log
     */
    public static void log(Event event)
    {
        if (_rocketFuelAPInstance != null)
            _rocketFuelAPInstance.log(event);
        else
            _rfLog.d(Const.DEFAULT_LOG_TAG, "Error - Can not log an event or ID before the SDK has been started");
    }


    /**
     * Logs an event to the remote logging service asyncronously.
     *
     * @param id a com.dalmetro.api.Id; An invalid Id will not be logged.
     */
    public static void log(ID id)
    {
        if (_rocketFuelAPInstance != null)
            _rocketFuelAPInstance.log(id);
        else
            _rfLog.d(Const.DEFAULT_LOG_TAG, "Error - ");
    }
}
