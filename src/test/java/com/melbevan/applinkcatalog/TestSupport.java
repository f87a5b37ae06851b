package com.melbevan.applinkcatalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.CatalogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the catalog web service stand-in, a clean slate of the app's singletons,
 * and waiting until background work is done and the main looper is idle.
 */
public final class TestSupport {

    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    private TestSupport() {
    }

    /**
     * Starts the stand-in with stubs/catalog.json and forgets the singletons of earlier tests.
     */
    public static CatalogServer setUp() throws Exception {
        for (String[] field : new String[][]{
                {"com.melbevan.applinkcatalog.webservice.WSManager", "INSTANCE"},
                {"com.melbevan.applinkcatalog.sync.SyncManager", "instance"},
                {"com.melbevan.applinkcatalog.utils.EulaManager", "instance"},
                {"com.melbevan.applinkcatalog.location.CountryManager", "INSTANCE"},
                {"com.melbevan.applinkcatalog.utils.WDAManager", "wdamain"}}) {
            ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
        }
        // AsyncTasks run on a pool that tells when it is empty.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    command.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        String catalog = new String(Files.readAllBytes(new File("stubs/catalog.json").toPath()), "UTF-8");
        CatalogServer server = new CatalogServer(CatalogServer.PORT, catalog);
        // Another run on this machine may still hold the port for a while.
        for (int tries = 0; ; tries++) {
            try {
                server.start();
                return server;
            } catch (java.net.BindException e) {
                if (tries == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Runs the main looper until no AsyncTask is running and nothing new was posted for a while
     * (Picasso and the app's own threads post to it too).
     */
    public static void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && running.get() == 0;
            // The clock moves on with real time, so delayed posts (Picasso batches its answers) run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Ends the activities the test started, so that no timer of theirs reaches the next test, and
     * stops the stand-in.
     */
    public static void tearDown(CatalogServer server) {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // Already ended by the test.
            }
        }
        started.clear();
        server.stop();
    }

    /**
     * Starts the activity set up as Android would (create, start, resume, visible), then settles.
     */
    public static <T extends Activity> ActivityController<T> launchController(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        settle();
        return controller;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return launchController(cls, intent).get();
    }

    /**
     * Starts the activity that the given one asked to start last.
     */
    @SuppressWarnings("unchecked")
    public static Activity launchNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * The shown views under root whose text is the given one.
     */
    public static List<View> withText(View root, String text) {
        List<View> found = new ArrayList<View>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View v, String text, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), text, found);
            }
        }
    }

    /**
     * All the texts shown under root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> found = new ArrayList<String>();
        texts(root, found);
        return found;
    }

    private static void texts(View v, List<String> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), found);
            }
        }
    }

    /**
     * Taps the first shown view with that text under root, then settles.
     */
    public static void tap(View root, String text) {
        List<View> found = withText(root, text);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        }
        tap(found.get(0));
    }

    /**
     * Taps the view, or the clickable view or list row it lies in, then settles.
     */
    public static void tap(View v) {
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle();
    }
}
