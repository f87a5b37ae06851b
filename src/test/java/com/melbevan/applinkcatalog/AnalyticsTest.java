package com.melbevan.applinkcatalog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalmetro.api.RocketFuelAPI;
import com.dalmetro.api.RocketFuelInstallReceiver;
import com.melbevan.applinkcatalog.activities.HomeActivity;
import com.melbevan.applinkcatalog.sync.SyncType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import stubs.CatalogServer;

import static org.junit.Assert.assertEquals;

/**
 * J8: the app starts its analytics SDK, its events reach the event logging service, and the
 * install referrer is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private CatalogServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        // A fresh device: the SDK instance of an earlier test is already started.
        Constructor<?> fresh = Class.forName("com.dalmetro.api.RocketFuelAPInstance").getDeclaredConstructor();
        fresh.setAccessible(true);
        ReflectionHelpers.setStaticField(RocketFuelAPI.class, "_rocketFuelAPInstance", fresh.newInstance());
    }

    @After
    public void tearDown() {
        TestSupport.tearDown(server);
    }

    /**
     * The events the service received, once the SDK's queue has sent the expected number.
     */
    private List<String> events(int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.getEvents().size() < count; i++) {
            Thread.sleep(100);
        }
        return server.getEvents();
    }

    @Test
    public void appEventsReachTheEventService() throws Exception {
        app.getSharedPreferences("eula_prefs", 0).edit().putBoolean("eula_accepted", true).commit();
        app.getSharedPreferences("SYNC_PREFS", 0).edit().putInt("SYNC_VERSION_SELECTED_KEY", SyncType.V3.ordinal()).commit();
        ActivityController<HomeActivity> controller = TestSupport.launchController(HomeActivity.class, new Intent(app, HomeActivity.class));
        HomeActivity home = controller.get();
        assertEquals(Arrays.asList("Install"), events(1));

        // Back to the foreground.
        controller.pause().stop();
        controller.restart().resume();
        TestSupport.settle();
        assertEquals("Foreground", events(2).get(1));

        TestSupport.tap(home.getWindow().getDecorView(), "Road Radio");
        Activity page = TestSupport.launchNext(home);
        TestSupport.tap(page.findViewById(R.id.storeButton));
        TestSupport.tap(home.findViewById(R.id.usingApplinkBtn));
        TestSupport.tap(TestSupport.latestDialog().getWindow().getDecorView(), app.getString(R.string.leave_help_pos_btn));
        List<String> events = events(5);
        assertEquals(Arrays.asList("ViewApp", "DownloadNow", "External Link"), events.subList(2, 5));
    }

    @Test
    public void installReferrerBroadcastIsStoredDecoded() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dcatalog%26utm_medium%3Dcar"));
        TestSupport.settle();
        assertEquals("utm_source=catalog&utm_medium=car", RocketFuelInstallReceiver.retrieveReferralParams(app));
    }
}
