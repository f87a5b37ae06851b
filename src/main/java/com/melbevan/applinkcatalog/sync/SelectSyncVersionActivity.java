/*
 * Screen that hosts the sync version chooser and closes itself once a new version is saved.
 * createIntent puts the back-icon choice in an extra. onCreate reads that extra to style the nav
 * bar, then shows the chooser fragment. The fragment calls onSyncVersionChanged here after a real
 * change.
 */
package com.melbevan.applinkcatalog.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;

public class SelectSyncVersionActivity extends AbstractActivity implements OnSyncVersionChangedListener {
    private static final String USE_BACK_ICON = "USE_BACK_ICON";

    /**
     * Creates an Intent starting this Activity.
     */
    public static final Intent createIntent(Context context, boolean useBackIcon){
        Intent intent = new Intent(context, SelectSyncVersionActivity.class);
        intent.putExtra(USE_BACK_ICON, useBackIcon);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean useBackIcon = getIntent().getBooleanExtra(USE_BACK_ICON, false);
        this.configureNavbar(useBackIcon);
        // Passing false keeps the chooser title without the first-start suffix.
        this.setContent(SyncVersionChooserFragment.create(false), false);
    }

    private void configureNavbar(boolean useBackIcon) {
        setNavBarTitle(getString(R.string.go_further));
        // A missing extra reads as false and gives the home-back icon; either icon just runs the
        // normal back handling.
        setBackImg(useBackIcon ? R.drawable.icon_list : R.drawable.icon_home_back);
        setOnBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectSyncVersionActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onSyncVersionChanged(SyncType newSyncType) {
        // Backing out without choosing leaves the default canceled result, so the caller can tell
        // the two outcomes apart.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
