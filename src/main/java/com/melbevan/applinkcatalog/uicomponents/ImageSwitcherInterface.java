/*
 * Common contract of both featured-image components: set the event logger, pass the apps to show,
 * and start or stop automatic switching.
 */
package com.melbevan.applinkcatalog.uicomponents;

import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppBean;

import java.util.List;

public interface ImageSwitcherInterface {
    void setEventLogManager(EventLogManager eventLogManager);
    void setImages(List<FeaturedAppBean> extApps);
    void startTransition();
    void stopTransition();
}
