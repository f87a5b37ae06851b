/*
 * Per-class logger over android.util.Log. Each instance tags its lines with the canonical name of
 * the class it was built for and prints message and data on two lines. One static switch, starting
 * at BuildConfig.DEBUG (false in this release config), gates every instance, so nothing is logged
 * until setLoggingEnabled(true).
 */
package com.dalmetro.api;

import android.util.Log;

class RFLog
{
    /**
     * Shared by every RFLog, so changing it affects loggers that already exist.
     */
    private static boolean loggingEnabled = BuildConfig.DEBUG;

    public static void setLoggingEnabled(boolean value) {
        RFLog.loggingEnabled = value;
    }

    public static boolean isLoggingEnabled() {
        return RFLog.loggingEnabled;
    }

    public RFLog(Class c){
        clazz = c.getCanonicalName();
    }

    private String clazz;

    public static boolean IsNullOrEmpty(String s){
        return s == null || s.isEmpty();
    }




    public void v(String message, String data){
        v(message, data, null);
    }

    /**
     * t may be null; the two-argument overloads pass null.
     */
    public void v(String message, String data, Throwable t) {
        if (loggingEnabled) {
            Log.v(clazz, message + '\n' + data, t);
        }
    }

    public void e(String message, String data)
    {
        e(message, data, null);
    }
    public void e(String message, String data, Throwable t)
    {
        if (loggingEnabled)
        {
            Log.e(clazz, message + '\n' + data, t );
        }
    }


    public void d(String message, String data)
    {
        d(message, data, null);
    }
    public void d(String message, String data, Throwable t) {
        if (loggingEnabled) {
            Log.d(clazz, message + '\n' + data, t);
        }
    }

}
