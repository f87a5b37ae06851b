/*
 * Lists image kinds, each holding a dimension resource id for its size, or -1 when none is set;
 * callers must test for -1 before resolving it.
 */
package com.melbevan.applinkcatalog.utils.bitmapManager;

import com.melbevan.applinkcatalog.R;

public enum BitmapType {
	HOME_ICON (R.dimen.home_app_icon)
	, HOME_FEAT_CAT (-1)
	, FEATUREDAPP (-1)
	, CAT_ICON (R.dimen.list_icon_size)
	, SECONDARY_BANNER (R.dimen.secondary_banner)
	, APP_LIST_ICON (R.dimen.app_icon_size)
	, DEATILS_APP_ICON (R.dimen.app_icon_size)
	, SCREENSHOT (-1)
	, VOICE_COMMAND (-1)
	;
	
	private int resID;
	
	private BitmapType(int resID) {
		this.resID = resID;
	}
	
	public int getDimResourceID() {
		return resID;
	}
}
