/*
 * Pairs an image URL with the Handler that gets its result; equals matches two tasks only when
 * both the URL and the handler are equal.
 */
package com.melbevan.applinkcatalog.utils.bitmapManager;

import android.os.Handler;

public class BitmapDownloadTask {
	
	String imageUrl;
	Handler handler;
	
	
	public BitmapDownloadTask(String fileName, Handler handler) {
		super();
		this.imageUrl = fileName;
		this.handler = handler;
	}

	@Override
	public String toString() {
		return "ImageManagerTask [fileName=" + imageUrl + ", handler=" + handler
				+ "]";
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		// Gives false whenever this task's URL or handler is null, even when compared with itself.
		if (imageUrl!=null && handler!=null && o instanceof BitmapDownloadTask) {
			BitmapDownloadTask bdt = (BitmapDownloadTask)o;
			if (imageUrl.equals(bdt.imageUrl) && handler.equals(bdt.handler)) {
				ret = true;
			}
		}
		return ret;
	}
}
