/*
 * Callback a host activity implements to learn the newly saved sync type.
 */
package com.melbevan.applinkcatalog.sync;

public interface OnSyncVersionChangedListener {
    void onSyncVersionChanged(SyncType newSyncType);
}
