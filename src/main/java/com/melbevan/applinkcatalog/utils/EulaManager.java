/*
 * Tracks whether the user accepted the license terms and drives the dialogs that ask for it. A
 * single instance reads the accepted flag from shared preferences at creation and writes it back
 * on acceptance. showTermsDialog offers agree or view terms; the terms dialog shows eulaUrl in a
 * WebView and returns to the prompt on cancel. Each shown dialog replaces currDialog, and
 * setEulaUrl must be called before the terms are viewed, since the WebView loads whatever value is
 * held then.
 */
package com.melbevan.applinkcatalog.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melbevan.applinkcatalog.R;

public class EulaManager {
    private final String EULA_PREFS = "eula_prefs";
    private final String EULA_ACCEPTED = "eula_accepted";

    private static EulaManager instance;

    private Context ctx;
    private boolean isAccepted;
    private EulaListener listener;
    private AlertDialog currDialog;
    private String eulaUrl;

    /**
     * Created on the first call with that call's context; every later call reuses it, and later
     * contexts are ignored.
     */
    public static EulaManager getInstance(Context ctx){
        if(instance==null)
            instance = new EulaManager(ctx);

        return instance;
    }

    private EulaManager(Context ctx){
        this.ctx = ctx;
        // Read only here, so changes to the preference made outside setAccepted are not seen by
        // this instance.
        isAccepted = ctx.getSharedPreferences(EULA_PREFS, Context.MODE_PRIVATE).getBoolean(EULA_ACCEPTED, false);
    }

    public boolean isAccepted(){
        return isAccepted;
    }

    public void setAccepted(){
        // Repeat calls do nothing, so the listener hears of acceptance at most once per instance.
        if(!isAccepted){
            isAccepted = true;
            // apply writes in the background, while the in-memory flag is already true for
            // isAccepted.
            ctx.getSharedPreferences(EULA_PREFS, Context.MODE_PRIVATE).edit().putBoolean(EULA_ACCEPTED, true).apply();
            if(listener!=null)
                listener.onEulaAccepted();
        }
    }

    public void setListener(EulaListener listener){
        this.listener = listener;
    }

    public void setEulaUrl(String eulaUrl){
        this.eulaUrl = eulaUrl;
    }

    public void showTermsDialog(final Activity activity){
        currDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.eula_prompt_msg)
                .setNeutralButton(R.string.eula_agree_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAccepted();
                    }
                }).setPositiveButton(R.string.eula_view_terms_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showEulaDialog(activity);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Without a listener, cancelling the prompt closes the calling activity.
                        if(listener!=null)
                            listener.onCancel();
                        else
                            activity.finish();
                    }
                })
                .create();

        currDialog.show();
    }

    public void onPause(){
        // Only the last dialog shown is held; a button press closes its own dialog before the next
        // one opens, so this is the one on screen.
        if(currDialog!=null)
            currDialog.dismiss();
    }

    private void showEulaDialog(final Activity activity){
        // The layout is inflated with the stored context, while the dialog itself is built on the
        // activity passed in.
        View root = LayoutInflater.from(ctx).inflate(R.layout.dialog__webview, null);
        final View progress = root.findViewById(R.id.loading);
        final WebView webView = (WebView)root.findViewById(R.id.wv);

        Tools.trace(">> EULA: "+eulaUrl);


        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished (WebView view, String url){
                // The spinner stays until the page finishes loading, then the WebView takes its
                // place.
                progress.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(eulaUrl);

        currDialog = new AlertDialog.Builder(activity)
                .setView(root)
                .setNegativeButton(R.string.eula_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showTermsDialog(activity);
                    }
                })
                .setPositiveButton(R.string.eula_agree_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAccepted();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showTermsDialog(activity);
                    }
                }).create();
        currDialog.show();
    }

    public interface EulaListener{
        void onEulaAccepted();
        void onCancel();
    }
}
