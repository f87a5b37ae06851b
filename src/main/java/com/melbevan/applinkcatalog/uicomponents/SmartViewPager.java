package com.melbevan.applinkcatalog.uicomponents;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of CyclicImageSwitcher. A plain ViewPager already keeps a parent list from taking a
 * horizontal swipe once it starts dragging.
 */
public class SmartViewPager extends ViewPager {

    public SmartViewPager(Context context) {
        super(context);
    }

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
