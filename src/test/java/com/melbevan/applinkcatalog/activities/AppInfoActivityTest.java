/*
 * Drives the app page, AppInfoActivity, under Robolectric against a local CatalogServer that
 * answers from stubs/catalog.json. Each test first calls TestSupport.setUp, which clears the app's
 * singletons and starts the server. It then marks the EULA accepted and stores SYNC version index
 * 1, so no first-start dialog covers the page. Pages are reached either through the home list or
 * through open, which builds the intent the lists send. install fakes an installed package in the
 * shadow package manager, and pageEvents reads back the analytics titles the server recorded.
 */
package com.melbevan.applinkcatalog.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RatingBar;

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.TestSupport;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.CatalogServer;

import static com.melbevan.applinkcatalog.TestSupport.settle;
import static com.melbevan.applinkcatalog.TestSupport.tap;
import static com.melbevan.applinkcatalog.TestSupport.texts;
import static com.melbevan.applinkcatalog.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7: the app page (AppInfoActivity) against the catalog stand-in, with SYNC 1.1 chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    /**
     * pageEvents keeps only these titles from the server's event log, so other analytics the app
     * sends can't break the order checks.
     */
    private static final List<String> PAGE_EVENTS = Arrays.asList("ViewApp", "DownloadNow", "AppDownload");

    private CatalogServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // This runs before the preferences are written, so the singletons it clears are rebuilt
        // later from these values.
        server = TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both flags are stored before the activity reads them at
        // launch; with eula_accepted true the terms dialog never shows.
        app.getSharedPreferences("eula_prefs", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit();
        app.getSharedPreferences("SYNC_PREFS", Context.MODE_PRIVATE).edit().putInt("SYNC_VERSION_SELECTED_KEY", 1).commit();
    }

    @After
    public void tearDown() {
        // Every activity launched through TestSupport is paused, stopped and destroyed before the
        // server stops.
        TestSupport.tearDown(server);
    }

    @Test
    public void appTappedAtHomeShowsItsPageAndVoiceCommands() {
        Activity home = TestSupport.launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        // tap picks the first shown view with this text in layout order and walks up to its
        // clickable view or list row.
        tap(home.getWindow().getDecorView(), "Road Radio");
        // launchNext starts the exact intent the home fired, so the page gets the extras the home
        // list put in.
        AppInfoActivity page = (AppInfoActivity) TestSupport.launchNext(home);
        View root = page.getWindow().getDecorView();
        // Picasso hands loaded images over in batches, 200 ms later on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // settle then runs whatever the image batches posted, until five quiet rounds pass.
        settle();

        List<String> shown = texts(root);
        // texts reads only visible views in layout order, so this checks what is on screen, not
        // what was merely inflated.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Road Radio", "Example Media", "FREE",
                "Thousands of radio stations on the road. Pick a station by voice and keep your hands on the wheel.")));
        // A delta of 0 allows no rounding: the rating must arrive as exactly 5.
        assertEquals(5f, ((RatingBar) page.findViewById(R.id.appRating)).getRating(), 0f);
        assertEquals(View.VISIBLE, page.findViewById(R.id.screenshotsViewer).getVisibility());
        assertEquals(2, ((ViewPager) page.findViewById(R.id.sv_screenshots)).getAdapter().getCount());
        // Each group's title is followed by its command and its hint, for three groups.
        List<String> groups = Arrays.asList("Voice", "Play Road Radio", "Say \"Play Road Radio\"",
                "Manual", "Stations", "Menu, then Stations", "Touch screen", "Next", "Touch Next");
        // indexOfSubList needs all nine strings back to back and in this order, which checks both
        // the grouping and the order of groups.
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, groups) >= 0);

        // Thirty quick taps on the last command show the info dialog.
        List<View> next = withText(root, "Next");
        // The clicks go straight to performClick with no settle in between, so all 30 arrive back
        // to back; the last view showing Next in layout order is used.
        for (int i = 0; i < 30; i++) {
            next.get(next.size() - 1).performClick();
        }
        settle();
        // latestDialog returns null unless the newest dialog is showing, so the cast and getTitle
        // fail if no info dialog appeared.
        AlertDialog info = (AlertDialog) TestSupport.latestDialog();
        assertEquals("Info", shadowOf(info).getTitle().toString());
        info.dismiss();

        tap(root, "View all");
        // The full list is a DialogFragment found by its tag; its dialog has its own window, so
        // its texts are read from that window, not the page's.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("VoiceCommDialog");
        List<String> inDialog = texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(inDialog.toString(), Collections.indexOfSubList(inDialog, groups) >= 0);
    }

    @Test
    public void storeButtonOpensTheOnlyMarketOrTheChosenOne() {
        AppInfoActivity page = open("com.example.podcast", "Podcast Drive");
        tap(page.getWindow().getDecorView(), "Download now");
        // Only one store for this app, so the tap starts a VIEW on its Play Store page with no
        // choice dialog.
        assertView("https://play.google.com/store/apps/details?id=com.example.podcast", shadowOf(page).getNextStartedActivity());

        page = open("com.example.radio", "Road Radio");
        tap(page.getWindow().getDecorView(), "Download now");
        // Nothing starts until a store is picked in the dialog that this tap opened.
        assertNull(shadowOf(page).getNextStartedActivity());
        tap(TestSupport.latestDialog().getWindow().getDecorView(), "Amazon");
        assertView("https://www.amazon.com/gp/mas/dl/android?p=com.example.radio", shadowOf(page).getNextStartedActivity());

        // Each store start sends DownloadNow then AppDownload; pageEvents(4) waits until four page
        // events have arrived and keeps their order.
        assertEquals(Arrays.asList("DownloadNow", "AppDownload", "DownloadNow", "AppDownload"), pageEvents(4));
    }

    @Test
    public void installedAppIsOpenedUnlessItsVersionDiffers() {
        // With version 1.8 installed the page offers Open, and the tap starts the launcher
        // activity that install registered.
        install("com.example.podcast", "1.8");
        AppInfoActivity page = open("com.example.podcast", "Podcast Drive");
        tap(page.getWindow().getDecorView(), "Open");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.example.podcast", started.getComponent().getPackageName());

        // Installing again with 1.7 replaces the package info; the page then offers Download now
        // instead of Open.
        install("com.example.podcast", "1.7");
        page = open("com.example.podcast", "Podcast Drive");
        tap(page.getWindow().getDecorView(), "Download now");
        assertView("https://play.google.com/store/apps/details?id=com.example.podcast", shadowOf(page).getNextStartedActivity());

        // Opening the installed app sends ViewApp, then the store tap sends DownloadNow and
        // AppDownload.
        assertEquals(Arrays.asList("ViewApp", "DownloadNow", "AppDownload"), pageEvents(3));
    }

    @Test
    public void failedDetailsShowTheirErrorAndAChangedChecksumTheAlert() {
        // An app of SYNC 3 only: the service answers with an error message.
        View root = open("com.example.audiobooks", "Audio Books").getWindow().getDecorView();
        // The message text is the one the server sent; on failure, the assertion message lists
        // every text shown.
        assertEquals(texts(root).toString(), 1, withText(root, "No application com.example.audiobooks for SYNC 1.1").size());

        // No idApp: the service fails with HTTP 400.
        root = open("", null).getWindow().getDecorView();
        assertEquals(texts(root).toString(), 1, withText(root, "Bad Request").size());

        // The page still shows, under the alert.
        ((FordCatalogApplication) app).setChecksum("an older catalog");
        // The stored checksum differs from the served catalog's, so after the page loads its alert
        // shows over it.
        root = open("com.example.radio", "Road Radio").getWindow().getDecorView();
        assertEquals(1, withText(root, "Example Media").size());
        View alert = TestSupport.latestDialog().getWindow().getDecorView();
        assertEquals(1, withText(alert, app.getString(R.string.checksumError)).size());

        // With the server stopped no answer comes at all, and the page shows the app's own error
        // string rather than a server message.
        server.stop();
        root = open("com.example.radio", "Road Radio").getWindow().getDecorView();
        assertEquals(texts(root).toString(), 1, withText(root, app.getString(R.string.error)).size());
    }

    /**
     * Opens the page of an app the way the lists do.
     */
    private AppInfoActivity open(String idApp, String name) {
        // The bean carries only the id and name; the page asks the service for the rest by idApp,
        // so an empty id leads to the HTTP 400 answer.
        AppBean appBean = new AppBean();
        appBean.setIdApp(idApp);
        appBean.setName(name);
        Intent intent = new Intent(app, AppInfoActivity.class);
        intent.putExtra("appBean", appBean);
        // level 0, as the lists send it.
        intent.putExtra("level", 0);
        return TestSupport.launch(AppInfoActivity.class, intent);
    }

    private static void assertView(String url, Intent intent) {
        // assertNotNull first gives a plain failure when nothing was started, before getAction
        // would throw.
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Installs the package, with a launcher activity, in the package manager.
     */
    private void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // installPackage alone registers a package with no activity.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        // A launcher activity named packageName + ".Main" with a MAIN/LAUNCHER filter lets the
        // package manager resolve a launch intent for the package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * The app page events the stand-in received, waiting a little for the analytics queue.
     */
    private List<String> pageEvents(int count) {
        List<String> found = new ArrayList<String>();
        // Polls for at most 50 rounds, each a full settle of at least five 40 ms rounds, and stops
        // once count page events are seen.
        for (int i = 0; i < 50 && found.size() < count; i++) {
            settle();
            // The server's whole log is re-read each round, so found is cleared first to keep
            // events from being counted twice.
            found.clear();
            for (String title : server.getEvents()) {
                if (PAGE_EVENTS.contains(title)) {
                    found.add(title);
                }
            }
        }
        // On timeout it returns what it has, so the caller's assertEquals shows the partial list.
        return found;
    }
}
