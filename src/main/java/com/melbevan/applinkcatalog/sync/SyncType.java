/*
 * Lists the selectable sync versions, each with a version string, a title string resource and an
 * image resource; SyncManager persists each one by its position in this declaration order.
 */
package com.melbevan.applinkcatalog.sync;

import com.melbevan.applinkcatalog.R;

public enum SyncType
{
	V1("1", R.string.sync_v1, R.drawable.sync_v1),
	V1_1("1.1", R.string.sync_v1_1, R.drawable.sync_v1_1),
	V3("3", R.string.sync_v3, R.drawable.sync_v3);
	
	private int imageResId;
	private int titleResId;
	private String value;	
	
	SyncType(String value, int titleResId, int imageResId) {
		this.imageResId = imageResId;
		this.titleResId = titleResId;
		this.value = value;
	}
	
	public int getTitle() {
		return titleResId;
	}

	public int getImageResId() {
		return imageResId;
	}

	public String getValue() {
		return value;
	}	
}
