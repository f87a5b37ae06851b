/*
 * Fetches the next page of apps for a category in the background and appends it to a phone list
 * view. The list's footer holds a show-more image, its text and a progress bar. onPreExecute swaps
 * the button for the spinner, doInBackground calls the web service and turns each returned AppBean
 * into an AppElementBean, and onPostExecute feeds the adapter, asks the owning fragment to advance
 * its offset, and either restores the button or drops the footer. Failures reach the UI as toasts
 * through publishProgress.
 */
package com.melbevan.applinkcatalog.atask;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.adapters.AppListAdapter;
import com.melbevan.applinkcatalog.fragments.FeaturedAppFragment;
import com.melbevan.applinkcatalog.fragments.FreePaidAppFragment;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.webservice.WSManager;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.AppElementBean;
import com.melbevan.applinkcatalog.webservice.bean.ErrorBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestMoreAppsBean;
import com.melbevan.applinkcatalog.webservice.bean.WSResult;

import interfaces.LoadMoreInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateAppListTask extends AsyncTask<Void, String, ArrayList<AppElementBean>> {

    private ImageView showMore;

    private View showMoreTxt;

    private AppListAdapter adapter;

    private ProgressBar loading;

    private Context context;

    private String pageName;

    /**
     * Start index sent to the service, read once; the paging position itself is advanced through
     * the fragment in incOffset, not here.
     */
    private int offset;

    private ListView list;

    /**
     * Shared with the caller; each fetched AppBean is appended to it in doInBackground, so it
     * grows in step with the adapter's rows.
     */
    private List<AppBean> apps;

    private String idCat;

    private Fragment fragment;

    private LoadMoreInterface loadMoreInterface;

    /**
     * Assigned only when the service returns a page and stays null after an error, which
     * onPostExecute relies on.
     */
    private RequestMoreAppsBean requestMoreApps;
    
    private RelativeLayout footerContainer;

    public UpdateAppListTask(Fragment fragment, Context context, RelativeLayout footerContainer, AppListAdapter adapter, 
            List<AppBean> apps, String idCat, String pageName, int offset, ListView list, LoadMoreInterface loadMoreInterface) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.adapter = adapter;
        this.apps = apps;
        this.list = list;
        this.loadMoreInterface = loadMoreInterface;
        this.footerContainer = footerContainer;
        // The footer must contain views with these ids; looking them up once here lets the
        // callbacks toggle them directly.
        showMore = (ImageView) footerContainer.findViewById(R.id.showMore);
        showMoreTxt = footerContainer.findViewById(R.id.showMoreTxt);
        loading = (ProgressBar) footerContainer.findViewById(R.id.loading);
        this.pageName = pageName;
        this.offset = offset;
        this.idCat = idCat;
    }

    @Override
    protected ArrayList<AppElementBean> doInBackground(Void... params) {
        ArrayList<AppElementBean> ret = null;

        WSManager manager = WSManager.getInstance(context);

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("idCat", idCat);
        parameters.put("pageName", pageName);
        // Every request parameter is a string, so the int offset is concatenated into one, e.g. 20
        // becomes "20".
        parameters.put("offset", offset + "");
        parameters.put("maxResults", Vars.MAX_RESULTS_PHONE);

        WSResult typeResult = manager.executeRequestMoreApps(parameters);

        // Three outcomes: a page of apps, a server error carrying its own message, or anything
        // else, which falls back to the generic error string. Only the first leaves ret non-null.
        if (typeResult instanceof RequestMoreAppsBean) {
            requestMoreApps = (RequestMoreAppsBean) typeResult;
            ret = new ArrayList<AppElementBean>();
            for (AppBean a : requestMoreApps.getApps()) {
                ret.add(new AppElementBean(a.getIdApp(), a.getName(), a.getSubtitle(), a.getMarkets(), a.getIcon(), a.getRate(),
                        a.getPriceType()));
                apps.add(a);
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
        // Runs on the UI thread, so the toast can be shown here; only the first published message
        // is used.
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

        // The listener hears only about successful fetches, and before the adapter is updated.
        if (loadMoreInterface != null && requestMoreApps != null) {
            loadMoreInterface.onLoadMoreLoaded(requestMoreApps);
        }

        // Null means the request failed, so the spinner goes away and the footer is shown again
        // for another try.
        if (result == null) {
            loading.setVisibility(View.GONE);
            showMore.setVisibility(View.VISIBLE);
            showMoreTxt.setVisibility(View.VISIBLE);
            footerContainer.setVisibility(View.VISIBLE);
        } else {
            incOffset();
            adapter.add(result);
            // requestMoreApps cannot be null here, because a non-null result is only built after
            // it is assigned. With no further pages the footer is taken out of the list entirely.
            if (!requestMoreApps.hasMoreItems()) {
                list.removeFooterView(footerContainer);
            } else {
                loading.setVisibility(View.GONE);
                showMore.setVisibility(View.VISIBLE);
                showMoreTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Advances the paging counter kept by the owning fragment; any other fragment type, or null,
     * leaves it unchanged, so a later task would ask for the same offset.
     */
    private void incOffset() {
        if (fragment != null) {
            if (fragment instanceof FeaturedAppFragment) {
                ((FeaturedAppFragment) fragment).incOffset();
            } else if (fragment instanceof FreePaidAppFragment) {
                ((FreePaidAppFragment) fragment).incOffset();
            }
        }
    }

}
