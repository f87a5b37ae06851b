package com.melbevan.applinkcatalog.uicomponents;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies one padded, fit-centered ImageView per screenshot to a ViewPager and loads each image
 * through Picasso from a URL composed from the list entry. The list is owned here and replaced
 * wholesale by updateDataset, which together with POSITION_NONE makes the pager rebuild every
 * page. An optional listener reports the clicked page's index and composed URL.
 */
public class ScreenshotsViewerAdapter extends PagerAdapter {
    /**
     * Filled only by copying in updateDataset, so later changes to a caller's list do not reach
     * the pager.
     */
    private List<String> screenshotList = new ArrayList<>();
    private ItemClickListener itemClickListener;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context ctx = container.getContext();
        ImageView iv = new ImageView(ctx);
        container.addView(iv);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding  = ctx.getResources().getDimensionPixelSize(R.dimen.screenshot_padding);
        iv.setPadding(padding, padding, padding, padding);

        // url and position are final so each page's click handler reports its own values.
        final String url = Tools.composeBitmapUrl(screenshotList.get(position), ctx, BitmapType.SCREENSHOT);
        Picasso.with(container.getContext()).load(url).into(iv);

        // The listener is read when a page is built, so setting it later affects only pages built
        // afterwards.
        if(itemClickListener!=null){
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClicked(v, position, url);
                }
            });
        }

        // The view itself is the page key, which isViewFromObject compares by identity and
        // destroyItem removes.
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Every page is built again after a change, so none keeps an image of the old list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return screenshotList == null ? 0 : screenshotList.size();
    }

    public void updateDataset(List<String> newDataset){
        this.screenshotList.clear();
        // A null list makes addAll throw after the old entries have already been cleared.
        this.screenshotList.addAll(newDataset);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener{
        void onItemClicked(View v, int index, String imageUrl);
    }
}
