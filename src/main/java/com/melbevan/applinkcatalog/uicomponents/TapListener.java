package com.melbevan.applinkcatalog.uicomponents;

/**
 * Callback that receives the tapped page's position each time a tap is reported.
 */
public interface TapListener {
    void onTap(int position);
}
