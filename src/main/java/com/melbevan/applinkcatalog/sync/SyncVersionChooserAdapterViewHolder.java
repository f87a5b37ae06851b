/*
 * Holds the three child views of a sync row, so the adapter looks them up once per inflated view
 * instead of on every bind.
 */
package com.melbevan.applinkcatalog.sync;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;

public class SyncVersionChooserAdapterViewHolder {
    public final TextView name;
    public final TextView selectBtn;
    public final ImageView image;

    public SyncVersionChooserAdapterViewHolder(View v) {
        this.name = (TextView) v.findViewById(R.id.syncName);
        this.selectBtn = (TextView) v.findViewById(R.id.selectBtn);
        this.image = (ImageView) v.findViewById(R.id.syncImage);
    }
}
