/*
 * Shows a horizontally paged set of screenshots with a title and a dot indicator bound to the same
 * pager. Construction inflates the layout and wires the pager, adapter and indicator together.
 * setScreenshotList then loads only the first screenshot through Picasso and, when autolayout is
 * on, uses its aspect ratio to size the pager. Only after that does it hand the whole list to the
 * adapter. The autolayout flag comes from XML attributes, so the code-only constructor keeps it at
 * true.
 */
package com.melbevan.applinkcatalog.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class ScreenshotsViewer extends LinearLayout  {
    protected ViewPager screenshots;
    protected CirclePageIndicator indicator;
    protected TextView title;
    /**
     * Picasso holds its targets weakly, so this field keeps the first-screenshot target alive
     * until its callback fires; each call of setScreenshotList replaces it.
     */
    private Target firstScreenshotTarget;
    protected ScreenshotsViewerAdapter adapter;
    /**
     * When false, the pager keeps the size given by the layout and this view's visibility is left
     * unchanged.
     */
    boolean autolayout = true;

    public ScreenshotsViewer(Context context) {
        super(context);
        init(context);
    }
    public ScreenshotsViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        evaluateParams(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ScreenshotsViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        evaluateParams(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScreenshotsViewer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        evaluateParams(context, attrs);
        init(context);
    }

    private void evaluateParams(Context context, AttributeSet attrs){
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScreenshotsViewer, 0, 0);
        try{
            // Reads the first attribute of the ScreenshotsViewer styleable, and an absent
            // attribute gives true; recycle sits in finally so the array is returned even if
            // reading fails.
            autolayout = ta.getBoolean(0, true);
        }finally {
            ta.recycle();
        }
    }

    private void init(Context context) {
        // Attaching the inflated children to this view lets the findViewById calls below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.component__screenshots, this, true);
        setOrientation(LinearLayout.VERTICAL);

        title = (TextView)findViewById(R.id.sv_title);
        title.setTypeface(FontFactory.getSemiboldFont(context));

        screenshots = (ViewPager)findViewById(R.id.sv_screenshots);
        adapter = new ScreenshotsViewerAdapter();
        screenshots.setAdapter(adapter);

        indicator = (CirclePageIndicator)findViewById(R.id.sv_indicator);
        // CirclePageIndicator rejects a pager without an adapter, so the adapter must be set
        // before this call.
        indicator.setViewPager(screenshots);
    }

    /**
     * The parameter shadows the pager field: inside the target, screenshots means this list, while
     * updateContainerDimensions still works on the pager.
     */
    public void setScreenshotList(final List<String> screenshots){
        // A null or empty list does nothing, leaving the current pages and size as they were.
        boolean shouldExecute = (screenshots!=null && !screenshots.isEmpty());

        if(shouldExecute){
            String screenshotFirstItemUrl = Tools.composeBitmapUrl(screenshots.get(0), getContext(), BitmapType.SCREENSHOT);
            Tools.trace(" ### "+screenshotFirstItemUrl);

            firstScreenshotTarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }

                @Override
                public void onBitmapFailed(Drawable errorDrawable){
                    // On failure only a trace is written and the adapter never receives the new
                    // list, so the old pages stay.
                    Tools.trace(" ### Errore");
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    int padding  = getResources().getDimensionPixelSize(R.dimen.screenshot_padding);
                    int displayWidth = getResources().getDisplayMetrics().widthPixels;
                    int imageHeight = bitmap.getHeight();
                    int imageWidth = bitmap.getWidth();
                    // Worked example: padding 16 px, display 1080 px and a 720x1280 bitmap give
                    // rate 1.7778, width 1048 and height 1863, so the container becomes 1080 by
                    // 1895.
                    float rate = (imageHeight*1.0f)/imageWidth;
                    int width = displayWidth-padding*2;
                    int height = (int)(width*rate);

                    if(autolayout)
                        updateContainerDimensions(displayWidth, height+padding*2);

                    // The list reaches the adapter only here, after the first image has arrived
                    // and the size is set.
                    adapter.updateDataset(screenshots);
                    // A relayout lets the indicator draw dots for the new page count.
                    indicator.requestLayout();
                }
            };

            Picasso.with(getContext())
                    .load(screenshotFirstItemUrl)
                    .into(firstScreenshotTarget);



        }
    }

    public void setItemClickListener(ScreenshotsViewerAdapter.ItemClickListener clickListener){
        adapter.setItemClickListener(clickListener);
    }

    private void updateContainerDimensions(int width, int height) {
        // Replacing the params outright drops any weight or margin the pager had from its layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        screenshots.setLayoutParams(lp);
        // This matters when the layout starts the view hidden, since it becomes visible only once
        // sized.
        setVisibility(VISIBLE);
    }
}
