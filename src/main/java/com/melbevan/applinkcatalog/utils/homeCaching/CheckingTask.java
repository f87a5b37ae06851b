/*
 * TimerTask that, on each timer run, traces a message and builds a new LoadTask for the stored
 * context, calling execute with three null arguments, so each tick starts its own home check.
 */
package com.melbevan.applinkcatalog.utils.homeCaching;

import android.content.Context;

import com.melbevan.applinkcatalog.atask.LoadTask;
import com.melbevan.applinkcatalog.utils.Tools;

import java.util.TimerTask;

/**
 * Class that represent the checking of changes on home call
 *
 */
public class CheckingTask extends TimerTask {
	private Context ctx;
	
	public CheckingTask(Context ctx){
		this.ctx = ctx;
	}

	@Override
	public void run() {
		Tools.trace("---->>> Checking for home updates");
		LoadTask connection = new LoadTask(ctx);
		connection.execute(null,null,null);		
	}
}
