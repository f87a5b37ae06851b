/*
 * Shows featured app images as a paged carousel under a title bar that carries a dot indicator,
 * and moves one page on every transition period. setImages builds the page URLs, installs the
 * adapter and starts the timer. A Timer thread triggers each step but posts the page change
 * through the handler, and the page-change listener writes the shown page back into currentPage,
 * so the timer carries on from wherever the user swiped. A tap on a page opens the detail screen
 * of the app shown.
 */
package com.melbevan.applinkcatalog.uicomponents;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.AppInfoActivity;
import com.melbevan.applinkcatalog.adapters.ImagePagerAdapter;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppBean;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CyclicImageSwitcher extends RelativeLayout implements ImageSwitcherInterface {

    /**
     * Each child view takes the next id from here, so the pager's BELOW rule can point at the bar
     * by id.
     */
    private int counterID = 1000;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private Context context;
    private EventLogManager eventLogManager;
    /**
     * Delay before the first step and gap between steps, in milliseconds; it is read only when
     * startTransition schedules the timer.
     */
    private int transition_period = 5000;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the view.
     */
    private final Handler handler = new Handler();
    private Timer timer;
    /**
     * Index the next timer step counts on from; the listener resets it to the shown page.
     */
    private int currentPage;
    private int totalPages;
    private boolean noSwitch;

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPage equal to the selected page, whether a swipe or a timer step caused
            // the change, so the next step moves one page on from it.
            viewPager.setCurrentItem(position);
            indicator.setCurrentItem(position);
            currentPage = viewPager.getCurrentItem();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public CyclicImageSwitcher(Context context) {
        super(context);
        this.context = context;
        configureView();
    }

    public CyclicImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        configureView();
    }

    public CyclicImageSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        configureView();
    }

    /**
     * Builds the layout once per constructor: the bar on top with the indicator vertically
     * centered at its right edge, and the pager filling the space below the bar.
     */
    private void configureView() {

        viewPager = new SmartViewPager(context);
        viewPager.setId(++counterID);

        RelativeLayout alphaBar = (RelativeLayout) View.inflate(context, R.layout.component_cis_topbar, null);
        alphaBar.setId(++counterID);
        TextView alphaBarTitle = (TextView) alphaBar.findViewById(R.id.title);
        alphaBarTitle.setTypeface(FontFactory.getMediumFont(context));

        RelativeLayout.LayoutParams paramsAlphaBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.cyclicImageSwitcher_alphabar_height));
        paramsAlphaBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        indicator = new CirclePageIndicator(context);
        indicator.setId(++counterID);
        int indicatorPadding = getResources().getDimensionPixelSize(R.dimen.circle_indicator_padding);
        indicator.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);
        RelativeLayout.LayoutParams paramsIndicator = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsIndicator.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsIndicator.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        alphaBar.addView(indicator, paramsIndicator);
        this.addView(alphaBar, paramsAlphaBar);

        RelativeLayout.LayoutParams paramsViewPager = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsViewPager.addRule(RelativeLayout.BELOW, alphaBar.getId());
        this.addView(viewPager, paramsViewPager);
    }

    @Override
    public void setEventLogManager(EventLogManager eventLogManager) {
        this.eventLogManager = eventLogManager;
    }

    @Override
    public void setImages(final List<FeaturedAppBean> apps) {
        // A null list hides the component and never starts the timer; an empty list gives zero
        // pages, and the timer then runs without moving.
        if (apps == null) {
            setVisibility(View.GONE);
        } else {

            ArrayList<String> imgs = new ArrayList<>();
            for (int i = 0; i < apps.size(); i++) {
                String featured = apps.get(i).getImage();
                imgs.add(Tools.composeBitmapUrl(featured, getContext(), BitmapType.FEATUREDAPP));
            }

            viewPager.setAdapter(new ImagePagerAdapter(context, imgs, new TapListener() {
                @Override
                public void onTap(int position) {
                    // Uses the pager's current item rather than the tapped position; pages are
                    // built in the order of apps, so page k is app k.
                    FeaturedAppBean app = apps.get(viewPager.getCurrentItem());

                    if (eventLogManager != null) {
                        eventLogManager.logViewApp(app.getIdApp());
                    }

                    AppBean appBean = new AppBean();
                    appBean.setIcon(app.getImage());
                    appBean.setIdApp(app.getIdApp());
                    appBean.setName(app.getName());

                    Intent appInfoActivity = new Intent(context, AppInfoActivity.class);
                    appInfoActivity.putExtra("appBean", appBean);
                    // Both casts require the view's context to be an AbstractActivity; any other
                    // context throws ClassCastException here.
                    appInfoActivity.putExtra("level", ((AbstractActivity) context).getLevel());

                    ((AbstractActivity) context).customStartActivity(appInfoActivity);

                }
            }));
            // The indicator is attached only after the adapter is set, so it can read the page
            // count from it.
            indicator.setViewPager(viewPager);

            totalPages = imgs.size();
            startTransition();

            viewPager.setOnPageChangeListener(listener);

        }
    }


    /**
     * Cancels any running timer first, so only one stepping timer exists; a period set since the
     * last start takes effect here.
     */
    public void startTransition() {
        if (timer != null) {
            stopTransition();
        }

        timer = new Timer();
        timer.schedule(new SwitchTask(), transition_period, transition_period);
    }

    public void stopTransition() {
        if (timer != null) {
            timer.cancel();
            // cancel stops the timer thread after any running task, purge drops cancelled tasks,
            // and clearing the field lets startTransition and stopTransition be called again in
            // any order.
            timer.purge();
            timer = null;
        }
    }

    class SwitchTask extends TimerTask {
        public void run() {
            // Page switching must happen on the UI thread
            handler.post(new Runnable() {
                public void run() {
                    if (!noSwitch && totalPages > 0) {
                        // Wraps round to the first page: with 3 pages and currentPage 2, the step
                        // goes to 3 % 3 = 0, and the listener then sets currentPage back to 0.
                        viewPager.setCurrentItem((++currentPage) % totalPages, true);
                    }

                }
            });
        }

    }

    public int getTransitionPeriod() {
        return transition_period;
    }

    /**
     * Takes effect at the next startTransition; a running timer keeps its old period.
     */
    public void setTransitionPeriod(int transition_period) {
        this.transition_period = transition_period;
    }


}
