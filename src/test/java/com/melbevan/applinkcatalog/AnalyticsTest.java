/*
 * Robolectric tests that run the app against the CatalogServer from TestSupport.setUp and check
 * what its analytics SDK sends and stores. Before each test, setUp puts a newly constructed SDK
 * instance into the SDK's static field through reflection; tearDown hands the server back to
 * TestSupport. appEventsReachTheEventService drives a launch, a return to the foreground and a
 * series of taps, then polls the event names the server recorded with events(count).
 * installReferrerBroadcastIsStoredDecoded sends referrer broadcasts and reads the stored value
 * back.
 */
package com.melbevan.applinkcatalog;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dalmetro.api.RocketFuelAPI;
import com.dalmetro.api.RocketFuelInstallReceiver;
import com.melbevan.applinkcatalog.activities.HomeActivity;
import com.melbevan.applinkcatalog.sync.SyncType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import stubs.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J8: the app starts its analytics SDK, its events reach the event logging service, and the
 * install referrer is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Created in setUp and released in tearDown, so each test runs against its own server.
     */
    private CatalogServer server;
    /**
     * The Robolectric application, used for preferences, string resources and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        // A fresh device: the SDK instance of an earlier test is already started.
        Constructor<?> fresh = Class.forName("com.dalmetro.api.RocketFuelAPInstance").getDeclaredConstructor();
        // setAccessible lets newInstance call the constructor even if it is not public.
        fresh.setAccessible(true);
        // Writing the new instance into the SDK's private static field makes the next launch start
        // the SDK anew instead of finding it already started.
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
        // Polls every 100 ms for at most 100 rounds, about 10 s, until count events have arrived.
        // It returns whatever is there at the end, so a shortfall shows up as a failed assertion
        // on the list rather than as a timeout.
        for (int i = 0; i < 100 && server.getEvents().size() < count; i++) {
            Thread.sleep(100);
        }
        return server.getEvents();
    }

    /**
     * The attribution id provider of a device where that app is installed.
     */
    public static class AttributionProvider extends ContentProvider {

        /**
         * Static so the test can inspect the cursor the SDK's query received; each query replaces
         * it.
         */
        static MatrixCursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns echo the projection asked for, and the row holds one value; MatrixCursor
            // rejects a row whose length differs from the column count, so the query must ask for
            // exactly one column.
            cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"attribution-1"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is exercised; the other operations return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Taps the page that a featured switcher shows.
     */
    private static void tapSwitcher(ViewGroup switcher) {
        // Relies on the switcher keeping its pager at child index 1; the tap goes to the pager's
        // first child view.
        ViewPager pager = (ViewPager) switcher.getChildAt(1);
        TestSupport.tap(pager.getChildAt(0));
    }

    @Test
    public void appEventsReachTheEventService() throws Exception {
        // Registered under the attribution authority before launch, so the SDK's start-up query
        // reaches this provider and the cursor-closed check has a cursor to inspect.
        Robolectric.setupContentProvider(AttributionProvider.class, "com.facebook.katana.provider.AttributionIdProvider");
        // Preferences the app reads at launch are preset: EULA accepted, and the V3 sync version
        // stored by its ordinal, so reordering SyncType would change what this value selects.
        app.getSharedPreferences("eula_prefs", 0).edit().putBoolean("eula_accepted", true).commit();
        app.getSharedPreferences("SYNC_PREFS", 0).edit().putInt("SYNC_VERSION_SELECTED_KEY", SyncType.V3.ordinal()).commit();
        ActivityController<HomeActivity> controller = TestSupport.launchController(HomeActivity.class, new Intent(app, HomeActivity.class));
        HomeActivity home = controller.get();
        // The launch alone must produce exactly one event, Install.
        assertEquals(Arrays.asList("Install"), events(1));
        // The start read the attribution id and let its cursor go.
        assertTrue(AttributionProvider.cursor.isClosed());

        // Back to the foreground.
        controller.pause().stop();
        // Stop followed by restart and resume plays a return to the app, which must add Foreground
        // as the second event.
        controller.restart().resume();
        TestSupport.settle();
        assertEquals("Foreground", events(2).get(1));

        // The taps that follow, in order, account for events 2 to 6: the app entry, its store
        // button, the help button with the dialog's positive button, then the two switchers.
        TestSupport.tap(home.getWindow().getDecorView(), "Road Radio");
        Activity page = TestSupport.launchNext(home);
        TestSupport.tap(page.findViewById(R.id.storeButton));
        TestSupport.tap(home.findViewById(R.id.usingApplinkBtn));
        // The latest dialog shown is taken to be the one the help button just opened.
        TestSupport.tap(TestSupport.latestDialog().getWindow().getDecorView(), app.getString(R.string.leave_help_pos_btn));
        // A featured app tapped in the switcher of the home, then of the categories.
        tapSwitcher((ViewGroup) home.findViewById(R.id.cyclicImageSwitcher));
        TestSupport.tap(home.getWindow().getDecorView(), "Browse categories");
        // launchNext yields the categories screen started by the "Browse categories" tap, whose
        // switcher is then tapped.
        tapSwitcher((ViewGroup) TestSupport.launchNext(home).findViewById(R.id.catCyclicImageSwitcher));
        List<String> events = events(7);
        // Events 0 and 1 were already checked, so only indices 2 to 6 are compared, in tap order.
        assertEquals(Arrays.asList("ViewApp", "DownloadNow", "External Link", "ViewApp", "ViewApp"), events.subList(2, 7));
    }

    @Test
    public void installReferrerBroadcastIsStoredDecoded() {
        // The referrer arrives percent-encoded; the assertion expects %3D and %26 stored as = and
        // &.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dcatalog%26utm_medium%3Dcar"));
        TestSupport.settle();
        assertEquals("utm_source=catalog&utm_medium=car", RocketFuelInstallReceiver.retrieveReferralParams(app));
        // A "%" that starts no escape: the referrer is kept as it came.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=50%"));
        TestSupport.settle();
        // The later broadcast replaces the stored referrer, which is kept unchanged because its
        // "%" starts no valid escape.
        assertEquals("utm_source=50%", RocketFuelInstallReceiver.retrieveReferralParams(app));
    }
}
