/*
 * Covers ResultsActivity, which lists either categories or a category's apps, under Robolectric
 * against a local CatalogServer with the EULA accepted and SYNC 3 selected. Screens are reached
 * through the home buttons and launchNext, or built by results with the extras a category row
 * sends. names reads the adapter's items between the header and footer views, so the switcher,
 * banner and show-more rows are never counted. Phone layouts use ListViews with a show-more
 * footer; xlarge-land uses a table of rows and a featured image switcher. Paging, tabs,
 * recreation, failed answers and a changed checksum are checked.
 */
package com.melbevan.applinkcatalog.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.TestSupport;
import com.melbevan.applinkcatalog.sync.SyncType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.AppElementBean;
import com.melbevan.applinkcatalog.webservice.bean.CategoryElementBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.CatalogServer;

import static com.melbevan.applinkcatalog.TestSupport.latestDialog;
import static com.melbevan.applinkcatalog.TestSupport.launch;
import static com.melbevan.applinkcatalog.TestSupport.launchNext;
import static com.melbevan.applinkcatalog.TestSupport.tap;
import static com.melbevan.applinkcatalog.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5 and J6: browsing the categories, and a category's subcategories or pages of apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {

    private CatalogServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        app.getSharedPreferences("eula_prefs", 0).edit().putBoolean("eula_accepted", true).commit();
        // commit stores both values synchronously before any screen reads them; the value is the
        // SyncType ordinal the app reads back.
        app.getSharedPreferences("SYNC_PREFS", 0).edit().putInt("SYNC_VERSION_SELECTED_KEY", SyncType.V3.ordinal()).commit();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown(server);
    }

    private Activity home() {
        return launch(HomeActivity.class, new Intent(app, HomeActivity.class));
    }

    /**
     * A category's results, opened the way a category row does.
     */
    private ActivityController<ResultsActivity> results(String idCat) {
        Intent intent = new Intent(app, ResultsActivity.class);
        // ListType APP asks for a category's apps; idCat is what the service is asked for, so an
        // empty or unknown id reaches the error paths, while catName is a fixed label.
        intent.putExtra("ListType", "APP");
        intent.putExtra("idCat", idCat);
        intent.putExtra("catName", "Music");
        intent.putExtra("level", 0);
        // launchController records the controller, so tearDown ends each screen this builds.
        return TestSupport.launchController(ResultsActivity.class, intent);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * The names in a list's rows, headers and footers left out.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Runs from the header count to the count minus footers; with 1 header, 4 categories and 1
        // footer the count is 6, so i goes from 1 to 4.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            Object item = adapter.getItem(i);
            // Category lists hold CategoryElementBean and app lists AppElementBean; any other item
            // type makes the cast fail.
            names.add(item instanceof AppElementBean ? ((AppElementBean) item).getTitle() : ((CategoryElementBean) item).getName());
        }
        return names;
    }

    private static String startedIdApp(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), next.getComponent().getClassName());
        // Asserts the next start is the app page and returns the idApp of the AppBean it carries,
        // read back as a Serializable extra.
        return ((AppBean) next.getSerializableExtra("appBean")).getIdApp();
    }

    @Test
    public void browseCategoriesListsThemUnderTheSwitcherAndOpensThem() {
        Activity home = home();
        tap(root(home), "Browse categories");
        Activity results = launchNext(home);
        assertEquals("Browse categories", ((TextView) results.findViewById(R.id.navTitle)).getText().toString());
        ListView list = (ListView) results.findViewById(R.id.catList);
        assertEquals(Arrays.asList("Music", "News & Info", "Travel", "Sports"), names(list));
        // The featured switcher heads the list, the secondary banner ends it.
        assertEquals(1, list.getHeaderViewsCount());
        // So the adapter counts 6 items for these four categories.
        assertEquals(1, list.getFooterViewsCount());

        tap(results.findViewById(R.id.catFooter));
        Intent next = shadowOf(results).getNextStartedActivity();
        // The banner at the end of the list opens the News category.
        assertEquals("news", next.getStringExtra("idCat"));

        // Travel has subcategories, listed without a switcher.
        tap(root(results), "Travel");
        Activity travel = launchNext(results);
        ListView subList = (ListView) travel.findViewById(R.id.catList);
        assertEquals(Arrays.asList("Navigation", "Weather & Traffic"), names(subList));
        // No header here: the featured switcher heads only the top category list.
        assertEquals(0, subList.getHeaderViewsCount());
        tap(root(travel), "Navigation");
        assertEquals("nav", shadowOf(travel).getNextStartedActivity().getStringExtra("idCat"));
    }

    @Test
    public void categoryPagesSwitchByTabAndShowMoreAppendsUntilNoneAreLeft() {
        Activity home = home();
        tap(root(home), "View all");
        Activity results = launchNext(home);
        assertEquals("Music", ((TextView) results.findViewById(R.id.navTitle)).getText().toString());
        // The three page tabs of a category, in layout order.
        assertEquals(Arrays.asList("Featured", "Top Free", "Top Paid"), texts(results.findViewById(R.id.navSubHeader)));

        // 26 apps: 12, then 12 more, then the last 2 and the footer goes.
        ListView list = (ListView) results.findViewById(R.id.appList);
        // Each show more adds a page of 12, so the counts go 12, 24, 26.
        assertEquals(12, names(list).size());
        tap(list.findViewById(R.id.showMore));
        assertEquals(24, names(list).size());
        tap(list.findViewById(R.id.showMore));
        assertEquals(26, names(list).size());
        assertEquals(0, list.getFooterViewsCount());
        // Index 25 is the last app; it is named Music 22 in the catalog, so pages are appended in
        // the service's order.
        assertEquals("Music 22", names(list).get(25));

        tap(list.getChildAt(0));
        // The list's first child row opens com.example.radio.
        assertEquals("com.example.radio", startedIdApp(results));

        tap(root(results), "Top Paid");
        list = (ListView) results.findViewById(R.id.appList);
        // Top Paid has 7 apps, fewer than a page, so it never gets a show-more footer.
        assertEquals(Arrays.asList("Music 04", "Podcast Drive", "Music 08", "Audio Books", "Music 12", "Music 16", "Music 20"), names(list));
        assertEquals(0, list.getFooterViewsCount());

        // Top Free pages by its own name: 19 apps.
        tap(root(results), "Top Free");
        list = (ListView) results.findViewById(R.id.appList);
        tap(list.findViewById(R.id.showMore));
        // One show more takes Top Free from 12 to all 19, its second page holding 7.
        assertEquals(19, names(list).size());
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenShowsTheGridAndAnAddedAppOpensItsPage() {
        Activity home = home();
        tap(root(home), "Browse categories");
        Activity categories = launchNext(home);
        // Once its images are in, the featured switcher's big tile moves on to the next app after
        // its delay, and a tap opens the app it shows.
        ImageView bigTile = (ImageView) ((ViewGroup) categories.findViewById(R.id.imageSwitcher)).getChildAt(0);
        // At most 50 rounds of 200 ms of looper time plus a settle; if no image arrives, the loop
        // ends and the tap below shows what the tile opened.
        for (int i = 0; i < 50 && bigTile.getDrawable() == null; i++) {
            // Picasso hands finished images over in batches, after a short delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            TestSupport.settle();
        }
        // This extra looper time lets the switcher's delay pass before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(bigTile);
        assertEquals("com.example.podcast", startedIdApp(categories));

        // Two categories a row, each cell opens its category.
        ListView list = (ListView) categories.findViewById(R.id.catList);
        // Four categories at two a row make 2 rows, plus the header and footer in the adapter
        // count.
        assertEquals(2 + list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
        tap(root(categories), "Music");
        Activity results = launchNext(categories);

        // 24 apps in rows of 4, then the last 2 in a new row, and show more goes.
        ViewGroup table = (ViewGroup) results.findViewById(R.id.tableContainer);
        // 24 apps at 4 a row make 6 rows.
        assertEquals(6, table.getChildCount());
        tap(results.findViewById(R.id.showmore_container));
        // The 2 remaining apps of 26 start a seventh row, and the show-more container is hidden.
        assertEquals(7, table.getChildCount());
        assertEquals(View.GONE, results.findViewById(R.id.showmore_container).getVisibility());

        tap(root(results), "Music 22");
        // A cell in the table opens its own app page.
        assertEquals("com.example.music22", startedIdApp(results));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void switcherTileOpensNothingWhileItHasNoImages() {
        // replaceAll empties every banner value in the catalog, so the switcher gets no images to
        // show.
        server.setCatalog(server.getCatalog().replaceAll("\"banner\": *\"[^\"]*\"", "\"banner\": \"\""));
        Activity home = home();
        tap(root(home), "Browse categories");
        Activity categories = launchNext(home);
        tap(((ViewGroup) categories.findViewById(R.id.imageSwitcher)).getChildAt(0));
        // With no image shown, a tap on the big tile starts nothing.
        assertNull(shadowOf(categories).getNextStartedActivity());
    }

    /**
     * After a rotation, or when the app comes back after its process was ended, the system
     * recreates the screen and its page, on a phone and on a large screen.
     */
    @Test
    public void pagesComeBackWhenTheSystemRecreatesTheScreen() {
        for (String qualifiers : new String[]{"normal-port", "xlarge-land"}) {
            // setQualifiers applies to activities built afterwards, so each round builds a fresh
            // controller.
            RuntimeEnvironment.setQualifiers(qualifiers);
            boolean large = qualifiers.startsWith("xlarge");
            for (String page : new String[]{"Featured", "Top Free"}) {
                ActivityController<ResultsActivity> controller = results("music");
                // The tab is switched before recreate, so the check covers a page other than the
                // first as well.
                tap(root(controller.get()), page);
                controller.recreate();
                TestSupport.settle();
                // Then the category is asked for again and its first page shows: 12 apps, or 6
                // rows of 4.
                ResultsActivity results = controller.get();
                if (large) {
                    // 6 rows of 4 on a large screen, 12 rows on a phone.
                    assertEquals(6, ((ViewGroup) results.findViewById(R.id.tableContainer)).getChildCount());
                } else {
                    assertEquals(12, names((ListView) results.findViewById(R.id.appList)).size());
                }
            }
        }
    }

    /**
     * Each call builds its own results screen, and all of them stay open until tearDown.
     */
    @Test
    public void failedAnswersShowTheirMessage() {
        // A category with no id: the service answers HTTP 400.
        assertTrue(texts(root(results("").get())).contains("Bad Request"));
        // An answer with an error message.
        assertTrue(texts(root(results("gone").get())).contains("No category gone"));
        // No answer.
        server.stop();
        // The app's own error string, as no answer comes with the server stopped.
        assertTrue(texts(root(results("music").get())).contains(app.getString(R.string.error)));
    }

    @Test
    public void aChangedCatalogShowsTheChecksumDialog() {
        ((FordCatalogApplication) app).setChecksum("an older catalog");
        // results settles before returning, so the dialog raised after the answer is already
        // showing.
        results("music");
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(app.getString(R.string.checksumError)));
    }
}
