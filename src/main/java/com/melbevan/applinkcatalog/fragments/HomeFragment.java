/*
 * Builds the catalog home screen from a RequestHomeBean: a rotating header of featured apps, a row
 * of three buttons, and one block per inner category with a device-dependent number of app tiles.
 * onCreateView finds the views and reads orientation and device class, then calls configureView to
 * fill them, so every field configureView uses must be set before that call. The browse, featured
 * category and tile clicks open ResultsActivity or AppInfoActivity through the host
 * AbstractActivity, passing its level; the AppLink button instead shows a confirmation dialog that
 * leads to an external link. The sync selector opens SelectSyncVersionActivity for a result; on
 * success the fragment reloads the selected sync type and passes it to the host activity if it
 * implements OnSyncVersionChangedListener.
 */
package com.melbevan.applinkcatalog.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.AppInfoActivity;
import com.melbevan.applinkcatalog.activities.HomeActivity;
import com.melbevan.applinkcatalog.activities.ResultsActivity;
import com.melbevan.applinkcatalog.sync.OnSyncVersionChangedListener;
import com.melbevan.applinkcatalog.sync.SelectSyncVersionActivity;
import com.melbevan.applinkcatalog.sync.SyncManager;
import com.melbevan.applinkcatalog.sync.SyncType;
import com.melbevan.applinkcatalog.uicomponents.ImageSwitcherInterface;
import com.melbevan.applinkcatalog.uicomponents.SyncSelector;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedCatBean;
import com.melbevan.applinkcatalog.webservice.bean.InnerCatBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestHomeBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lint flags the constructor that takes arguments, because the system recreates fragments only
 * through the empty one; onCreate covers that path by restoring jsonResults from the saved state.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {

    /**
     * Matched in onActivityResult to tell the sync version result apart from any other result
     * delivered to this fragment.
     */
    final private int REQUEST_CHANGE_SYNC_VERSION = 334;

    /**
     * configureView and the click handlers read this directly, so it must come from the
     * one-argument constructor or from saved state before the view is created.
     */
    private RequestHomeBean jsonResults;
    // board variables
    private boolean isPortrait;
    /**
     * Phones always get six tiles per category whatever the orientation; it also picks the button
     * row height and the icon error drawable.
     */
    private boolean isSmartphone;
    private View browseCatBtn;
    private View appLinkBtn;
    private ImageSwitcherInterface switcher;
    private View premiumCatBtn;
    private RelativeLayout premiumCatContainer;
    private ScrollView scrollContainer;
    private EventLogManager eventLogManager;
    private Context context;
    private SyncSelector syncSelector;

    /**
     * Background image of the featured category button, loaded with Picasso in configureView.
     */
    private ImageView button3Bg;

    /**
     * Built only when an AppLink URL is configured; while it is null the AppLink button does
     * nothing.
     */
    private AlertDialog leaveHelpDialog;

    /**
     * Maximum tiles per category; the alignment step after filling pads these out in rows of two
     * in portrait and three in landscape.
     */
    private static final int NUM_APP_PHONE = 6;
    private static final int NUM_APP_TABLET_PORT = 8;
    private static final int NUM_APP_TABLET_LAND = 9;


    public HomeFragment() {

    }

    /**
     * Used when the caller already holds the home data; it is then kept across recreation by
     * onSaveInstanceState.
     */
    public HomeFragment(RequestHomeBean jsonResults) {
        this.jsonResults = jsonResults;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates this fragment through the empty constructor; the home comes back
        // from the saved state.
        if (savedInstanceState != null) {
            jsonResults = (RequestHomeBean) savedInstanceState.getSerializable("jsonResults");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the home data when the fragment is rebuilt through the
        // empty constructor.
        outState.putSerializable("jsonResults", jsonResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        // switcher is assigned in onCreateView, so pause and resume rely on the view having been
        // created first.
        switcher.stopTransition();
    }

    @Override
    public void onResume() {
        super.onResume();
        switcher.startTransition();
        // Each resume brings the home back to the top of the scroll.
        if (scrollContainer!=null) {
            scrollContainer.scrollTo(0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the sync selector reloads; a cancel or any other request goes to
        // the default handling.
        if (requestCode == REQUEST_CHANGE_SYNC_VERSION && resultCode == Activity.RESULT_OK) {
            updateSyncVersionAndReloadData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Process the layout
     */
    private void configureView(LayoutInflater inflater, View v) {

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        int deviceWidth = metrics.widthPixels;

        //add dynamic header
        if (isPortrait) {
            LayoutParams paramCyclicImageSwitcher = (LayoutParams) ((View) switcher).getLayoutParams();
            // The header grows with screen width: for example a 1080 px wide screen and a 150 px
            // header_height give 540 + 150 - 4 = 686 px. The cast above requires the switcher to
            // sit in a LinearLayout in the portrait layout.
            paramCyclicImageSwitcher.height = deviceWidth / 2 + getResources().getDimensionPixelSize(R.dimen.header_height) - 4;
            ((View) switcher).setLayoutParams(paramCyclicImageSwitcher);
        }

        Typeface fontMedium = FontFactory.getMediumFont(getActivity());

        // These buttons are not TextViews in every layout, so the font is applied only when they
        // are.
        if (browseCatBtn instanceof TextView)
            ((TextView) browseCatBtn).setTypeface(fontMedium);

        if (appLinkBtn instanceof TextView)
            ((TextView) appLinkBtn).setTypeface(fontMedium);

        FeaturedCatBean fCat = jsonResults.getFeaturedCat();
        // Without a featured category, or when the button is not a TextView, the button keeps its
        // layout text and button3Bg is not loaded.
        if (fCat != null && premiumCatBtn instanceof TextView) {
            if (fCat != null && fCat.getLabel() != null) {
                ((TextView) premiumCatBtn).setTypeface(fontMedium);
                ((TextView) premiumCatBtn).setText(fCat.getLabel());
            }

            // The image URL is built for the HOME_FEAT_CAT size before Picasso loads it.
            String url = Tools.composeBitmapUrl(fCat.getImage(), getActivity(), BitmapType.HOME_FEAT_CAT);

            Picasso.with(getActivity().getApplicationContext()).load(url).into(button3Bg);
        }

        browseCatBtn.setOnClickListener(clickListener);
        appLinkBtn.setOnClickListener(clickListener);
        // The container and the button itself both lead to onPremiumCatBtnClicked, so a tap
        // anywhere on the tile opens the featured category.
        premiumCatContainer.setOnClickListener(clickListener);
        premiumCatBtn.setOnClickListener(clickListener);

        LinearLayout container;
        // Portrait stacks the category blocks under the rest of the home; landscape puts them in
        // their own container.
        if (isPortrait)
            container = (LinearLayout) v.findViewById(R.id.fragmentHomeContainer);
        else
            container = (LinearLayout) v.findViewById(R.id.catContainer);

        // One component_innercat block is added per category, in list order, until the first
        // category without apps.
        for (final InnerCatBean cat : jsonResults.getCategories()) {

            View catView = inflater.inflate(R.layout.component_innercat, null);

            TextView tv = (TextView) catView.findViewById(R.id.title);
            // A category without a name falls back to the must_have string.
            tv.setText(cat.getName() != null ? cat.getName() : getString(R.string.must_have));
            tv.setTypeface(fontMedium);

            TextView viewAllTv = (TextView) catView.findViewById(R.id.view_all);
            // View all opens the category's full app list in APP mode, and is removed when the
            // category has no id to query.
            if (cat.getIdCat() != null) {
                viewAllTv.setTypeface(fontMedium);
                viewAllTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent appActivity = new Intent(getActivity(), ResultsActivity.class);
                        appActivity.putExtra("ListType", "APP");
                        appActivity.putExtra("idCat", cat.getIdCat());
                        appActivity.putExtra("catName", cat.getName());
                        appActivity.putExtra("level", ((AbstractActivity) getActivity()).getLevel());
                        ((AbstractActivity) getActivity()).customStartActivity(appActivity);
                    }

                });
            } else {
                viewAllTv.setVisibility(View.GONE);
            }
            ArrayList<AppBean> apps = cat.getAppList();
            if (null != apps && apps.size() > 0) {
                AppBean cur;
                int NUM_APP, limit;

                // Example: a tablet in landscape gets 9 tiles, a tablet in portrait 8, a phone 6
                // in either orientation.
                if (isSmartphone)
                    NUM_APP = NUM_APP_PHONE;
                else {
                    if (isPortrait)
                        NUM_APP = NUM_APP_TABLET_PORT;
                    else
                        NUM_APP = NUM_APP_TABLET_LAND;
                }

                // Fewer apps than slots shows them all; for example 5 apps on a portrait tablet
                // give limit 5.
                limit = Math.min(NUM_APP, apps.size());

                // Twelve slots match list_item1 to list_item12; NUM_APP is at most 9, so only the
                // first nine are filled or padded.
                View[] views = new View[12];

                // Assign each of the app views
                for (int k = 0; k < views.length; k++) {
                    switch (k) {
                        case 0:
                            views[k] = catView.findViewById(R.id.list_item1);
                            break;
                        case 1:
                            views[k] = catView.findViewById(R.id.list_item2);
                            break;
                        case 2:
                            views[k] = catView.findViewById(R.id.list_item3);
                            break;
                        case 3:
                            views[k] = catView.findViewById(R.id.list_item4);
                            break;
                        case 4:
                            views[k] = catView.findViewById(R.id.list_item5);
                            break;
                        case 5:
                            views[k] = catView.findViewById(R.id.list_item6);
                            break;
                        case 6:
                            views[k] = catView.findViewById(R.id.list_item7);
                            break;
                        case 7:
                            views[k] = catView.findViewById(R.id.list_item8);
                            break;
                        case 8:
                            views[k] = catView.findViewById(R.id.list_item9);
                            break;
                        case 9:
                            views[k] = catView.findViewById(R.id.list_item10);
                            break;
                        case 10:
                            views[k] = catView.findViewById(R.id.list_item11);
                            break;
                        case 11:
                            views[k] = catView.findViewById(R.id.list_item12);
                            break;
                    }

                    // Slots past the limit start hidden; the null check covers layouts that lack
                    // some of the twelve items.
                    if (k >= limit && views[k] != null) {
                        views[k].setVisibility(View.GONE);
                    }
                }

                for (int i = 0; i < limit; i++) {
                    cur = apps.get(i);

                    //icon
                    ImageView imgTmp = (ImageView) views[i].findViewById(R.id.item_icon);
                    // On a failed icon load Picasso shows the phone or tablet placeholder instead.
                    String tempImgUrl = Tools.composeBitmapUrl(cur.getIcon(), getActivity(), BitmapType.HOME_ICON);
                    Picasso.with(getActivity().getApplicationContext())
                            .load(tempImgUrl)
                            .error(isSmartphone ? R.drawable.phone_ph : R.drawable.tablet_ph)
                            .into(imgTmp);

                    //title and subtitle
                    TextView cur_title = (TextView) views[i].findViewById(R.id.item_title);
                    // A null name or publisher leaves whatever text the layout already holds.
                    if (cur.getName() != null)
                        cur_title.setText(cur.getName());
                    cur_title.setTypeface(fontMedium);

                    TextView cur_subtitle = (TextView) views[i].findViewById(R.id.item_subtitle);
                    if (cur.getPublisher() != null)
                        cur_subtitle.setText(cur.getPublisher());
                    cur_subtitle.setTypeface(fontMedium);

                    // set listener to open the app details
                    views[i].setOnClickListener(new AppClickListener(cur));
                }

                //we add view to the layout
                container.addView(catView);

                // The # of app views we have to equalize/align by setting to invisible
                int invisibleItems = ( NUM_APP - limit ) % (isPortrait ? 2 : 3);

                // Leftover slots up to NUM_APP are padded so the last row lines up. Example:
                // landscape tablet, NUM_APP 9, limit 4 gives (9 - 4) % 3 = 2, so slots 4 and 5 are
                // INVISIBLE and still take space while 6 to 8 are GONE; a portrait phone with 3
                // apps gives 3 % 2 = 1, so slot 3 is invisible.
                for (int j = limit; j < NUM_APP; j++) {
                    views[j].setVisibility(j - limit < invisibleItems ? View.INVISIBLE : View.GONE);
                }

            } else {
                // stop at the first category without apps
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The application context is kept for SyncManager and for building the sync selector
        // intent.
        context = getActivity().getApplicationContext();

        // Both flags must be set here, before configureView, which sizes and counts the tiles from
        // them.
        isPortrait = Tools.isPortrait(getActivity().getApplicationContext());
        isSmartphone = Tools.isSmartphone(getActivity().getApplicationContext());

        switcher = (ImageSwitcherInterface) view.findViewById(R.id.cyclicImageSwitcher);
        // inject the event log manager
        eventLogManager = ((FordCatalogApplication) getActivity().getApplication()).getEventLogManager();
        // The switcher logs its own events through the shared logger taken from the application.
        switcher.setEventLogManager(eventLogManager);
        // Featured apps are optional; without them the header keeps no images.
        if (null != jsonResults && null != jsonResults.getFeaturedApps()) {
            switcher.setImages(jsonResults.getFeaturedApps().getList());
        }

        scrollContainer = (ScrollView) view.findViewById(R.id.scrollablecontainer);

        browseCatBtn = view.findViewById(R.id.browseCatBtn);
        appLinkBtn = view.findViewById(R.id.usingApplinkBtn);
        premiumCatBtn = view.findViewById(R.id.premiumCatBtn);
        syncSelector = (SyncSelector) view.findViewById(R.id.syncSelector);
        // Needs context and syncSelector, both assigned above.
        configureSyncVersion();

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;

        if (isPortrait) {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.buttCont);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ll.getLayoutParams();
            // The button row height follows screen width: half of it on a phone, a quarter on a
            // tablet, so a 1080 px phone gets a 540 px row.
            p.height = width / (isSmartphone ? 2 : 4);
            ll.setLayoutParams(p);
        }

        // Both views must be found before configureView, which sets a click listener on the
        // container and loads the image into button3Bg.
        premiumCatContainer = (RelativeLayout) view.findViewById(R.id.premiumCatContainer);
        button3Bg = (ImageView) premiumCatContainer.findViewById(R.id.button3Bg);

        // render the view
        configureView(inflater, view);

        // initialize the leave help dialog
        final String appLinkURL = Tools.getAppLinkUrl(getActivity().getApplicationContext());
        // With no URL the dialog is never built, leaving leaveHelpDialog null.
        if (appLinkURL != null && !appLinkURL.isEmpty()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setMessage(getString(R.string.leave_help_msg));
            adb.setTitle(getString(R.string.leave_help_title));
            // Either button clears the host's opened-dialog flag; only the positive one logs the
            // link and opens it in a browser. The cast requires the host to be a HomeActivity.
            adb.setPositiveButton(getString(R.string.leave_help_pos_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((HomeActivity)getActivity()).setOpenedLeaveHelpDialog(false);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLinkURL));
                    eventLogManager.logExternalLink(appLinkURL);
                    startActivity(browserIntent);
                }
            });
            adb.setNegativeButton(getString(R.string.leave_help_neg_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((HomeActivity)getActivity()).setOpenedLeaveHelpDialog(false);
                }
            });
            leaveHelpDialog = adb.create();
        }

        return view;
    }

    /**
     * *************************** CLICK LISTENER **************************************************
     */

    /**
     * Click listener shared by the home buttons.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks are routed by comparing the view against the stored button references, so
            // only those views get an action.
            if (v == browseCatBtn) {
                onBrowseCategoryBtnClicked();
            }

            else if (v == appLinkBtn) {
                onAppLinkBtnClicked();
            }

            else if (v == premiumCatBtn || v == premiumCatContainer) {
                onPremiumCatBtnClicked();
            }
        }
    };

    private void onBrowseCategoryBtnClicked() {
        Intent categoriesActivity = new Intent(getActivity(), ResultsActivity.class);
        categoriesActivity.putExtra("ListType", "CAT");
        // The already loaded featured apps and main categories go with the CAT mode request.
        categoriesActivity.putExtra("featuredApps", jsonResults.getFeaturedApps());
        categoriesActivity.putExtra("mainCategories", jsonResults.getMainCategories());

        categoriesActivity.putExtra("level", ((AbstractActivity) getActivity()).getLevel());

        ((AbstractActivity) getActivity()).customStartActivity(categoriesActivity);
    }

    private void onAppLinkBtnClicked() {
        // The flag is raised after showing the dialog and lowered by either of its buttons.
        if (null != leaveHelpDialog) {
            leaveHelpDialog.show();
            ((HomeActivity)getActivity()).setOpenedLeaveHelpDialog(true);
        }
    }

    private void onPremiumCatBtnClicked() {
        Intent appActivity = new Intent(getActivity(), ResultsActivity.class);
        // Any exception here, such as a missing featured category returning null, only logs a
        // warning and opens nothing.
        try {
            appActivity.putExtra("catName", jsonResults.getFeaturedCat().getLabel());
            appActivity.putExtra("idCat", jsonResults.getFeaturedCat().getIdCat());
            appActivity.putExtra("ListType", "APP");

            appActivity.putExtra("level", ((AbstractActivity) getActivity()).getLevel());

            ((AbstractActivity) getActivity()).customStartActivity(appActivity);
        } catch (Exception e) {
            Tools.traceW("Sorry, no data to show!");
        }
    }

    /**
     * Handle click on each of the inner category applications
     */
    class AppClickListener implements View.OnClickListener {
        /**
         * Each tile gets its own listener holding the app shown on it.
         */
        AppBean app;

        public AppClickListener(AppBean app) {
            this.app = app;
        }

        /**
         * Logs the view with the app id, then opens the details screen with the whole app bean and
         * the current level.
         */
        @Override
        public void onClick(View v) {
            // log click on an app
            eventLogManager.logViewApp(app.getIdApp());

            Intent appInfoActivity = new Intent(getActivity(), AppInfoActivity.class);
            appInfoActivity.putExtra("appBean", app);
            appInfoActivity.putExtra("level", ((AbstractActivity) getActivity()).getLevel());

            ((AbstractActivity) getActivity()).customStartActivity(appInfoActivity);

        }
    }

    /**
     * Manage the click on the sync version selector
     */
    private void configureSyncVersion() {
        // The selector first shows the saved version; a tap opens the chooser, whose result
        // returns to onActivityResult under REQUEST_CHANGE_SYNC_VERSION.
        loadSyncVersion();
        syncSelector.setChangeSyncVersionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(SelectSyncVersionActivity.createIntent(context, false),
                        REQUEST_CHANGE_SYNC_VERSION);
            }
        });
    }

    /**
     * Update the version of sync being currently used
     *
     * @return the sync type already loaded
     */
    private SyncType loadSyncVersion() {
        // Reads the selected version from the SyncManager instance and shows it; the value is
        // returned so a caller can pass it on.
        SyncType syncType = SyncManager.getInstance(context).getSyncVersionSelected();
        syncSelector.setSyncType(syncType);
        return syncType;
    }

    /**
     * Event that comes from the select sync version activity
     */
    private void updateSyncVersionAndReloadData() {

        // The version of sync was changed. We set a flag to
        // distinguish a request home from user changed categories
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setIsNewRequestHome();
        }

        // load the new version of sync being used
        SyncType syncType = loadSyncVersion();

        // notify request home to load application using the new version
        if (getActivity() instanceof OnSyncVersionChangedListener) {
            ((OnSyncVersionChangedListener) getActivity()).onSyncVersionChanged(syncType);
        }
    }
}
