package com.melbevan.applinkcatalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import stubs.CatalogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the launcher activity of the manifest under Robolectric,
 * with the catalog web service stand-in running, prints what the screen shows and writes a
 * screenshot to target/, then does the taps given in -Dtaps (separated by the unit separator),
 * each the text or the id name of a view in sight, with #N for the N-th match, scrolling the
 * screen's lists and scroll views on until one matches. A tap clicks what a touch at the centre of
 * that view would click. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The screens, newest last, each with the request that started it.
     */
    private final LinkedList<ActivityController<? extends Activity>> screens = new LinkedList<ActivityController<? extends Activity>>();
    private final LinkedList<ShadowActivity.IntentForResult> requests = new LinkedList<ShadowActivity.IntentForResult>();
    private int shot;

    @Test
    public void start() throws Exception {
        CatalogServer server = TestSupport.setUp();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            System.out.println("== start " + launcher.activityInfo.name);
            open(main, null);
            show();

            String taps = System.getProperty("taps", "");
            for (String tap : taps.split("\u001f")) {
                if (!tap.isEmpty()) {
                    System.out.println("== tap \"" + tap + "\"");
                    tap(tap);
                    show();
                }
            }
            // Lets the analytics queue hand its last events to the stand-in.
            Thread.sleep(2500);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, ShadowActivity.IntentForResult request) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(cls, intent).setup());
        requests.add(request);
        TestSupport.settle();
    }

    private Activity current() {
        return screens.getLast().get();
    }

    private void tap(String tap) throws Exception {
        int n = 1;
        int hash = tap.lastIndexOf('#');
        if (hash > 0 && tap.substring(hash + 1).matches("\\d+")) {
            n = Integer.parseInt(tap.substring(hash + 1));
            tap = tap.substring(0, hash);
        }
        Dialog dialog = TestSupport.latestDialog();
        View top = dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
        List<View> found = new ArrayList<View>();
        // As a user's swipe would: the lists and scroll views scroll on until a view in sight matches.
        do {
            found.clear();
            if (dialog != null) {
                find(dialog.getWindow().getDecorView(), tap, found);
            }
            find(current().getWindow().getDecorView(), tap, found);
        } while (found.size() < n && scrollOn(top));
        if (found.size() < n) {
            System.out.println("   no view \"" + tap + "\" #" + n + " on this screen");
            return;
        }
        View v = found.get(n - 1);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View hit = hit(v.getRootView(), at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        if (hit != null) {
            TestSupport.tap(hit);
        }
        follow();
    }

    /**
     * Scrolls the first list or scroll view under v that can go further down by its height, less a
     * little. False when none can.
     */
    private boolean scrollOn(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if ((v instanceof AbsListView || v instanceof ScrollView) && v.canScrollVertically(1)) {
            int by = v.getHeight() * 4 / 5;
            if (v instanceof AbsListView) {
                ((AbsListView) v).scrollListBy(by);
            } else {
                v.scrollBy(0, by);
            }
            TestSupport.settle();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (scrollOn(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * What a touch at (x, y) in the window would click under v: the clickable view on top there,
     * or a list row, or null.
     */
    private View hit(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View child = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        return v.isClickable() || v.getParent() instanceof AdapterView ? v : null;
    }

    /**
     * Goes where the tap led: a started screen of the app, an outside intent, or back from a
     * finished screen.
     */
    private void follow() throws Exception {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(current().getPackageName())) {
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!screens.isEmpty()) {
                        screens.removeLast().pause().stop().destroy();
                        requests.removeLast();
                    }
                    open(intent, null);
                    return;
                }
                // As Android does: the old screen pauses, the new one starts, then the old one stops.
                ActivityController<? extends Activity> previous = screens.getLast().pause();
                open(intent, next);
                previous.stop();
            } else {
                System.out.println("   started outside the app: " + intent.getAction() + " " + intent.getDataString());
            }
        }
        while (screens.size() > 1 && current().isFinishing()) {
            ShadowActivity done = shadowOf(current());
            ShadowActivity.IntentForResult request = requests.removeLast();
            ActivityController<? extends Activity> finished = screens.removeLast().pause();
            if (request != null) {
                shadowOf(current()).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
            }
            screens.getLast().restart().resume();
            finished.stop().destroy();
            TestSupport.settle();
            follow();
        }
        if (current().isFinishing()) {
            System.out.println("   the app closed");
        }
    }

    private void find(View v, String tap, List<View> found) {
        Rect sight = new Rect();
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(sight)) {
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // In sight: its centre shows, where a touch would land.
        boolean inSight = sight.contains(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        if (inSight && ((v instanceof TextView && tap.contentEquals(((TextView) v).getText())) || tap.equals(idName(v)))) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), tap, found);
            }
        }
    }

    private String idName(View v) {
        try {
            return v.getId() != View.NO_ID && (v.getId() >>> 24) != 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void show() throws Exception {
        // Picasso downloads on its own threads: give the images time to land.
        Thread.sleep(1000);
        TestSupport.settle();
        Activity activity = current();
        System.out.println("== screen " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "   ");
        Dialog dialog = TestSupport.latestDialog();
        if (dialog != null) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "   ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        screenshot(activity, dialog);
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText() + (id != null ? "  [" + id + "]" : ""));
        } else if (v.isClickable() && id != null) {
            System.out.println(indent + "[" + id + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private void screenshot(Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File file = new File("target/screen-" + (shot++) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + file.getPath());
    }
}
