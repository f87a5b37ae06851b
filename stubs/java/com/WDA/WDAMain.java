package com.WDA;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the outside WDA analytics SDK, which can't be had here: just the members that
 * WDAManager and EventLogManager call. It sends nothing; it records and prints the events it is
 * given.
 */
public class WDAMain {

    public enum EventType {
        Foreground,
        Custom
    }

    private static boolean ready;
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final String appId;

    public WDAMain(String appId, String store, boolean debug, Context context, Boolean useLocation) {
        this.appId = appId;
    }

    public void setMacAddress(String macAddress, boolean hashed) {
    }

    public void start() {
        ready = true;
    }

    public void stop() {
        ready = false;
    }

    public static boolean isReady() {
        return ready;
    }

    public boolean hasFailed() {
        return false;
    }

    public void RestartWDA() {
        start();
    }

    public String appendOrderIDtoURL(String url) {
        return url;
    }

    public void logEvent(EventType type, String title, String message, double value) {
        String event = type + " " + title + " " + message;
        events.add(event);
        System.out.println("WDAMain " + appId + ": " + event);
    }

    /**
     * The events logged so far, oldest first.
     */
    public static List<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
