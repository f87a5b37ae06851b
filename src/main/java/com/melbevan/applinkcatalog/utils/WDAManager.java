/*
 * Keeps one shared WDAMain in a static field and wraps every use of it. startWDAMain creates and
 * starts it with the app_id string and the Wi-Fi MAC address. appendOrderIDtoURL and LogThread
 * start it if it is absent, then poll WDAMain.isReady up to five times, one second apart,
 * restarting a failed instance between waits. If it never becomes ready, the URL comes back
 * unchanged or the event is dropped. wdaDetectedLog stores a flag per id so each id is logged as
 * detected once, and stopWDAMain clears the field so the next call builds a new instance.
 */
package com.melbevan.applinkcatalog.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.WDA.WDAMain;
import com.melbevan.applinkcatalog.R;

public class WDAManager {

	private static WDAMain wdamain = null;
	
	private static final int ATTEMP_TIME 		= 1000;//millisec
	private static final int ATTEMPS 					= 5;
	
	/**
	 * Synchronized so two threads that both see null cannot each create an instance. Returns true
	 * only when this call created one; it also returns false when an instance already exists, and
	 * callers just log that.
	 */
	public static synchronized boolean startWDAMain(Context ctx) {
		if (WDAManager.wdamain == null) {
			final String appID = ctx.getString(R.string.app_id);
			Tools.traceI("APPID  -  " + appID);
			
			WDAManager.wdamain = new WDAMain(appID, "Google", false,
					ctx,
					Boolean.FALSE);
			
			if (WDAManager.wdamain != null) {
				WDAManager.wdamain.setMacAddress(
						Tools.getWifiMacAddress(ctx),
						false);
				WDAManager.wdamain.start();
				
				return true;
			}
		}
		return false;
	}
	
	public static String appendOrderIDtoURL(String urlToAppend, Context ctx) {

		if (WDAManager.wdamain == null) {
			if (! startWDAMain(ctx)) {
				Tools.traceW("Warning on StartWdaMain method");
			}
		}

		int attemps=ATTEMPS;
		// Stops when ready, when the field is null, or after five sleeps; if it becomes ready
		// after the second sleep, for example, the loop exits with attemps at 3.
		while (attemps > 0 && WDAManager.wdamain!=null && !WDAMain.isReady()) {
			try {
				Thread.sleep(ATTEMP_TIME);
			} catch (InterruptedException e) {
				Tools.traceE("Interrupted Exception", e);
			}
			attemps--;
			if (WDAManager.wdamain!=null && WDAManager.wdamain.hasFailed()) {
				Tools.traceW("WDAMain is failed!");
				WDAManager.wdamain.RestartWDA();
			}
		}
		if (WDAManager.wdamain != null && WDAMain.isReady()) {
			urlToAppend = WDAManager.wdamain.appendOrderIDtoURL(urlToAppend);
		}
		return urlToAppend;
	}
	
	public static void wdaLog(Context ctx, WDAMain.EventType tipo, String titolo, String testo) {
		LogThread thread = new LogThread(ctx, tipo, titolo, testo);
		thread.start();
	}

	/**
	 * The flag is written right after the event thread is started, not after the event is sent, so
	 * an event that gets dropped is not retried for that id.
	 */
	public static void wdaDetectedLog(Context ctx,String idApp) {
		final String MY_PREFERENCES = "FordAppCatalogDetected";
		SharedPreferences prefs = ctx.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		boolean detected = prefs.getBoolean(idApp, false);
		if (!detected) {
			wdaLog(ctx, WDAMain.EventType.Custom, Vars.LogTitle.DETECTED, idApp);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(idApp, true);
			editor.commit();
		}
	}
	public static void stopWDAMain() {
		if (WDAManager.wdamain != null) {
			WDAManager.wdamain.stop();
			WDAManager.wdamain = null;
		}
	}
	
	static class LogThread extends Thread {
		private WDAMain.EventType type;
		private Context context;
		private String title, message;
		
		public LogThread(Context ctx, WDAMain.EventType tipo, String titolo, String testo) {
			type = tipo;
			context = ctx;
			title = titolo;
			message = testo;
		}
		
		@Override
		public void run() {
			if (WDAManager.wdamain == null) {
				if (! startWDAMain(context)) {
					Tools.traceW("Warning on StartWdaMain method");
				}
			}
			int attemps=ATTEMPS;
			// Unlike appendOrderIDtoURL, this keeps waiting while the field is null and calls
			// startWDAMain again after each sleep.
			while (attemps > 0 && !WDAMain.isReady()) {
				try {
					Thread.sleep(ATTEMP_TIME);
				} catch (InterruptedException e) {
					Tools.traceE("Interrupted Exception", e);
				}
				attemps--;
				if (WDAManager.wdamain == null) {
					if (! startWDAMain(context)) {
						Tools.traceW("Warning on StartWdaMain method");
					}
				} else if (WDAManager.wdamain.hasFailed()) {
					// A failed instance is restarted between waits, as in appendOrderIDtoURL.
					Tools.traceW("WDAMain is failed!");
					WDAManager.wdamain.RestartWDA();
				}
			}
			// If the instance is still not ready after five attempts, the event is dropped without
			// a trace; only a null instance is logged.
			if (WDAManager.wdamain != null) {
				if (WDAMain.isReady()) {
					
					WDAManager.wdamain.logEvent(type, title, message, 0.0);
					Tools.trace(" >>> LOG: " + type + " - " + title + " - " + message);
				}
			} else {
				Tools.traceI("-----> WDAMAIN null!");
			}
		}
	}
	
}
