package com.melbevan.applinkcatalog.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.fragments.ErrorFragment;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Vars;

/**
 * Base of every screen: a nav bar (back image, title) above a content container that
 * setContent fills with one fragment at a time.
 */
public abstract class AbstractActivity extends FragmentActivity {

    /**
     * Depth of this screen: the "level" extra of the caller, plus one. Home has level 0.
     */
    private int level;

    private ImageView backImg;
    private TextView navBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract);

        level = getIntent().getIntExtra(Vars.LEVEL, -1) + 1;

        backImg = (ImageView) findViewById(R.id.navBack);
        navBarTitle = (TextView) findViewById(R.id.navTitle);
        navBarTitle.setTypeface(FontFactory.getSemiboldFont(this));
    }

    public int getLevel() {
        return level;
    }

    public void customStartActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Replaces the fragment shown in the content container.
     */
    public void setContent(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentContainer, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // State loss is allowed because async answers may arrive while the activity is stopped.
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows the error screen with the message, of type ErrorFragment.ERROR_TYPE_GENERAL or
     * ERROR_TYPE_NO_APPS.
     */
    public void showError(String message, int errorType) {
        ErrorFragment errorFragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString(ErrorFragment.ERROR_MSG_KEY, message);
        args.putInt(ErrorFragment.ERROR_TYPE, errorType);
        errorFragment.setArguments(args);
        setContent(errorFragment, false);
    }

    public void setNavBarTitle(String title) {
        navBarTitle.setText(title);
    }

    public void setBackImg(int resId) {
        backImg.setImageResource(resId);
    }

    public void setOnBackButtonClick(View.OnClickListener listener) {
        backImg.setOnClickListener(listener);
    }
}
