/*
 * Lists MarketItem names in rows from the market row layout, taking the inflater and font from the
 * parent's context instead of holding a context. Each bind attaches a click listener to the whole
 * row that passes that row's item to the ItemClickable given at construction. The adapter keeps no
 * selection of its own, and the item id is simply the position.
 */
package com.melbevan.applinkcatalog.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.webservice.bean.MarketItem;

import java.util.List;

/**
 * One row per market: its name. A tap hands the market to the callback.
 */
public class MarketDialogAdapter extends BaseAdapter {

    private List<MarketItem> items;
    private ItemClickable callback;

    public MarketDialogAdapter(List<MarketItem> items, ItemClickable callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component__market_row, parent, false);
        }
        final MarketItem item = items.get(position);

        TextView name = (TextView) view.findViewById(R.id.marketName);
        name.setText(item.getName());
        name.setTypeface(FontFactory.getMediumFont(parent.getContext()));
        // Set on the row view itself rather than through the list's item click listener, and
        // replaced on every bind, so a reused row reports the item it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(item);
            }
        });

        return view;
    }

    /**
     * Receives the MarketItem of the tapped row, the same object held in the list.
     */
    public interface ItemClickable {
        void onItemClick(MarketItem item);
    }
}
