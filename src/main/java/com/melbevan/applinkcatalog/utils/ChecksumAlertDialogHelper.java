/*
 * Shows a checksum error alert whose single OK button either runs the caller's callback or, with
 * no callback, starts HomeActivity as the root of a fresh task. Closing the dialog without the
 * button, for example with back, runs neither path.
 */
package com.melbevan.applinkcatalog.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.HomeActivity;

public class ChecksumAlertDialogHelper {
    public static void showDialog(final Activity context, final Callback callback){
        new AlertDialog.Builder(context)
            .setTitle(R.string.attention)
            .setMessage(R.string.checksumError)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(callback!=null)
                        callback.onActionPerformed();
                    else {
                        Intent i = new Intent(context.getApplicationContext(), HomeActivity.class);
                        // NEW_TASK with CLEAR_TASK discards every activity in the task, so back
                        // cannot return to the screen that showed the error.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);
                    }
                }
            }).create()
            .show();
    }

    public interface Callback {
        void onActionPerformed();
    }
}
