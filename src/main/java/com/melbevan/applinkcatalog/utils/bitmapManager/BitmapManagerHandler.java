package com.melbevan.applinkcatalog.utils.bitmapManager;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches on msg.what to the two callbacks below. Subclasses override only the callbacks they
 * need.
 */
public abstract class BitmapManagerHandler extends Handler {
	private static final boolean DEBUG = false;
	public static final int BITMAP_READY = 1;
	public static final int BITMAP_DOWNLOAD_ERROR = -1;
	
	@Override
    public void handleMessage(Message msg) {
		switch (msg.what) {
			case BITMAP_DOWNLOAD_ERROR:
				onBitmapDownloadError(msg);
				break;
			case BITMAP_READY:
				onBitmapReady(msg);
				break;
			// Any other what code is ignored.
			default:
				break;
		}
	}

	/**
	 * Called when the bitmap has been loaded.
	 * Does nothing unless overridden.
	 * @param bitmapReadyMessage
	 */
	public void onBitmapReady(Message bitmapReadyMessage) {}
	
	/**
	 * Called when the bitmap download failed.
	 * Does nothing unless overridden.
	 * @param errorMessage
	 */
	public void onBitmapDownloadError(Message errorMessage) {}
}
