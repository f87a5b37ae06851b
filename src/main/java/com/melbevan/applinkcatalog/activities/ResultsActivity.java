/*
 * onCreate reads the intent extras to choose the path. A CAT list shows its categories at once.
 * Any other list type starts CatDetailsTask, which sends idCat and a maxResults that depends on
 * the device, in the background. onPostExecute rejects error answers and answers of other types,
 * warns when the checksum differs from the application's, and then shows either the subcategories
 * or the pages. The task fills catDetails before configureTabs builds tabBar and showPage reads
 * both, so that order is required.
 */
package com.melbevan.applinkcatalog.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.fragments.CategoryFragment;
import com.melbevan.applinkcatalog.fragments.ErrorFragment;
import com.melbevan.applinkcatalog.fragments.FeaturedAppFragment;
import com.melbevan.applinkcatalog.fragments.FeaturedAppFragmentTablet;
import com.melbevan.applinkcatalog.fragments.FreePaidAppFragment;
import com.melbevan.applinkcatalog.fragments.FreePaidAppFragmentTablet;
import com.melbevan.applinkcatalog.fragments.LoadFragment;
import com.melbevan.applinkcatalog.utils.ChecksumAlertDialogHelper;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.webservice.WSManager;
import com.melbevan.applinkcatalog.webservice.bean.CategoriesBean;
import com.melbevan.applinkcatalog.webservice.bean.ErrorBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppsBean;
import com.melbevan.applinkcatalog.webservice.bean.PageBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestCatDetailsBean;
import com.melbevan.applinkcatalog.webservice.bean.WSResult;

import java.util.HashMap;

/**
 * List type CAT shows the categories it is given. List type APP asks for the details of idCat and
 * shows its subcategories, or its pages one at a time, switched by a tab bar under the nav bar.
 */
public class ResultsActivity extends AbstractActivity {

    /**
     * Used both in the details request and by each page fragment to ask for more items.
     */
    private String idCat;
    /**
     * Null until CatDetailsTask gets an answer; configureTabs and showPage read it.
     */
    private RequestCatDetailsBean catDetails;
    /**
     * Tab i stands for page i of catDetails, since showPage recolours the children by that index.
     */
    private LinearLayout tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        idCat = getIntent().getStringExtra(Vars.ID_CAT);
        // A missing or different list-type extra makes this false, so the request path is taken.
        boolean isCatList = Vars.ListType.CAT.equals(getIntent().getStringExtra(Vars.LIST_TYPE));

        setNavBarTitle(isCatList ? getString(R.string.browse_categories) : getIntent().getStringExtra(Vars.CAT_NAME));
        setBackImg(R.drawable.icon_home_back);
        setOnBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultsActivity.this.onBackPressed();
            }
        });

        if (isCatList) {
            // In a CAT list the categories and featured apps come in the intent, so no request is
            // sent.
            CategoriesBean mainCat = (CategoriesBean) getIntent().getSerializableExtra(Vars.MAIN_CATEGORIES);
            FeaturedAppsBean featApps = (FeaturedAppsBean) getIntent().getSerializableExtra(Vars.FEATURED_APPS);
            setContent(new CategoryFragment(mainCat, featApps), false);
        } else {
            new CatDetailsTask().execute();
        }
    }

    /**
     * Shows the page at index and marks its tab.
     */
    private void showPage(int index) {
        // Only indexes from configureTabs and the first page reach this, so the index is always
        // within the list.
        PageBean page = catDetails.getList().get(index);
        // Case is ignored, so a page named "Featured" or "FEATURED" both get the featured fragment
        // with catDetails' featured apps.
        boolean isFeatured = Vars.FEATURED.equalsIgnoreCase(page.getPageName());
        Fragment fragment;

        // The fragments page "show more" with the page name, which the service matches without case.
        if (Tools.isTablet(this)) {
            fragment = isFeatured
                    ? new FeaturedAppFragmentTablet(page.getAppList(), catDetails.getFeaturedApps(), page.isHasMoreItem(), idCat)
                    : new FreePaidAppFragmentTablet(page.getAppList(), page.isHasMoreItem(), page.getPageName(), idCat);
        } else {
            fragment = isFeatured
                    ? new FeaturedAppFragment(page.getAppList(), catDetails.getFeaturedApps(), page.isHasMoreItem(), idCat)
                    : new FreePaidAppFragment(page.getAppList(), page.isHasMoreItem(), page.getPageName(), idCat);
        }
        // No back stack entry is added, so switching tabs replaces the page and back leaves the
        // screen.
        setContent(fragment, false);

        // With three tabs and index 1, tab 1 gets button_bg and button_text, while tabs 0 and 2
        // get cat_feat_bg and app_title.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TextView tab = (TextView) tabBar.getChildAt(i);
            tab.setBackgroundColor(getResources().getColor(i == index ? R.color.button_bg : R.color.cat_feat_bg));
            tab.setTextColor(getResources().getColor(i == index ? R.color.button_text : R.color.app_title));
        }
    }

    /**
     * One tab per page name, in the order of the answer.
     */
    private void configureTabs() {
        // A new bar is built each time; a LinearLayout is horizontal by default, so the tabs sit
        // in one row.
        tabBar = new LinearLayout(this);
        for (int i = 0; i < catDetails.getList().size(); i++) {
            // The anonymous listener needs a final copy of the loop counter.
            final int index = i;
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.component_page_tab, tabBar, false);
            tab.setText(catDetails.getList().get(i).getPageName());
            tab.setTypeface(FontFactory.getSemiboldFont(this));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPage(index);
                }
            });
            tabBar.addView(tab);
        }
        ((FrameLayout) findViewById(R.id.navSubHeader)).addView(tabBar);
    }

    /**
     * Asks for the details of idCat while the loading screen shows.
     */
    class CatDetailsTask extends AsyncTask<Void, Void, WSResult> {

        @Override
        protected void onPreExecute() {
            setContent(new LoadFragment(), false);
        }

        @Override
        protected WSResult doInBackground(Void... params) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("idCat", idCat);
            // Tablets and phones ask for different page sizes.
            parameters.put("maxResults", Tools.isTablet(ResultsActivity.this) ? Vars.MAX_RESULTS_TABLET : Vars.MAX_RESULTS_PHONE);
            return WSManager.getInstance(getApplicationContext()).executeRequestCatDetails(parameters);
        }

        @Override
        protected void onPostExecute(WSResult result) {
            if (result instanceof ErrorBean) {
                showError(((ErrorBean) result).getMessage(), ErrorFragment.ERROR_TYPE_GENERAL);
                return;
            }
            // Anything else that is not a detail answer failed to load or to parse.
            if (!(result instanceof RequestCatDetailsBean)) {
                showError(getString(R.string.error), ErrorFragment.ERROR_TYPE_GENERAL);
                return;
            }
            catDetails = (RequestCatDetailsBean) result;
            if (catDetails.hasErrorMessage()) {
                showError(catDetails.getErrorMessage(), ErrorFragment.ERROR_TYPE_GENERAL);
                return;
            }

            // On a mismatch the alert is shown, but the content below it is still filled in.
            if (!((FordCatalogApplication) getApplication()).checkNewChecksum(catDetails.getChecksum())) {
                ChecksumAlertDialogHelper.showDialog(ResultsActivity.this, null);
            }

            if (catDetails.isSubCategory()) {
                // Subcategories are shown with no featured apps.
                setContent(new CategoryFragment(catDetails.getCategories(), null), false);
            } else if (!catDetails.getList().isEmpty()) {
                // The tabs must exist before showPage colours them; the first page is shown first.
                configureTabs();
                showPage(0);
            }
        }
    }
}
