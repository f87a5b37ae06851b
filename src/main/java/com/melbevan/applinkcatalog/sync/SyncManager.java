/*
 * Keeps the user's chosen sync type in private shared preferences and serves it from one
 * process-wide instance. The constructor loads the saved value once. setSyncVersionSelected
 * updates memory and storage together, and isSyncVersionSelected asks storage whether any choice
 * was ever saved.
 */
package com.melbevan.applinkcatalog.sync;

import android.content.Context;
import android.content.SharedPreferences;

public class SyncManager
{
	private static SyncManager instance;
	
	public static SyncManager getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new SyncManager(context);
		}
		
		return instance;
	}
	
	private Context context;
	private final String SYNC_PREFS = "SYNC_PREFS";
	private final String SYNC_VERSION_SELECTED_KEY = "SYNC_VERSION_SELECTED_KEY";
	private SyncType syncVersionSelected;
	
	private SyncManager(Context context)
	{
		this.context = context;
		
		SharedPreferences preferences = context.getSharedPreferences(SYNC_PREFS, Context.MODE_PRIVATE);		
		// -1 marks that no choice is saved; the stored value is the enum ordinal, so the order of
		// the SyncType constants must stay stable.
		int ord = preferences.getInt(SYNC_VERSION_SELECTED_KEY, -1);		
		syncVersionSelected = ord >= 0 ? SyncType.values()[ord] : null; 
	}
	
	public SyncType getSyncVersionSelected()
	{
		// With nothing saved this reports V1_1, so a caller that needs to know whether the user
		// actually chose must use isSyncVersionSelected.
		return syncVersionSelected == null ? SyncType.V1_1 : syncVersionSelected;
	}
	
	/**
	 * 
	 * @param syncVersionSelected the sync type to select
	 * @return true if the new sync type is set, otherwise false
	 */
	public boolean setSyncVersionSelected(SyncType syncVersionSelected)
	{
		if(this.syncVersionSelected != syncVersionSelected)
		{
			this.syncVersionSelected = syncVersionSelected;

			SharedPreferences preferences = context.getSharedPreferences(SYNC_PREFS, Context.MODE_PRIVATE);
			preferences.edit().putInt(SYNC_VERSION_SELECTED_KEY, syncVersionSelected.ordinal()).apply();
			
			return true;
		}
		
		return false;
	}
	
	public boolean isSyncVersionSelected()
	{
		SharedPreferences preferences = context.getSharedPreferences(SYNC_PREFS, Context.MODE_PRIVATE);
		return preferences.contains(SYNC_VERSION_SELECTED_KEY);
	}
}
