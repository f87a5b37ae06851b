package com.melbevan.applinkcatalog.atask;

import android.content.Context;
import android.os.AsyncTask;

import com.melbevan.applinkcatalog.activities.HomeActivity;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.webservice.WSManager;
import com.melbevan.applinkcatalog.webservice.bean.WSResult;

/**
 * Requests the home and hands the answer (null when the service can't be reached) to the
 * HomeActivity given as context. The caller shows the loading screen when it wants one.
 */
public class LoadTask extends AsyncTask<Void, Void, WSResult> {

    private Context context;

    public LoadTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected WSResult doInBackground(Void... params) {
        Tools.trace("---->>> Loading home");
        return WSManager.getInstance(context.getApplicationContext()).executeRequestHome();
    }

    @Override
    protected void onPostExecute(WSResult result) {
        super.onPostExecute(result);
        HomeActivity home = (HomeActivity) context;
        // An answer that arrives after the activity is gone is dropped.
        if (!home.isFinishing()) {
            home.onHomeLoaded(result);
        }
    }
}
