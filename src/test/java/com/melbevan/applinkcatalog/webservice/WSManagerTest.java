/*
 * Sends catalog requests through the WSManager singleton to the CatalogServer that
 * TestSupport.setUp returns before every test, and hands that server back to TestSupport.tearDown
 * afterwards. Each test casts the returned object to the bean type it expects for that request and
 * checks the bean's fields. The SYNC version selected on the shared SyncManager decides which apps
 * the answers hold, so changing it mid-test changes what the following requests return. A request
 * without a required parameter comes back as an ErrorBean that carries the HTTP status and reason
 * phrase.
 */
package com.melbevan.applinkcatalog.webservice;

import com.melbevan.applinkcatalog.TestSupport;
import com.melbevan.applinkcatalog.sync.SyncManager;
import com.melbevan.applinkcatalog.sync.SyncType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.CategoriesBean;
import com.melbevan.applinkcatalog.webservice.bean.ErrorBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppBean;
import com.melbevan.applinkcatalog.webservice.bean.PageBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestAppDetailsBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestCatDetailsBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestHomeBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestMoreAppsBean;
import com.melbevan.applinkcatalog.webservice.bean.SecondaryBannerBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each request of WSManager against the stand-in comes back as its bean, filled with the data for
 * the request's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class WSManagerTest {

    /**
     * Kept only so tearDown can pass the same instance back to TestSupport.
     */
    private CatalogServer server;
    private WSManager ws;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        // The manager is a singleton bound to the Robolectric application, and every request in
        // these tests goes through it.
        ws = WSManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.tearDown(server);
    }

    @Test
    public void homeAndCategoryListFollowTheSelectedSyncVersion() {
        // V3 is selected before the first call because the home answer is expected to follow the
        // version selected when the request runs.
        SyncManager.getInstance(RuntimeEnvironment.getApplication()).setSyncVersionSelected(SyncType.V3);
        RequestHomeBean home = (RequestHomeBean) ws.executeRequestHome();
        List<String> featured = new ArrayList<String>();
        for (FeaturedAppBean app : home.getFeaturedApps().getList()) {
            featured.add(app.getIdApp());
        }
        // Comparing whole lists checks both order and count, so a reordered answer or an extra
        // featured app fails the test.
        assertEquals(Arrays.asList("com.example.radio", "com.example.podcast", "com.example.newsreader",
                "com.example.maps"), featured);
        assertEquals("News & Info", home.getFeaturedCat().getLabel());
        assertEquals("Music", home.getCategories().get(0).getName());
        assertEquals(26, home.getCategories().get(0).getAppList().size());
        assertEquals(4, home.getMainCategories().getCategories().size());
        assertEquals("http://localhost:8765/eula.html", home.getEulaUrl());
        assertFalse(home.getChecksum().isEmpty());

        // This request runs while V3 is still selected; only the secondary banner's image and link
        // are checked.
        CategoriesBean list = (CategoriesBean) ws.executeRequestCategoriesList();
        SecondaryBannerBean banner = list.getSecondaryBanner();
        assertEquals("http://localhost:8765/img/banner_news.png", banner.getImage());
        assertEquals("CAT", banner.getLinkType());
        assertEquals("news", banner.getLinkValue());

        // SYNC 1 has no apps at all.
        SyncManager.getInstance(RuntimeEnvironment.getApplication()).setSyncVersionSelected(SyncType.V1);
        // The same home request, repeated after V1 is reselected, must give an empty bean whose
        // first category still exists but holds no apps.
        home = (RequestHomeBean) ws.executeRequestHome();
        assertTrue(home.isEmpty());
        assertTrue(home.getCategories().get(0).getAppList().isEmpty());
    }

    @Test
    public void categoryPagesPageOnByNameAnyCaseAndOffset() {
        // SYNC 1.1 (nothing chosen): 25 music apps, 19 of them free.
        RequestCatDetailsBean music = (RequestCatDetailsBean) ws.executeRequestCatDetails(params(
                "idCat", "music", "maxResults", "12"));
        assertFalse(music.isSubCategory());
        // Three pages are expected, and the first is named Featured.
        assertEquals(3, music.getList().size());
        PageBean featured = music.getList().get(0);
        assertEquals("Featured", featured.getPageName());
        assertEquals(12, featured.getAppList().size());
        // With maxResults 12 and 25 music apps, the first page is cut to 12 and reports more
        // items.
        assertTrue(featured.isHasMoreItem());
        assertEquals(2, music.getFeaturedApps().getList().size());

        // The page name is sent as "featured" while the page is named "Featured", so the lookup
        // has to ignore case.
        RequestMoreAppsBean more = (RequestMoreAppsBean) ws.executeRequestMoreApps(params(
                "idCat", "music", "pageName", "featured", "offset", "24", "maxResults", "12"));
        // Offset 24 on the 25-app page leaves only the 25th app: one item, and 25 - 24 = 1 is not
        // more than 12, so there are no more items.
        assertEquals(1, more.getApps().size());
        assertEquals("com.example.music22", more.getApps().get(0).getIdApp());
        assertFalse(more.hasMoreItems());

        more = (RequestMoreAppsBean) ws.executeRequestMoreApps(params(
                "idCat", "music", "pageName", "top free", "offset", "12", "maxResults", "12"));
        // The 19 free apps minus the 12 skipped by offset 12 leave 7, and each one must be priced
        // FREE.
        assertEquals(7, more.getApps().size());
        for (AppBean app : more.getApps()) {
            assertEquals("FREE", app.getPriceType());
        }

        RequestCatDetailsBean travel = (RequestCatDetailsBean) ws.executeRequestCatDetails(params(
                "idCat", "travel", "maxResults", "12"));
        // travel holds sub-categories instead of apps, so the bean reports a sub-category and
        // lists them, the first with id nav.
        assertTrue(travel.isSubCategory());
        assertEquals("nav", travel.getCategories().getCategories().get(0).getIdCat());
    }

    @Test
    public void appDetailsCarryTheAppOfTheVersion() {
        RequestAppDetailsBean radio = (RequestAppDetailsBean) ws.executeRequestAppDetails(params(
                "idApp", "com.example.radio"));
        assertEquals("Road Radio", radio.getName());
        assertEquals("Example Media", radio.getPublisher());
        assertEquals(2, radio.getMarkets().size());
        assertEquals("Google", radio.getMarkets().get(0).getName());
        assertEquals(2, radio.getScreenshots().size());
        // Voice commands are grouped by a key, and the Soft Button group holds a single command.
        assertEquals(1, radio.getVoiceCommands().get("Soft Button").size());
        assertFalse(radio.hasErrorMessage());

        // Maps works with SYNC 3 only.
        RequestAppDetailsBean maps = (RequestAppDetailsBean) ws.executeRequestAppDetails(params(
                "idApp", "com.example.maps"));
        // An app that is not available for the version in use comes back as a details bean with an
        // error message, not as an ErrorBean.
        assertTrue(maps.hasErrorMessage());
    }

    @Test
    public void httpErrorComesBackAsErrorBean() {
        // idCat is omitted, so the HTTP 400 has to reach the caller as an ErrorBean with code 400
        // and reason "Bad Request".
        ErrorBean error = (ErrorBean) ws.executeRequestCatDetails(params("maxResults", "12"));
        assertEquals(400, error.getCode());
        assertEquals("Bad Request", error.getMessage());
    }

    /**
     * Builds a map from alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException on the unpaired key, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }
}
