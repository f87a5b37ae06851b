package com.melbevan.applinkcatalog.uicomponents;

/**
 * Callback that receives an int step each time a tap is reported.
 */
public interface TapListener {
    void onTap(int step);
}
