/*
 * Counts taps on a target and, after MAX_COUNTER taps each within RESET_TIME of the previous one,
 * shows a non-cancelable info dialog with a button that opens a web page. A Handler resets the
 * counter after a second without taps. A reused toast counts down the last four taps. Call release
 * when the owner goes away so the pending reset and any toast are dropped.
 */
package com.melbevan.applinkcatalog.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

public class EE {
    //region [ Members ]
    final String title = "Info";
    final String message = "Developed by Ing. Alex Sample\ndev@sample-developer.example";
    final String eeMessage = "Tap %d more times...";
    private final int MAX_COUNTER = 30;
    private final long RESET_TIME = 1000L;
    private Toast mToast;
    /**
     * Counts down from MAX_COUNTER; reaching zero opens the dialog.
     */
    private int counter = MAX_COUNTER;
    final Handler handler = new Handler();
    final Runnable counterRunnable = new Runnable() {
        @Override
        public void run() {
            counter = MAX_COUNTER;
        }
    };
    //endregion

    public void onTargetTapped(final Activity activity){
        // Worked example: starting at 30, the 26th quick tap leaves 4 and shows "Tap 4 more
        // times...", the 29th shows 1, and the 30th reaches 0 and opens the dialog.
        counter--;

        if(counter==0)
            resetAndShowEasterEgg(activity);
        else if(counter>0 && counter<=4)
            showToastMessage(activity);

        // Each tap restarts the one-second timer, so only a pause between taps resets the count.
        handler.removeCallbacks(counterRunnable);
        handler.postDelayed(counterRunnable, RESET_TIME);
    }

    //region [ Private Implementation ]
    private final void showToastMessage(final Context ctx){
        // One toast is kept and its text updated, so quick taps replace the message instead of
        // queuing new toasts.
        if(mToast==null)
            mToast = Toast.makeText(ctx, String.format(eeMessage, counter), Toast.LENGTH_SHORT);
        else
            mToast.setText(String.format(eeMessage, counter));

        mToast.show();
    }

    private final void resetAndShowEasterEgg(final Activity activity){
        // Cancels the countdown toast and the pending reset before the dialog opens.
        release();
        counter = MAX_COUNTER;
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Ok", null)
            .setNegativeButton("Visit website", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-developer.example"));
                    activity.startActivity(i);
                    dialog.dismiss();
                }
            })
            .setCancelable(false)
            .create()
            .show();
    }
    //endregion

    public void release(){
        if(mToast!=null) {
            mToast.cancel();
            mToast = null;
        }

        handler.removeCallbacks(counterRunnable);
    }
}
