/*
 * List adapter showing one row per SyncType, in enum order, with a title, an image and a select
 * button. A row's button is disabled only when a choice is saved and equals that row's type. The
 * other rows forward clicks to the registered OnSelectClickedListener.
 */
package com.melbevan.applinkcatalog.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.FontFactory;

public class SyncVersionChooserAdapter extends BaseAdapter {

    public interface OnSelectClickedListener {
        void onClick(SyncType syncType);
    }

    private final SyncType[] syncTypes = SyncType.values();
    private SyncManager syncManager;
    private OnSelectClickedListener listener;

    public SyncVersionChooserAdapter(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public int getCount() {
        return syncTypes.length;
    }

    @Override
    public Object getItem(int i) {
        return syncTypes[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        final SyncType syncType = syncTypes[i];
        SyncVersionChooserAdapterViewHolder holder;

        // Rows are recycled: a view is inflated and given a holder only when none is passed in;
        // otherwise the holder stored in its tag is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter__sync_item, viewGroup, false);
            holder = new SyncVersionChooserAdapterViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (SyncVersionChooserAdapterViewHolder) view.getTag();
        }

        // apply medium font
        holder.name.setTypeface(FontFactory.getMediumFont(context));
        holder.selectBtn.setTypeface(FontFactory.getMediumFont(context));

        // Gestisco l'immagine da usare
        holder.image.setImageResource(syncType.getImageResId());

        //Title
        holder.name.setText(syncType.getTitle());

        // Gestisco il tasto di selezione
        if (syncManager.isSyncVersionSelected() && syncManager.getSyncVersionSelected() == syncType) {
            holder.selectBtn.setEnabled(false);
        } else {
            holder.selectBtn.setEnabled(true);
            // The listener is set on each binding so that a recycled button sends this row's type,
            // not the type of the row it last showed.
            holder.selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performAction(syncType);
                }
            });
        }
        return view;
    }

    private void performAction(SyncType syncType) {
        if (this.listener != null) {
            this.listener.onClick(syncType);
        }
    }

    public void setOnSelectClickedListener(OnSelectClickedListener listener) {
        this.listener = listener;
    }
}
