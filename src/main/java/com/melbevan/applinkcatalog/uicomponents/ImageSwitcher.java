/*
 * Shows featured app images in three tiles, one large on the left and two small ones stacked on
 * the right, each cycling through the same images with the small tiles one and two places behind
 * the large one. setImages keeps only apps with an image path, then configureTransition starts one
 * Picasso load per app into an ExtTarget. Each finished load, failed or not, writes its drawable
 * into all three arrays at shifted slots and counts itself; when the count reaches the number of
 * apps, the three cycling drawables are built and started. A click maps a tile's current index
 * back to the app it shows and opens that app's detail screen.
 */
package com.melbevan.applinkcatalog.uicomponents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.AppInfoActivity;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppBean;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageSwitcher extends RelativeLayout implements ImageSwitcherInterface {

    /**
     * L'immagine deve essere in scala 1,2
     */

    private ImageView view1;
    private ImageView view2;
    private ImageView view3;

    /**
     * Stay null until every image of a set has loaded; the click handlers test this to ignore taps
     * before then.
     */
    private CyclicTransitionDrawable transition1;
    private CyclicTransitionDrawable transition2;
    private CyclicTransitionDrawable transition3;

    private int counterID = 1000;

    private Context context;
    /**
     * Both values, in milliseconds, reach the drawables only when initTransition runs, so later
     * changes apply only to the next set.
     */
    private int transition_delay = 500;
    private int transition_period = 8000;

    /**
     * Apps with a usable image, in the order given; its indices are the slot indices of the arrays
     * below.
     */
    private List<FeaturedAppBean> apps;
    private EventLogManager eventLogManager;

    /**
     * Holds each pending target so it stays reachable until configure removes it, and lets
     * configureTransition cancel the loads of an earlier set.
     */
    final Set<ExtTarget> targets = new HashSet<>();
    /**
     * Counts finished loads of the current set, failed ones included.
     */
    private int downloadImageCounter = 0;

    /**
     * One drawable array per tile: app k sits at slot k for tile 1, at slot k+1 for tile 2 and at
     * slot k+2 for tile 3, modulo the number of apps.
     */
    BitmapDrawable[] d1;
    BitmapDrawable[] d2;
    BitmapDrawable[] d3;

    /**
     * Image URLs kept slot for slot with the drawables above.
     */
    String[] s1;
    String[] s2;
    String[] s3;

    private int deviceWidth;

    public ImageSwitcher(Context context) {
        super(context);
        this.context = context;
        configureView();
    }

    public ImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        configureView();
    }

    public ImageSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        configureView();
    }

    private void configureView() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        deviceWidth = dm.widthPixels;

        // Splits the screen width in thirds: with 1080 pixels the large tile is 720 by 360, and
        // each small tile is 360 wide, the top one 180 high and the bottom one 360 - 180 = 180
        // high, so the right column matches the large tile's height.
        int widthSmall = deviceWidth / 3;
        int widthBig = deviceWidth - widthSmall;

        int heightBig = widthBig / 2;
        int heightSmall = widthSmall / 2;

        // view1

        view1 = new ImageView(getContext());
        view1.setId(++counterID);
        view1.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.width = widthBig;
        params1.height = heightBig;
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(view1, params1);

        // view2

        view2 = new ImageView(getContext());
        view2.setId(++counterID);
        view2.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.width = widthSmall;
        params2.height = heightSmall;
        params2.addRule(RelativeLayout.RIGHT_OF, view1.getId());

        this.addView(view2, params2);

        // view3

        view3 = new ImageView(getContext());
        view3.setId(++counterID);
        view3.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.width = widthSmall;
        // Taking the difference rather than heightSmall again keeps the column's total equal to
        // heightBig when integer division rounds.
        params3.height = heightBig - heightSmall;
        params3.addRule(RelativeLayout.RIGHT_OF, view1.getId());
        params3.addRule(RelativeLayout.BELOW, view2.getId());
        this.addView(view3, params3);

        // grid

        view1.setBackgroundResource(R.drawable.featured_box);
        view2.setBackgroundResource(R.drawable.featured_box);
        view3.setBackgroundResource(R.drawable.featured_box);

    }

    public void configureTransition() {

        int cSize = apps.size();

        // A new set counts its loads from zero, and the loads of an earlier set still running
        // are dropped, so none of them writes into the new arrays.
        downloadImageCounter = 0;
        for (ExtTarget t : targets) {
            Picasso.with(context).cancelRequest(t);
        }
        targets.clear();

        d1 = new BitmapDrawable[cSize];
        d2 = new BitmapDrawable[cSize];
        d3 = new BitmapDrawable[cSize];
        s1 = new String[cSize];
        s2 = new String[cSize];
        s3 = new String[cSize];

        // One load per app; loads may finish during the loop or later, in any order.
        for (int i=0; i<cSize; i++) {

            String clearUrl = apps.get(i).getImage();
            String completeUrlOri = Tools.composeBitmapUrl(clearUrl, context, BitmapType.FEATUREDAPP);
            ExtTarget t = new ExtTarget(i, completeUrlOri);
            targets.add(t);
            Picasso.with(context).load(completeUrlOri).into(t);
        }
    }

    /**
     * Receives one image load and remembers the app slot i and the URL it belongs to.
     */
    class ExtTarget implements Target {

        private int i;
        private String completeUrlOri;

        private ExtTarget(int i, String completeUrlOri) {
            this.i = i;
            this.completeUrlOri = completeUrlOri;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Tools.traceW("Errore nel download dell'immagine: " + completeUrlOri);
            // A failed load still fills its slots with the blank drawable, so the count still
            // reaches the number of apps and cycling starts.
            final BitmapDrawable defaultBitmap = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.blank));
            configure(defaultBitmap);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            configure(new BitmapDrawable(getResources(), bitmap));
        }

        private void configure(BitmapDrawable toDraw) {

            targets.remove(this);

            int cSize = apps.size();

            // Each shift maps slots one to one, so once all loads finish every slot of all six
            // arrays is filled; with 4 apps, app 3 lands in d1[3], d2[0] and d3[1].
            d1[i] = toDraw;
            d2[(i + 1) % cSize] = toDraw;
            d3[(i + 2) % cSize] = toDraw;

            s1[i] = completeUrlOri;
            s2[(i + 1) % cSize] = completeUrlOri;
            s3[(i + 2) % cSize] = completeUrlOri;

            onImageDownloadCompleted();

        }

    }

    private void onImageDownloadCompleted() {

        downloadImageCounter++;

        // Passes on the load that brings the count to apps.size(); a set with no apps never gets
        // here.
        if (downloadImageCounter >= apps.size()) {
            Tools.trace(" - onDownloadCompleted()");

            transition1 = new CyclicTransitionDrawable(d1, s1);
            transition2 = new CyclicTransitionDrawable(d2, s2);
            transition3 = new CyclicTransitionDrawable(d3, s3);

            view1.setImageDrawable(transition1);
            view2.setImageDrawable(transition2);
            view3.setImageDrawable(transition3);

            initTransition();

        }

    }


    public void setDelay(int delay) {
        this.transition_delay = delay;
    }

    public int getDelay() {
        return transition_delay;
    }

    @Override
    public void setEventLogManager(EventLogManager eventLogManager) {
        this.eventLogManager = eventLogManager;
    }

    @Override
    public void setImages(List<FeaturedAppBean> extApps) {

        if (apps != null) {
            apps.clear();
        } else {
            apps = new ArrayList<>();
        }

        // Entries with a null or empty image are skipped, so positions in apps can differ from
        // those in extApps; the list is cleared and reused rather than replaced.
        for (int i = 0; i < extApps.size(); i++) {
            FeaturedAppBean fa = extApps.get(i);
            if (fa.getImage() != null && fa.getImage().length() != 0) { // Tolgo quelle non scaricabili
                apps.add(fa);
            }
        }

        configureTransition();

        // Listeners are set anew on each call and read apps and the transitions only when clicked,
        // so they act on the current set.
        view1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until every image has loaded and the tiles cycle.
                if (transition1 == null) {
                    return;
                }
                int position = transition1.getCurrentDrawableIndex();
                performActionOnClick(position);
            }

        });

        view2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until every image has loaded and the tiles cycle.
                if (transition2 == null) {
                    return;
                }
                // Undoes tile 2's one-slot shift: with 4 apps and index 0, (0 + 3) % 4 = 3, and
                // d2[0] holds app 3.
                int position = (transition2.getCurrentDrawableIndex() + (apps.size() - 1)) % apps.size();
                performActionOnClick(position);
            }

        });

        view3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until every image has loaded and the tiles cycle.
                if (transition3 == null) {
                    return;
                }
                // Undoes tile 3's two-slot shift: with 4 apps and index 1, (1 + 2) % 4 = 3, and
                // d3[1] holds app 3.
                int position = (transition3.getCurrentDrawableIndex() + (apps.size() - 2)) % apps.size();
                performActionOnClick(position);
            }

        });

    }

    /**
     * Logs the view when a log manager is set, then opens the detail screen with an AppBean
     * holding the app's image as icon, its id and name, plus the activity's level; the context
     * must be an AbstractActivity.
     */
    private void performActionOnClick(int position) {

        FeaturedAppBean app = apps.get(position);

        if (eventLogManager != null) {
            eventLogManager.logViewApp(app.getIdApp());
        }

        AppBean appBean = new AppBean();
        appBean.setIcon(app.getImage());
        appBean.setIdApp(app.getIdApp());
        appBean.setName(app.getName());

        Intent appInfoActivity = new Intent(context, AppInfoActivity.class);
        appInfoActivity.putExtra("appBean", appBean);
        appInfoActivity.putExtra("level", ((AbstractActivity) context).getLevel());

        ((AbstractActivity) context).customStartActivity(appInfoActivity);

    }

    /**
     * Does nothing here; cycling starts by itself from onImageDownloadCompleted once all images
     * have loaded.
     */
    @Override
    public void startTransition() {
    }


    /**
     * Requires the three transition drawables, which are built only in
     * onImageDownloadCompleted.
     */
    public void initTransition() {

        transition1.startTransition(transition_delay, transition_period);
        transition2.startTransition(transition_delay, transition_period);
        transition3.startTransition(transition_delay, transition_period);

    }

    /**
     * Does nothing here; the cycling drawables are not stopped through this call.
     */
    @Override
    public void stopTransition() {
    }

    public int getTransitionPeriod() {
        return transition_period;
    }

    public void setTransitionPeriod(int transition_period) {
        this.transition_period = transition_period;
    }

}
