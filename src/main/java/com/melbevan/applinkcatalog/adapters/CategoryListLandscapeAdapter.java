/*
 * Lays out category couples two cells per row from the landscape row layout, one couple per
 * position. getView fills the left and right cells through configureCell. configureCell hides a
 * cell whose category is null; otherwise it loads the icon (tablet placeholder on failure), sets
 * the name in the medium font and attaches a click listener. A click builds a ResultsActivity
 * intent with list type "APP", the category id and name, and the level read from the hosting
 * activity. It then hands the intent to that activity's customStartActivity, so the cast to
 * AbstractActivity happens only at click time.
 */
package com.melbevan.applinkcatalog.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.ResultsActivity;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.webservice.bean.CategoryCoupleElementBean;
import com.melbevan.applinkcatalog.webservice.bean.CategoryElementBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Two categories a row; the right cell of the last row may be empty. The list has no item click
 * listener in landscape, so each cell opens its own category. The context must be an
 * AbstractActivity.
 */
public class CategoryListLandscapeAdapter extends BaseAdapter {

    private ArrayList<CategoryCoupleElementBean> elements;
    private Context context;

    public CategoryListLandscapeAdapter(ArrayList<CategoryCoupleElementBean> elements, Context context) {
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
            // Inflated against the parent for its layout params, but not attached, since the list
            // attaches rows itself.
            view = LayoutInflater.from(context).inflate(R.layout.component_cat_row_land, parent, false);
        }
        CategoryCoupleElementBean couple = elements.get(position);

        configureCell(view.findViewById(R.id.leftCell), couple.getLeft());
        configureCell(view.findViewById(R.id.rightCell), couple.getRight());

        return view;
    }

    /**
     * INVISIBLE rather than GONE keeps the empty cell's space, so a lone left cell on the last row
     * keeps its place and size.
     */
    private void configureCell(View cell, final CategoryElementBean cat) {
        if (cat == null) {
            cell.setVisibility(View.INVISIBLE);
            return;
        }
        // Must be set back on each bind: a recycled row whose right cell was hidden for a short
        // couple would otherwise stay hidden.
        cell.setVisibility(View.VISIBLE);

        Picasso.with(context).load(cat.getIconUrl()).error(R.drawable.tablet_ph).into((ImageView) cell.findViewById(R.id.catIcon));

        TextView name = (TextView) cell.findViewById(R.id.catName);
        name.setText(cat.getName());
        name.setTypeface(FontFactory.getMediumFont(context));

        // A new listener replaces the old one on every bind, so a recycled cell opens the category
        // it now shows, captured through the final cat.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appActivity = new Intent(context, ResultsActivity.class);
                appActivity.putExtra("ListType", "APP");
                appActivity.putExtra("idCat", cat.getIdCat());
                appActivity.putExtra("catName", cat.getName());
                // The level is read when the cell is tapped, not when it is bound, so it reflects
                // the activity's level at that moment.
                appActivity.putExtra("level", ((AbstractActivity) context).getLevel());
                ((AbstractActivity) context).customStartActivity(appActivity);
            }
        });
    }
}
