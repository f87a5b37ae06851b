/*
 * Supplies ViewPager pages, each a new ImageView stretched to fill its bounds (FIT_XY), into which
 * Picasso loads the URL at that position. instantiateItem adds the view to the container and
 * returns that same view as the page key. That is why isViewFromObject compares by identity and
 * destroyItem removes the object it is given. Tapping a page passes its position to the
 * TapListener.
 */
package com.melbevan.applinkcatalog.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbevan.applinkcatalog.uicomponents.TapListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per image URL, loaded by Picasso. A tap on a page reports its position.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> urls;
    private TapListener listener;

    public ImagePagerAdapter(Context context, ArrayList<String> urls, TapListener listener) {
        this.context = context;
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(iv);
        Picasso.with(context).load(urls.get(position)).into(iv);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the page is created and stays tied to that page
                // view for its life.
                listener.onTap(position);
            }
        });

        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key returned by instantiateItem is the view itself, so identity is the whole test.
        return view == o;
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
