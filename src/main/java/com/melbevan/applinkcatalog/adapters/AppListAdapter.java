package com.melbevan.applinkcatalog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.webservice.bean.AppElementBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per app: icon, name, publisher, price and rating. Taps are handled by the list's own
 * item click listener, so the rows have no action of their own and the event log manager is not
 * needed here.
 */
public class AppListAdapter extends BaseAdapter {

    private ArrayList<AppElementBean> elements;
    private Context context;

    public AppListAdapter(EventLogManager eventLogManager, ArrayList<AppElementBean> elements, Context context) {
        this.elements = elements;
        this.context = context;
    }

    /**
     * Appends the next apps loaded by "show more".
     */
    public void add(ArrayList<AppElementBean> moreElements) {
        elements.addAll(moreElements);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.component_app_row, parent, false);
        }
        AppElementBean app = elements.get(position);

        Picasso.with(context).load(app.getIcon()).error(R.drawable.phone_ph).into((ImageView) view.findViewById(R.id.appIcon));

        TextView title = (TextView) view.findViewById(R.id.appTitle);
        title.setText(app.getTitle());
        title.setTypeface(FontFactory.getSemiboldFont(context));

        TextView subtitle = (TextView) view.findViewById(R.id.appSubtitle);
        subtitle.setText(app.getSubtitle());
        subtitle.setTypeface(FontFactory.getMediumFont(context));

        // A free app shows the free label, any other one its price as the service sends it.
        TextView price = (TextView) view.findViewById(R.id.appPrice);
        price.setText(Vars.PRICE_FREE.equalsIgnoreCase(app.getPrice()) ? Vars.PRICE_FREE : app.getPrice());
        price.setTypeface(FontFactory.getSemiboldFont(context));

        ((RatingBar) view.findViewById(R.id.appRating)).setRating(app.getRate());

        return view;
    }
}
