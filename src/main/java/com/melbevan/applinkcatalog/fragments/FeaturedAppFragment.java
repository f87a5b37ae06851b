package com.melbevan.applinkcatalog.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.AppInfoActivity;
import com.melbevan.applinkcatalog.adapters.AppListAdapter;
import com.melbevan.applinkcatalog.atask.UpdateAppListTask;
import com.melbevan.applinkcatalog.uicomponents.CyclicImageSwitcher;
import com.melbevan.applinkcatalog.uicomponents.ImageSwitcherInterface;
import com.melbevan.applinkcatalog.utils.ChecksumAlertDialogHelper;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.AppElementBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppsBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestMoreAppsBean;

import interfaces.LoadMoreInterface;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The Class FeaturedAppFragment.
 */
@SuppressLint("ValidFragment")
public class FeaturedAppFragment extends Fragment {

	/** The list. */
	private ListView list;

	/** The featured apps object. */
	private FeaturedAppsBean featApps;
	
	/** The show more. */
	private ImageView showMore;
	
	/** The show more text. */
	private TextView showMoreTxt;
	
	/** The footer container. */
	private RelativeLayout footerContainer;

	/** The apps objects taken from web services. */
	private LinkedList<AppBean> apps;
	
	/** The category id. */
	private String idCat;

	/** The switcher container. */
	private LinearLayout switcherContainer;

	/** The switcher object. */
	private ImageSwitcherInterface switcher;

	/** The has more items. */
	private boolean hasMoreItems;

	/** The is switcher present. */
	private boolean isSwitcherPresent;

	/** The adapter. */
	private AppListAdapter adapter;

	/** The event log manager. */
	private EventLogManager eventLogManager;

	/** The offset. */
	private int offset;

	/**
	 * Instantiates a new featured app fragment.
	 */
	public FeaturedAppFragment() {
		// Empty constructor
	}

	/**
	 * Instantiates a new featured app fragment.
	 * 
	 * @param apps
	 *            the apps
	 * @param featApps
	 *            the featured apps
	 * @param hasMoreItems
	 *            the has more items
	 * @param idCat
	 *            the id cat
	 */
	public FeaturedAppFragment(LinkedList<AppBean> apps, FeaturedAppsBean featApps, boolean hasMoreItems, String idCat) {
		// Start the paging offset at the number of apps already shown, so the first "show more"
		// request continues after them. apps must not be null, because size() is called on it.
		this.hasMoreItems = hasMoreItems;
		this.apps = apps;
		this.featApps = featApps;
		this.idCat = idCat;
		// This constructor leaves the switcher off, and every switcher branch in this class
		// depends on this flag.
		this.isSwitcherPresent = false;
		this.offset = apps.size();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system recreates this fragment through the empty constructor; its apps come back
		// from the saved state.
		if (savedInstanceState != null) {
			apps = (LinkedList<AppBean>) savedInstanceState.getSerializable("apps");
			featApps = (FeaturedAppsBean) savedInstanceState.getSerializable("featApps");
			hasMoreItems = savedInstanceState.getBoolean("hasMoreItems");
			idCat = savedInstanceState.getString("idCat");
			offset = savedInstanceState.getInt("offset");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onStop passes null.
		if (outState != null) {
			outState.putSerializable("apps", apps);
			outState.putSerializable("featApps", featApps);
			outState.putBoolean("hasMoreItems", hasMoreItems);
			outState.putString("idCat", idCat);
			outState.putInt("offset", offset);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Configure the content view with elements that must be populated dynamically. 
	 * (eg. the number of images for the top apps switcher of the featured category is not fixed)
	 */
	private void configureView() {
		// Width in raw pixels, used to size the switcher as roughly a 2:1 banner.
		final int deviceWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		if (hasMoreItems) {
			showMoreTxt.setTypeface(FontFactory.getSemiboldFont(getActivity()));
		}

		if (isSwitcherPresent) {

			// Populate Cyclic ImageSwitcher
			LinearLayout.LayoutParams paramCyclicImageSwitcher = (LinearLayout.LayoutParams) ((CyclicImageSwitcher)switcher).getLayoutParams();
			// Worked example: on a 1080 px wide screen the switcher is 1074 px wide and 536 px
			// high (1080 / 2 - 4, integer division).
			paramCyclicImageSwitcher.width = deviceWidth - 6;
			paramCyclicImageSwitcher.height = deviceWidth / 2 - 4;
			paramCyclicImageSwitcher.bottomMargin = 4;
			paramCyclicImageSwitcher.leftMargin = 4;
			((CyclicImageSwitcher)switcher).setLayoutParams(paramCyclicImageSwitcher);

			// The header is added before setAdapter below, which older ListView versions require.
			// It shifts every list position by one.
			list.addHeaderView(switcherContainer);
		}

		// Create the bean for the List adapter
		ArrayList<AppElementBean> elements = new ArrayList<AppElementBean>();							
		// One element per app, in the same order as apps, so a list position can be mapped back to
		// an index in apps.
		for (AppBean appBean : apps) {

			elements.add(	new AppElementBean(appBean.getIdApp(),appBean.getName(),
					appBean.getPublisher(),appBean.getMarkets(),
					Tools.composeBitmapUrl(appBean.getIcon(), getActivity(), BitmapType.APP_LIST_ICON),
					appBean.getRate(),appBean.getPriceType()));
		}

		if (hasMoreItems) {
			// The footer is also added before setAdapter. It occupies the position after the last
			// app row.
			list.addFooterView(footerContainer);
		}

		// Kept in a field because the click listener and the load-more task use it later.
		eventLogManager = ((FordCatalogApplication) getActivity().getApplication()).getEventLogManager();
		
		adapter = new AppListAdapter(eventLogManager, elements, getActivity());

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/* (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception raised while opening the app page is logged and not rethrown, so a
				// bad click cannot crash the list.
				try {
					// Positions at or beyond apps.size(), such as the footer row, are ignored.
					if (position < apps.size()) {
						// The following check is to work properly for click event also in case of the ImageSwitcher is present
						final AppBean app = apps.get(isSwitcherPresent ? position - 1 : position);
						eventLogManager.logViewApp(app.getIdApp());
						Intent appInfoActivity = new Intent(getActivity(), AppInfoActivity.class);
						// The bean travels as an intent extra, so AppBean must be Serializable or
						// Parcelable.
						appInfoActivity.putExtra("appBean", app);
						// Both casts require the host activity to be an AbstractActivity. A
						// ClassCastException here is caught by the handler below.
						appInfoActivity.putExtra("level", ((AbstractActivity) getActivity()).getLevel());
						((AbstractActivity) getActivity()).customStartActivity(appInfoActivity);
					}
				}
				catch (Exception err) {
					Tools.traceE("Listener error", err);
				}
			}
		});

		if (hasMoreItems) {
			showMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// offset is read when the button is clicked, so each incOffset call moves the
					// next request forward. The task also receives the shared apps list, the
					// adapter and the footer.
					new UpdateAppListTask(FeaturedAppFragment.this, getActivity(), footerContainer, adapter, apps, idCat, "Featured", offset, list, new LoadMoreInterface() {
						/**
						 * This Listener will be triggered when More Apps loading is completed
						 * 
						 */
						@Override
						public void onLoadMoreLoaded(RequestMoreAppsBean app) { 
							// The checksum returned with the new page is compared by the
							// application. On a mismatch the user sees the checksum dialog.
							boolean isChecksumValid = ((FordCatalogApplication)(getActivity().getApplication())).checkNewChecksum(app.getChecksum());
							if (!isChecksumValid) {
								ChecksumAlertDialogHelper.showDialog(getActivity(), null);
							}
						}
					}).execute();
				}
			});
		}

	}


	/**
	 * Offset of requested apps is incremented because a new request will fetch a new set of apps.
	 */
	public void incOffset() {
		// Phones advance by 12 and tablets by 24. For example, on a tablet an offset of 12 becomes
		// 36.
		this.offset += Integer.parseInt(Tools.isTablet(getActivity()) ? Vars.MAX_RESULTS_TABLET : Vars.MAX_RESULTS_PHONE);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_app_list, container, false);
		// Switcher views are inflated only when the flag is set. Every later use of switcher is
		// guarded by the same flag, because otherwise it is null.
		if (isSwitcherPresent) {
			switcherContainer = (LinearLayout) inflater.inflate(R.layout.component_cyclic_image_switcher, null, false);
			switcher = (ImageSwitcherInterface) switcherContainer.findViewById(R.id.catCyclicImageSwitcher);
			switcherContainer.setBackgroundColor(getResources().getColor(R.color.cat_feat_bg));
			switcher.setEventLogManager(eventLogManager);
			switcher.setImages(featApps.getList());
		}
		// Retrieve layout objects
		list = (ListView) mainView.findViewById(R.id.appList);
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

		        try {
		            // For every event except ACTION_DOWN, the parent is allowed to intercept
		            // touches again.
		            if (event.getAction() != MotionEvent.ACTION_DOWN) {
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		            } 
		        } catch (Exception e) {
		        	Tools.traceE("[Result Activity] Error", e);
		        }

		        // Returning false leaves the ListView to handle scrolling and clicks as usual.
		        return false;
			}
		});

		// These footer views must exist before configureView runs, which uses them under the same
		// hasMoreItems check.
		if (hasMoreItems) {
			footerContainer = (RelativeLayout) inflater.inflate(R.layout.component_showmore, null, false);
			showMore = (ImageView) footerContainer.findViewById(R.id.showMore);
			showMoreTxt = (TextView) footerContainer.findViewById(R.id.showMoreTxt);
		}

		/**
		 * Populate view with apps
		 */
		configureView();

		return mainView;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Stopping here pairs with startTransition in onResume, so the images only cycle while the
		// fragment is resumed.
		if (isSwitcherPresent) {
			switcher.stopTransition();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
        super.onResume();

		if (isSwitcherPresent) {
			switcher.startTransition();
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		// A non-null adapter means configureView has already run for this fragment.
		if (adapter != null) {
			   onSaveInstanceState(null);
		}
		super.onStop();
		
	}
}
