package com.melbevan.applinkcatalog.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.adapters.MarketDialogAdapter;
import com.melbevan.applinkcatalog.fragments.ErrorFragment;
import com.melbevan.applinkcatalog.fragments.LoadFragment;
import com.melbevan.applinkcatalog.fragments.VoiceCommDialogFragment;
import com.melbevan.applinkcatalog.fragments.VoiceCommFragment;
import com.melbevan.applinkcatalog.uicomponents.MarketDialogFactory;
import com.melbevan.applinkcatalog.uicomponents.ScreenshotsViewer;
import com.melbevan.applinkcatalog.utils.ChecksumAlertDialogHelper;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.melbevan.applinkcatalog.webservice.JSONRequestParams;
import com.melbevan.applinkcatalog.webservice.WSManager;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.ErrorBean;
import com.melbevan.applinkcatalog.webservice.bean.MarketItem;
import com.melbevan.applinkcatalog.webservice.bean.RequestAppDetailsBean;
import com.melbevan.applinkcatalog.webservice.bean.WSResult;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * The page of the app in the "appBean" extra: its details are asked for while the loading screen
 * shows, then the page shows them with the screenshots, the voice commands and the store button.
 */
public class AppInfoActivity extends AbstractActivity {

    private AppBean appBean;
    private RequestAppDetailsBean details;
    private LoadFragment loadFragment;
    private EventLogManager eventLogManager;
    private boolean openedVoiceCommDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appBean = (AppBean) getIntent().getSerializableExtra(Vars.APP_BEAN);
        eventLogManager = ((FordCatalogApplication) getApplication()).getEventLogManager();

        setNavBarTitle(appBean.getName());
        setBackImg(R.drawable.icon_home_back);
        setOnBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppInfoActivity.this.onBackPressed();
            }
        });

        new AppDetailsTask().execute();
    }

    /**
     * Called with false by VoiceCommDialogFragment when it is dismissed.
     */
    public void setOpenedVoiceCommDialog(boolean openedVoiceCommDialog) {
        this.openedVoiceCommDialog = openedVoiceCommDialog;
    }

    /**
     * Puts the page in place of the loading screen and fills it with the details.
     */
    private void showDetails() {
        getLayoutInflater().inflate(R.layout.activity_app_info, (ViewGroup) findViewById(R.id.contentContainer), true);

        Picasso.with(this).load(Tools.composeBitmapUrl(details.getIcon(), this, BitmapType.DEATILS_APP_ICON))
                .error(R.drawable.phone_ph).into((ImageView) findViewById(R.id.appIcon));

        setText(R.id.appName, details.getName(), FontFactory.getSemiboldFont(this));
        setText(R.id.appPublisher, details.getPublisher(), FontFactory.getMediumFont(this));
        // A free app shows the free label, any other one its price as the service sends it.
        setText(R.id.appPrice, Vars.PRICE_FREE.equalsIgnoreCase(details.getPriceType()) ? Vars.PRICE_FREE : details.getPriceType(),
                FontFactory.getSemiboldFont(this));
        // The details answer has no rate, so the one of the list the app was tapped in is shown.
        ((RatingBar) findViewById(R.id.appRating)).setRating(appBean.getRate());
        setText(R.id.appDescription, details.getDescription(), FontFactory.getMediumFont(this));

        ((ScreenshotsViewer) findViewById(R.id.screenshotsViewer)).setScreenshotList(details.getScreenshots());

        final Bundle args = new Bundle();
        args.putSerializable(Vars.VOICE_COMMANDS, details.getVoiceCommands());
        VoiceCommFragment voiceCommFragment = new VoiceCommFragment();
        voiceCommFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().remove(loadFragment)
                .add(R.id.voiceCommContainer, voiceCommFragment).commitAllowingStateLoss();

        TextView voiceCommButton = (TextView) findViewById(R.id.voiceCommButton);
        voiceCommButton.setTypeface(FontFactory.getSemiboldFont(this));
        voiceCommButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One dialog at a time: taps while it is open do nothing.
                if (!openedVoiceCommDialog) {
                    VoiceCommDialogFragment dialog = new VoiceCommDialogFragment();
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), "VoiceCommDialog");
                    setOpenedVoiceCommDialog(true);
                }
            }
        });

        TextView storeButton = (TextView) findViewById(R.id.storeButton);
        storeButton.setTypeface(FontFactory.getSemiboldFont(this));
        storeButton.setText(isAppToOpen() ? R.string.open_app : R.string.download_now);
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again on the tap, since the app may have been installed meanwhile.
                if (isAppToOpen()) {
                    eventLogManager.logViewApp(appBean.getIdApp());
                    Tools.launchApplication(AppInfoActivity.this, appBean.getIdApp());
                    return;
                }
                eventLogManager.logDownloadNow(appBean.getIdApp());
                List<MarketItem> markets = details.getMarkets();
                if (markets != null && markets.size() == 1) {
                    openMarket(markets.get(0));
                } else if (markets != null && markets.size() > 1) {
                    MarketDialogFactory.getInstance().showDialog(new WeakReference<Activity>(AppInfoActivity.this), markets,
                            new MarketDialogAdapter.ItemClickable() {
                                @Override
                                public void onItemClick(MarketItem item) {
                                    openMarket(item);
                                }
                            });
                }
            }
        });
    }

    private void setText(int id, String text, Typeface font) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(text);
        tv.setTypeface(font);
    }

    /**
     * An installed app is opened, unless its version differs from the one of the catalog.
     */
    private boolean isAppToOpen() {
        return Tools.isApplicationInstalled(this, appBean.getIdApp())
                && !Tools.needUpdateApplication(this, appBean.getIdApp(), details.getVersionName());
    }

    private void openMarket(MarketItem market) {
        eventLogManager.logAppDownload(appBean.getIdApp());
        Tools.openURLInBrowser(this, market.getUrl());
    }

    /**
     * Asks for the details of the app while the loading screen shows.
     */
    class AppDetailsTask extends AsyncTask<Void, Void, WSResult> {

        @Override
        protected void onPreExecute() {
            loadFragment = new LoadFragment();
            setContent(loadFragment, false);
        }

        @Override
        protected WSResult doInBackground(Void... params) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put(JSONRequestParams.ID_APP, appBean.getIdApp());
            return WSManager.getInstance(getApplicationContext()).executeRequestAppDetails(parameters);
        }

        @Override
        protected void onPostExecute(WSResult result) {
            // An answer that arrives after the page was left is dropped.
            if (isFinishing()) {
                return;
            }
            if (result instanceof ErrorBean) {
                showError(((ErrorBean) result).getMessage(), ErrorFragment.ERROR_TYPE_GENERAL);
                return;
            }
            // Anything else that is not a detail answer failed to load or to parse.
            if (!(result instanceof RequestAppDetailsBean)) {
                showError(getString(R.string.error), ErrorFragment.ERROR_TYPE_GENERAL);
                return;
            }
            details = (RequestAppDetailsBean) result;
            if (details.hasErrorMessage()) {
                showError(details.getErrorMessage(), ErrorFragment.ERROR_TYPE_GENERAL);
                return;
            }

            if (!((FordCatalogApplication) getApplication()).checkNewChecksum(details.getChecksum())) {
                ChecksumAlertDialogHelper.showDialog(AppInfoActivity.this, null);
            }

            showDetails();
        }
    }
}
