package com.melbevan.applinkcatalog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalmetro.api.RocketFuelAPI;
import com.dalmetro.api.RocketFuelConfig;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.ManagerAPI;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.WDAManager;

/**
 * Holds the event log manager and the checksum of the home the user sees, and starts the
 * analytics API that manager_api selects.
 */
public class FordCatalogApplication extends Application {

    private EventLogManager eventLogManager;
    private String checksum;
    private int startedActivities;
    private boolean analyticsStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        eventLogManager = new EventLogManager(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The first started activity after none brings the app to the foreground.
                if (startedActivities++ == 0) {
                    if (analyticsStarted) {
                        eventLogManager.logForeground();
                    } else {
                        startAnalytics(activity);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The SDK's own start logs the Install or Startup event.
     */
    private void startAnalytics(Activity activity) {
        analyticsStarted = true;
        switch (ManagerAPI.getCurrentConfig(this)) {
            case WDAMain:
                WDAManager.startWDAMain(this);
                break;
            case RocketFuelAPI:
                RocketFuelConfig config = RocketFuelConfig.create(getString(R.string.app_id))
                        .setStartupURL(getString(R.string.rf_startup_url))
                        .setEventURL(getString(R.string.rf_event_url));
                RocketFuelAPI.start(config, activity);
                break;
        }
    }

    public EventLogManager getEventLogManager() {
        return eventLogManager;
    }

    /**
     * Called when a home is shown: its checksum becomes the one later answers are checked against.
     */
    public void setChecksum(String checksum) {
        Tools.trace("Checksum: " + checksum);
        this.checksum = checksum;
    }

    /**
     * True when no home checksum is held yet, or when the new one agrees with it.
     */
    public boolean checkNewChecksum(String newChecksum) {
        return checksum == null || checksum.equals(newChecksum);
    }
}
