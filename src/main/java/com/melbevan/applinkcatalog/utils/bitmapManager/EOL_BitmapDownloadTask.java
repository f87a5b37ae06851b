/*
 * Subclass that adds no state or behaviour, inheriting equals and toString unchanged.
 */
package com.melbevan.applinkcatalog.utils.bitmapManager;

import android.os.Handler;

public class EOL_BitmapDownloadTask extends BitmapDownloadTask {

	
	public EOL_BitmapDownloadTask(String fileName, Handler handler) {
		super(fileName, handler);
	}
	
	

}
