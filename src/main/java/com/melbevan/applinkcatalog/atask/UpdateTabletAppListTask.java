/*
 * Fetches the next page of apps for a category in the background and lays them out on a tablet as
 * a grid of rows inside a LinearLayout, rather than feeding an adapter. onPreExecute shows the
 * spinner in the show-more footer, and doInBackground calls the web service and maps each AppBean
 * to an AppElementBean. onPostExecute informs the listener and the fragment, inflates one cell per
 * app into rows of itemsPerLine cells, pads the last row, and hides the footer once no pages
 * remain. Tapping a cell opens the detail screen for its app.
 */
package com.melbevan.applinkcatalog.atask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.AppInfoActivity;
import com.melbevan.applinkcatalog.fragments.FeaturedAppFragmentTablet;
import com.melbevan.applinkcatalog.fragments.FreePaidAppFragmentTablet;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.webservice.WSManager;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.AppElementBean;
import com.melbevan.applinkcatalog.webservice.bean.ErrorBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestMoreAppsBean;
import com.melbevan.applinkcatalog.webservice.bean.WSResult;
import com.squareup.picasso.Picasso;

import interfaces.LoadMoreInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateTabletAppListTask extends AsyncTask<Void, String, ArrayList<AppElementBean>> {

    private RelativeLayout showmoreContainer;

    private ImageView showMore;

    private TextView showMoreTxt;

    private ProgressBar loading;

    private Context context;

    private String pageName;

    private int offset;

    private LinearLayout container;

    /**
     * Cells per row; it is used as a divisor for row breaks and padding, so it must be above zero.
     */
    private int itemsPerLine;

    private String idCat;

    private Fragment fragment;

    private LoadMoreInterface loadMoreInterface;

    private LayoutInflater inflater;

    /**
     * Margin in pixels applied on all four sides of every cell, blank ones included.
     */
    private int padding;
    
    private Typeface fontSemibold;

    /**
     * Assigned only on a successful fetch; onPostExecute reads both its app list, for click
     * targets, and its hasMoreItems flag.
     */
    private RequestMoreAppsBean requestMoreApps;

    public UpdateTabletAppListTask(Fragment fragment, Context context, RelativeLayout showmoreContainer, 
            String idCat, String pageName, int offset, int itemsPerLine, LayoutInflater inflater, LinearLayout container, 
            int padding, LoadMoreInterface loadMoreInterface, Typeface fontSemibold) {
        super();
        this.fragment = fragment;
        this.inflater = inflater;
        this.container = container;
        this.context = context;
        this.padding = padding;
        this.fontSemibold = fontSemibold;
        this.itemsPerLine = itemsPerLine;
        this.showmoreContainer = showmoreContainer;
        showMore = (ImageView) showmoreContainer.findViewById(R.id.showMore);
        showMoreTxt = (TextView) showmoreContainer.findViewById(R.id.showMoreTxt);
        loading = (ProgressBar) showmoreContainer.findViewById(R.id.loading);
        this.pageName = pageName;
        this.offset = offset;
        this.idCat = idCat;
        this.loadMoreInterface = loadMoreInterface;
    }

    @Override
    protected ArrayList<AppElementBean> doInBackground(Void... params) {
        ArrayList<AppElementBean> ret = null;

        WSManager manager = WSManager.getInstance(context);

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("idCat", idCat);
        parameters.put("pageName", pageName);
        parameters.put("offset", offset + "");
        // Tablets ask for a page size from their own constant rather than the phone one.
        parameters.put("maxResults", Vars.MAX_RESULTS_TABLET);

        WSResult typeResult = manager.executeRequestMoreApps(parameters);

        // Fetched apps are not stored in a caller list here; the AppBean objects are read again
        // from requestMoreApps when the click listeners are built.
        if (typeResult instanceof RequestMoreAppsBean) {
            requestMoreApps = (RequestMoreAppsBean) typeResult;
            ret = new ArrayList<AppElementBean>();
            for (AppBean a : requestMoreApps.getApps()) {
                ret.add(new AppElementBean(a.getIdApp(), a.getName(), a.getSubtitle(), a.getMarkets(), a.getIcon(), a.getRate(),
                        a.getPriceType()));
            }
        } else if (typeResult instanceof ErrorBean) {
            ErrorBean errorBean = (ErrorBean) typeResult;
            publishProgress(errorBean.getMessage());
        } else {
            publishProgress(context.getString(R.string.error));
        }

        return ret;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        Toast.makeText(context, values[0], Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showMore.setVisibility(View.GONE);
        showMoreTxt.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(ArrayList<AppElementBean> result) {
        super.onPostExecute(result);
        // requestMoreApps is non-null only after a successful fetch, so the listener is never told
        // about failures.
        if (loadMoreInterface != null && requestMoreApps != null) {
            loadMoreInterface.onLoadMoreLoaded(requestMoreApps);
        }

        // On failure the footer comes back with its button so another attempt can be made.
        if (result == null) {
            loading.setVisibility(View.GONE);
            showMore.setVisibility(View.VISIBLE);
            showMoreTxt.setVisibility(View.VISIBLE);
            showmoreContainer.setVisibility(View.VISIBLE);
        } else {
            incOffset();
            // result was built from this same list in the same order, so index i names the same
            // app in both.
            List<AppBean> apps = requestMoreApps.getApps();
            LinearLayout row = null;
            for (int i = 0; i < result.size(); i++) {

                // A new row opens at every multiple of itemsPerLine; with 3 per line, cells 0, 3
                // and 6 each start a row. Since i = 0 always opens one, row is set before the
                // first addView.
                if (i % itemsPerLine == 0) {
                    row = new LinearLayout(context);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(rowParams);
                    container.addView(row);
                }

                AppElementBean app = result.get(i);

                // Inflated without a parent; the LinearLayout params set below decide its place in
                // the row.
                RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.component_app_item, null, false);

                ImageView imgTmp = (ImageView) item.findViewById(R.id.appIcon);
                // Picasso loads the icon asynchronously and shows the placeholder drawable if
                // loading fails.
                Picasso.with(context).load(app.getIcon()).error(R.drawable.tablet_ph).into(imgTmp);

                TextView title = (TextView) item.findViewById(R.id.appTitle);
                title.setText(app.getTitle());
                title.setTypeface(fontSemibold);

                TextView subtitle = (TextView) item.findViewById(R.id.appSubtitle);
                subtitle.setText(app.getSubtitle());
                subtitle.setTypeface(fontSemibold);

                // Zero width with weight 1 makes every cell in a row share the width equally.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                itemParams.setMargins(padding, padding, padding, padding);
                item.setLayoutParams(itemParams);

                // The listener gets the full AppBean rather than the display bean, because that is
                // what the detail screen is sent.
                item.setOnClickListener(new AppClickListener(apps.get(i)));
                row.addView(item);
            }

            // pad the last row with blank cells so items keep the same width
            int diff = itemsPerLine - (result.size() % itemsPerLine);

            // With 3 per line and 7 apps, diff is 3 - 1 = 2, so two blanks fill the last row; with
            // 6 apps diff is 3, and 3 % 3 is 0, so nothing is added.
            if (!result.isEmpty() && diff % itemsPerLine != 0) {
                for (int i = 0; i < diff; i++) {
                    // Blanks use the same weight and margins as real cells so they take up exactly
                    // one cell's width.
                    View blank = new View(context);
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    itemParams.setMargins(padding, padding, padding, padding);
                    blank.setLayoutParams(itemParams);
                    row.addView(blank);
                }
            }

            // The button is restored before the hasMoreItems check, so when pages remain the
            // footer is ready for the next tap.
            loading.setVisibility(View.GONE);
            showMore.setVisibility(View.VISIBLE);
            showMoreTxt.setVisibility(View.VISIBLE);

            if (!requestMoreApps.hasMoreItems()) {
                // The footer is only hidden here and stays attached to its parent.
                showmoreContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Advances the offset kept by either tablet fragment; for any other fragment, or null, it
     * stays where it was.
     */
    private void incOffset() {
        if (fragment != null) {
            if (fragment instanceof FeaturedAppFragmentTablet) {
                ((FeaturedAppFragmentTablet) fragment).incOffset();
            } else if (fragment instanceof FreePaidAppFragmentTablet) {
                ((FreePaidAppFragmentTablet) fragment).incOffset();
            }
        }
    }

    /**
     * Holds one AppBean per cell so each tap opens the detail screen for that particular app.
     */
    class AppClickListener implements View.OnClickListener {

        AppBean app;

        public AppClickListener(AppBean app) {
            super();
            this.app = app;
        }

        @Override
        public void onClick(View v) {
            // context must be an AbstractActivity, since it is cast to one to read the current
            // level and to start the screen. The bean and that level travel as the extras appBean
            // and level.
            Intent appInfoActivity = new Intent(context, AppInfoActivity.class);
            appInfoActivity.putExtra("appBean", app);
            appInfoActivity.putExtra("level", ((AbstractActivity) context).getLevel());
            ((AbstractActivity) context).customStartActivity(appInfoActivity);
        }

    }

}
