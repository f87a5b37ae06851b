/*
 * Binds a list of category beans to rows inflated from the category row layout, one bean per
 * position, with the position itself as the item id. getView reuses a recycled row when it gets
 * one, then loads the icon URL into it with Picasso and sets the name in the medium font.
 */
package com.melbevan.applinkcatalog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.webservice.bean.CategoryElementBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per category: icon and name. The list's item click listener opens the category.
 */
public class CategoryListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: getCount and getView read it on every call, so its size
     * bounds the positions the list asks for.
     */
    private ArrayList<CategoryElementBean> elements;
    private Context context;

    public CategoryListAdapter(ArrayList<CategoryElementBean> elements, Context context) {
        this.elements = elements;
        this.context = context;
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
            // The parent is passed so the row gets layout params from it, but attachToRoot is
            // false because the ListView attaches rows itself.
            view = LayoutInflater.from(context).inflate(R.layout.component_cat_row, parent, false);
        }
        CategoryElementBean cat = elements.get(position);

        // If the icon download fails, the phone placeholder drawable is shown in its place.
        Picasso.with(context).load(cat.getIconUrl()).error(R.drawable.phone_ph).into((ImageView) view.findViewById(R.id.catIcon));

        TextView name = (TextView) view.findViewById(R.id.catName);
        name.setText(cat.getName());
        name.setTypeface(FontFactory.getMediumFont(context));

        return view;
    }
}
