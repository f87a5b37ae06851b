/*
 * Supplies a ViewPager with one image page per screenshot path, each loaded by Picasso from the
 * composed URL and, when a listener is given, reporting clicks with its position and URL. Each
 * page object is the ImageView itself, which is why isViewFromObject compares by identity and
 * destroyItem removes the object directly.
 */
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

import java.util.List;

public class ScreenshotVPAdapter extends PagerAdapter {

    private List<String> ssList;
    /**
     * Fraction of the pager width each page takes, returned for every position; 0.5 shows two
     * pages side by side.
     */
    private float widthPerc;
    private ItemClickListener itemClickListener;

    public ScreenshotVPAdapter(List<String> screenshotList, float widthPerc, ItemClickListener itemClickListener) {
        this.ssList = screenshotList;
        this.widthPerc = widthPerc;
		this.itemClickListener = itemClickListener;
    }

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		final Context ctx = container.getContext();
        ImageView iv = new ImageView(ctx);
        // The view joins the container before the image is requested, and is returned as the
        // page's key object.
        container.addView(iv);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		final int padding = ctx.getResources().getDimensionPixelSize(R.dimen.padding_6dp);
		iv.setPadding(padding, padding, padding, padding);

		final String url = Tools.composeBitmapUrl(ssList.get(position), ctx, BitmapType.SCREENSHOT);
		Picasso.with(container.getContext()).load(url).into(iv);

		if (itemClickListener != null) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the composed URL, not the raw path from the list.
					itemClickListener.onItemClicked(v, position, url);
				}
			});
		}

		return iv;
	}

	@Override
	public float getPageWidth(int position) {
		return widthPerc;
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return ssList == null ? 0 : ssList.size();
    }

	public interface ItemClickListener {
		void onItemClicked(View v, int itemPosition, String resourcePath);
	}

}
