/*
 * LoadTask sends its answer to onHomeLoaded, which picks the error screen, the cached home, the
 * connection-failure screen or showHome. showHome holds a home in pendingHome until the EULA is
 * accepted (through onEulaAccepted or the next onResume). Then, if no SYNC version is selected
 * yet, it shows the chooser; otherwise it sets shownHome and the application checksum and shows
 * HomeFragment. A non-null shownHome makes a later answer count as a periodic check and makes
 * onResume restart the timer; showError and the chooser clear it. The timer is cancelled on pause
 * and before each new screen, so no more than one CheckingTask is scheduled.
 */
package com.melbevan.applinkcatalog.activities;

import android.os.Bundle;
import android.view.View;

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.atask.LoadTask;
import com.melbevan.applinkcatalog.fragments.ConnFailFragment;
import com.melbevan.applinkcatalog.fragments.ErrorFragment;
import com.melbevan.applinkcatalog.fragments.HomeFragment;
import com.melbevan.applinkcatalog.fragments.LoadFragment;
import com.melbevan.applinkcatalog.sync.OnSyncVersionChangedListener;
import com.melbevan.applinkcatalog.sync.SyncManager;
import com.melbevan.applinkcatalog.sync.SyncType;
import com.melbevan.applinkcatalog.sync.SyncVersionChooserFragment;
import com.melbevan.applinkcatalog.utils.EulaManager;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.homeCaching.CheckingTask;
import com.melbevan.applinkcatalog.utils.homeCaching.HomeCache;
import com.melbevan.applinkcatalog.webservice.bean.ErrorBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestHomeBean;
import com.melbevan.applinkcatalog.webservice.bean.WSResult;

import java.util.Timer;

/**
 * The start of the app: loads the home, passes it through the EULA and the first SYNC choice, shows
 * it, and checks it for changes every HomeCache.CHECKING_DELAY ms while it shows.
 */
public class HomeActivity extends AbstractActivity implements OnSyncVersionChangedListener, EulaManager.EulaListener {

    /**
     * The home on screen, null while another screen shows.
     */
    private RequestHomeBean shownHome;

    /**
     * The home waiting for the EULA to be agreed.
     */
    private RequestHomeBean pendingHome;

    /**
     * Set when the user changed the SYNC version: the next answer is shown whatever it is, not
     * compared with the home on screen.
     */
    private boolean isNewRequestHome;

    /**
     * Set through setOpenedLeaveHelpDialog; while it is true, check answers are dropped before any
     * of them is looked at.
     */
    private boolean openedLeaveHelpDialog;

    /**
     * Null when no check is scheduled; startTimerTask and cancelTimerTask keep no more than one
     * timer alive.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavBarTitle(getString(R.string.app_name));
        findViewById(R.id.navBack).setVisibility(View.GONE);

        setContent(new LoadFragment(), false);
        new LoadTask(this).execute(null, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause cancelled the checks, so a home on screen restarts them; a home still waiting on
        // the EULA goes through showHome again, which shows the terms dialog again if they are
        // still not accepted.
        if (shownHome != null) {
            startTimerTask();
        } else if (pendingHome != null) {
            showHome(pendingHome);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelTimerTask();
        EulaManager.getInstance(getApplicationContext()).onPause();
    }

    /**
     * Called by LoadTask with the home answer, or null when the service can't be reached.
     */
    public void onHomeLoaded(WSResult result) {
        // A periodic check only replaces the home on screen with a changed one.
        boolean isCheck = shownHome != null && !isNewRequestHome;
        // The flag is used by this one answer only, so only the first answer after it is set
        // escapes the check handling.
        isNewRequestHome = false;
        if (isCheck && openedLeaveHelpDialog) {
            return;
        }

        // On a check, errors, failures and empty homes leave the home on screen as it is; only a
        // first load shows them.
        if (result instanceof ErrorBean) {
            if (!isCheck) {
                showError(((ErrorBean) result).getMessage(), ErrorFragment.ERROR_TYPE_GENERAL);
            }
        } else if (result == null) {
            // Failed first load: the cached home is shown if one was saved, otherwise the
            // connection-failure screen.
            RequestHomeBean cached = HomeCache.getCachedHome(getApplicationContext());
            if (isCheck) {
                Tools.trace("Home check failed, the home on screen stays");
            } else if (cached != null) {
                showHome(cached);
            } else {
                shownHome = null;
                setContent(new ConnFailFragment(), false);
            }
        } else {
            RequestHomeBean home = (RequestHomeBean) result;
            if (home.hasErrorMessage()) {
                if (!isCheck) {
                    showError(home.getErrorMessage(), ErrorFragment.ERROR_TYPE_GENERAL);
                }
            } else if (home.isEmpty()) {
                if (!isCheck) {
                    showError(getString(R.string.no_apps), ErrorFragment.ERROR_TYPE_NO_APPS);
                }
            } else {
                // The save runs on checks too, even when the home has not changed, so the cache
                // follows the latest good answer.
                if (home.canBeSaved()) {
                    HomeCache.save(home.getJsonResponse(), getApplicationContext());
                }
                // On a first load shownHome is null, so the answer is shown; on a check only a
                // home that differs from the one on screen replaces it.
                if (!home.equals(shownHome)) {
                    showHome(home);
                }
            }
        }
    }

    /**
     * The EULA and, on the first start, the SYNC chooser come before the catalog.
     */
    private void showHome(RequestHomeBean home) {
        EulaManager eulaManager = EulaManager.getInstance(getApplicationContext());
        // The URL is set before the acceptance test so that the terms dialog uses the one from
        // this home.
        eulaManager.setEulaUrl(home.getEulaUrl());
        if (!eulaManager.isAccepted()) {
            pendingHome = home;
            eulaManager.setListener(this);
            eulaManager.showTermsDialog(this);
            return;
        }
        pendingHome = null;

        // The timer is cancelled before either branch, so no check runs while the chooser shows;
        // shownHome is null there, so a later answer is handled as a first load.
        cancelTimerTask();
        if (!SyncManager.getInstance(getApplicationContext()).isSyncVersionSelected()) {
            shownHome = null;
            setContent(SyncVersionChooserFragment.create(true), false);
            return;
        }

        shownHome = home;
        ((FordCatalogApplication) getApplication()).setChecksum(home.getChecksum());
        setContent(new HomeFragment(home), false);
        startTimerTask();
    }

    @Override
    public void showError(String message, int errorType) {
        // Clearing shownHome makes the next answer count as a first load, and stops onResume from
        // restarting checks.
        shownHome = null;
        cancelTimerTask();
        super.showError(message, errorType);
    }

    @Override
    public void onEulaAccepted() {
        if (pendingHome != null) {
            showHome(pendingHome);
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onSyncVersionChanged(SyncType newSyncType) {
        // shownHome is not cleared here, so this reload counts as a check unless
        // setIsNewRequestHome was called first.
        Tools.trace("SYNC version: " + newSyncType.getValue());
        cancelTimerTask();
        setContent(new LoadFragment(), false);
        new LoadTask(this).execute(null, null, null);
    }

    public void setIsNewRequestHome() {
        isNewRequestHome = true;
    }

    public void setOpenedLeaveHelpDialog(boolean opened) {
        openedLeaveHelpDialog = opened;
    }

    private void startTimerTask() {
        cancelTimerTask();
        // A daemon timer; the first check runs after one delay, then one check runs after each
        // further delay.
        timer = new Timer(true);
        timer.schedule(new CheckingTask(this), HomeCache.CHECKING_DELAY, HomeCache.CHECKING_DELAY);
    }

    public void cancelTimerTask() {
        if (timer != null) {
            timer.cancel();
            // Nulling the field lets startTimerTask and onPause call this again with no effect.
            timer = null;
        }
    }
}
