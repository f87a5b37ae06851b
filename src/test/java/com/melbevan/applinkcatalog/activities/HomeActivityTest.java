/*
 * Exercises the home screen, HomeActivity, under Robolectric against a local CatalogServer: the
 * first start through the EULA dialog and the SYNC chooser, the home buttons and the intents they
 * start, error and retry screens, the saved home used without a connection, recreation, the
 * periodic catalog check, and the version selector's result. Tests that skip first start call
 * preset before start; the rest run with no EULA or version stored. start goes through
 * TestSupport, so tearDown later ends every activity it started. The root helpers read texts from
 * an activity's or a dialog's own window.
 */
package com.melbevan.applinkcatalog.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.TestSupport;
import com.melbevan.applinkcatalog.sync.SelectSyncVersionActivity;
import com.melbevan.applinkcatalog.sync.SyncType;
import com.melbevan.applinkcatalog.utils.homeCaching.HomeCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stubs.CatalogServer;

import static com.melbevan.applinkcatalog.TestSupport.latestDialog;
import static com.melbevan.applinkcatalog.TestSupport.tap;
import static com.melbevan.applinkcatalog.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 to J4: first start, the home screen, keeping home right, changing the SYNC version.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private CatalogServer server;
    /**
     * Robolectric gives each test a fresh application, so preferences start empty unless preset
     * writes them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the app's singletons and starts the server before any activity is built.
        server = TestSupport.setUp();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown(server);
    }

    private void preset(SyncType version) {
        app.getSharedPreferences("eula_prefs", 0).edit().putBoolean("eula_accepted", true).commit();
        // The stored int is the enum's ordinal, so reordering SyncType changes which version the
        // app reads back.
        app.getSharedPreferences("SYNC_PREFS", 0).edit().putInt("SYNC_VERSION_SELECTED_KEY", version.ordinal()).commit();
    }

    private ActivityController<HomeActivity> start() {
        return TestSupport.launchController(HomeActivity.class, new Intent(app, HomeActivity.class));
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * The number of featured apps in the home's switcher.
     */
    private static int featuredCount(Activity activity) {
        // Relies on the ViewPager being child 1 of the switcher; the adapter's count includes
        // pages not on screen.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) activity.findViewById(R.id.cyclicImageSwitcher)).getChildAt(1);
        return pager.getAdapter().getCount();
    }

    @Test
    public void firstStartGoesThroughEulaAndSyncChooserToThatVersionsHome() {
        HomeActivity home = start().get();
        Dialog terms = latestDialog();
        // With no preferences, the EULA prompt shows first.
        assertTrue(texts(root(terms)).contains(app.getString(R.string.eula_prompt_msg)));
        // The home content isn't inflated yet, so browseCatBtn is absent.
        assertNull(home.findViewById(R.id.browseCatBtn));

        tap(root(terms), "Agree");
        // After Agree the version chooser fills the home.
        assertTrue(texts(root(home)).contains("Select your SYNC version to begin"));

        // The Select buttons come in SyncType order, so an ordinal indexes the button for that
        // version.
        List<View> selects = TestSupport.withText(root(home), "Select");
        tap(selects.get(SyncType.V3.ordinal()));
        List<String> shown = texts(root(home));
        assertTrue(shown.contains("Browse categories"));
        assertTrue(shown.contains("News & Info"));
        assertTrue(shown.contains("Music"));
        // Audio Books works with SYNC 3 only.
        assertTrue(shown.contains("Audio Books"));
        // SYNC 3 shows 4 featured apps, against 3 for SYNC 1.1 in the home buttons test.
        assertEquals(4, featuredCount(home));

        // A later start skips both.
        ActivityController<HomeActivity> again = start();
        assertNull(latestDialog());
        // The version stored by the first start is read back, so the SYNC 3 home shows directly.
        assertTrue(texts(root(again.get())).contains("Audio Books"));
    }

    @Test
    public void eulaViewTermsShowsTheEulaPageAndCancelClosesTheApp() {
        HomeActivity home = start().get();
        tap(root(latestDialog()), "View terms");
        // View terms opens a dialog whose WebView loads the EULA page from the local server's
        // port.
        WebView page = (WebView) latestDialog().findViewById(R.id.wv);
        assertEquals("http://localhost:8765/eula.html", shadowOf(page).getLastLoadedUrl());

        tap(root(latestDialog()), "Cancel");
        // The terms page is closed with Cancel, then the dialog shown after it is cancelled;
        // settle runs the callbacks before isFinishing is read.
        latestDialog().cancel();
        TestSupport.settle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeButtonsOpenCategoriesAppsAndTheHelpLink() {
        preset(SyncType.V1_1);
        HomeActivity home = start().get();
        assertFalse(texts(root(home)).contains("Audio Books"));
        // Under SYNC 1.1 the home has no Audio Books and 3 featured apps.
        assertEquals(3, featuredCount(home));

        tap(root(home), "Browse categories");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), next.getComponent().getClassName());
        // ListType CAT asks the results screen for a list of categories rather than apps.
        assertEquals("CAT", next.getStringExtra("ListType"));

        tap(root(home), "News & Info");
        next = shadowOf(home).getNextStartedActivity();
        assertEquals("news", next.getStringExtra("idCat"));

        // Matches are taken in layout order, so this is the first View all, the one for the Music
        // section.
        tap(root(home), "View all");
        next = shadowOf(home).getNextStartedActivity();
        assertEquals("music", next.getStringExtra("idCat"));

        tap(root(home), "Road Radio");
        next = shadowOf(home).getNextStartedActivity();
        // An app on the home opens its page, AppInfoActivity.
        assertEquals(AppInfoActivity.class.getName(), next.getComponent().getClassName());

        tap(home.findViewById(R.id.usingApplinkBtn));
        // The help button asks before leaving the app; only the positive button starts the VIEW on
        // the server's applink page.
        tap(root(latestDialog()), app.getString(R.string.leave_help_pos_btn));
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://localhost:8765/applink", next.getDataString());
    }

    @Test
    public void versionWithoutAppsShowsNoAppsErrorWhoseChooserReloads() {
        preset(SyncType.V1);
        HomeActivity home = start().get();
        // The SYNC 1 catalog has no apps, so the no-apps error shows instead of the home.
        assertTrue(texts(root(home)).contains(app.getString(R.string.no_apps)));

        tap(root(home), app.getString(R.string.select_sync_version));
        // Choosing SYNC 3 from the error's chooser reloads the home in place, with no new
        // activity.
        tap(TestSupport.withText(root(home), "Select").get(SyncType.V3.ordinal()));
        assertTrue(texts(root(home)).contains("Audio Books"));
    }

    @Test
    public void serverErrorMessageShowsErrorScreenWhoseCloseEndsTheActivity() {
        preset(SyncType.V3);
        // The regex allows spaces after the colon and replaces only the first empty errormessage.
        server.setCatalog(server.getCatalog().replaceFirst("\"errormessage\": *\"\"", "\"errormessage\": \"Service down for maintenance\""));
        HomeActivity home = start().get();
        assertTrue(texts(root(home)).contains("Service down for maintenance"));
        // The error screen's close button finishes the activity itself.
        tap(home.findViewById(R.id.closeButton));
        assertTrue(home.isFinishing());
    }

    @Test
    public void noServiceShowsConnectionFailedAndRetryLoadsHome() throws Exception {
        preset(SyncType.V3);
        server.stop();
        HomeActivity home = start().get();
        // With the server down and nothing loaded before, only the retry screen shows.
        assertNotNull(home.findViewById(R.id.retryButton));

        server.start();
        // Retry asks again after the restart and builds the full home.
        tap(home.findViewById(R.id.retryButton));
        assertTrue(texts(root(home)).contains("Audio Books"));
    }

    @Test
    public void savedHomeShowsWhenServiceCantBeReached() {
        preset(SyncType.V3);
        start();
        // A successful start writes the home to HomeCache; the next start, without a server, shows
        // that copy.
        assertNotNull(HomeCache.getCachedHome(app));
        server.stop();

        HomeActivity home = start().get();
        assertTrue(texts(root(home)).contains("Audio Books"));
    }

    @Test
    public void homeComesBackWhenTheSystemRecreatesIt() {
        preset(SyncType.V3);
        ActivityController<HomeActivity> controller = start();
        // recreate runs the full destroy and create with saved state; settle lets any reload
        // finish before texts are read.
        controller.recreate();
        TestSupport.settle();
        assertTrue(texts(root(controller.get())).contains("Audio Books"));
    }

    @Test
    public void unchangedCatalogKeepsTheHomeAndAChangedOneAppearsAfterTheNextCheck() throws Exception {
        preset(SyncType.V3);
        HomeActivity home = start().get();
        Object shown = home.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // The wait is in real time, with 500 ms of margin, so a check scheduled after
        // CHECKING_DELAY has run by the settle that follows.
        Thread.sleep(HomeCache.CHECKING_DELAY + 500);
        TestSupport.settle();
        // The same fragment instance still fills contentContainer, so a check that finds the
        // catalog unchanged leaves the home as it is.
        assertSame(shown, home.getSupportFragmentManager().findFragmentById(R.id.contentContainer));

        // Renaming one app changes the served catalog.
        server.setCatalog(server.getCatalog().replace("\"Road Radio\"", "\"Road Radio Plus\""));

        Thread.sleep(HomeCache.CHECKING_DELAY + 500);
        TestSupport.settle();
        // After the next check the home shows the new name without any restart.
        assertTrue(texts(root(home)).contains("Road Radio Plus"));
    }

    @Test
    public void changedChecksumShowsDialogWhoseOkRestartsAtHome() {
        preset(SyncType.V3);
        HomeActivity home = start().get();
        // The catalog changes after the home loaded, so the results screen's answer no longer
        // matches and it shows the checksum dialog.
        server.setCatalog(server.getCatalog().replace("\"Road Radio\"", "\"Road Radio Plus\""));

        tap(root(home), "View all");
        Activity results = TestSupport.launchNext(home);
        tap(root(latestDialog()), app.getString(R.string.ok));
        Intent restart = shadowOf(results).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // OK restarts at HomeActivity with FLAG_ACTIVITY_CLEAR_TASK, dropping every screen above
        // it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void syncSelectorChangesVersionAndHomeReloads() {
        preset(SyncType.V1_1);
        HomeActivity home = start().get();
        assertFalse(texts(root(home)).contains("Audio Books"));

        tap(home.findViewById(R.id.selectLabel));
        // The selector is started for a result, so the test launches the chooser itself from the
        // requested intent.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SelectSyncVersionActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity chooser = TestSupport.launch(SelectSyncVersionActivity.class, request.intent);
        tap(TestSupport.withText(root(chooser), "Select").get(SyncType.V3.ordinal()));
        // Selecting a version finishes the chooser.
        assertTrue(chooser.isFinishing());

        // The chooser's result code and intent are handed back to the home, which then reloads for
        // SYNC 3 with 4 featured apps.
        shadowOf(home).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        TestSupport.settle();
        assertTrue(texts(root(home)).contains("Audio Books"));
        assertEquals(4, featuredCount(home));
    }
}
