/*
 * Shows a dialog listing market items in a ListView, passing item clicks to the given callback;
 * one lazily created shared instance serves all callers.
 */
package com.melbevan.applinkcatalog.uicomponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.adapters.MarketDialogAdapter;
import com.melbevan.applinkcatalog.webservice.bean.MarketItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class MarketDialogFactory {

	/** instance. */
	private static MarketDialogFactory instance;

	/**
	 * Get istance.
	 *
	 * @return MarketDialogFactory the current instance.
	 */
	public static MarketDialogFactory getInstance() {
		// Created on the first call and returned unchanged after.
		if (instance == null)
			instance = new MarketDialogFactory();
		return instance;
	}

	private MarketDialogFactory() {
	}

	public void showDialog(WeakReference<Activity> wrActivity, List<MarketItem> items, MarketDialogAdapter.ItemClickable callback) {

		// The activity behind the weak reference must still exist, since each get() here and below
		// dereferences it; the list is inflated with the application context while the dialog uses
		// the activity.
		ListView lv = (ListView)LayoutInflater.from(wrActivity.get().getApplicationContext()).inflate(R.layout.component__market_dialog, null);
		MarketDialogAdapter adapter = new MarketDialogAdapter(items, callback);
		lv.setAdapter(adapter);

		ContextThemeWrapper themedContext;
		// Holo light dialog theme without action bar from API 11 on, the plain light theme without
		// title below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(wrActivity.get(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(wrActivity.get(), android.R.style.Theme_Light_NoTitleBar);
		}

		AlertDialog ad = new AlertDialog.Builder(themedContext).setView(lv).create();
		ad.show();
	}

}
