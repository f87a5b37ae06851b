package com.melbevan.applinkcatalog.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.AppInfoActivity;
import com.melbevan.applinkcatalog.atask.UpdateTabletAppListTask;
import com.melbevan.applinkcatalog.uicomponents.ImageSwitcher;
import com.melbevan.applinkcatalog.utils.ChecksumAlertDialogHelper;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.AppElementBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppsBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestMoreAppsBean;
import com.squareup.picasso.Picasso;

import interfaces.LoadMoreInterface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class FeaturedAppFragmentTablet.
 */
@SuppressLint("ValidFragment")
public class FeaturedAppFragmentTablet extends Fragment {

	/** The elements. */
	private ArrayList<AppElementBean> elements;

	/** The row. */
	private LinearLayout row;

	/** The showmore text. */
	private TextView showMoreTxt;

	/** The showmore container. */
	private RelativeLayout showmoreContainer;

	/** The switcher container landscape. */
	private RelativeLayout switcherContainerLandscape;

	/** The featured apps object. */
	private FeaturedAppsBean featApps;

	/** The apps objects taken from web services. */
	private LinkedList<AppBean> apps;

	/** The category id. */
	private String idCat;

	/** The switcher object. */
	private ImageSwitcher switcher;

	/** The has more items. */
	private boolean hasMoreItems;

	/** The is switcher present. */
	private boolean isSwitcherPresent;

	/** The event log manager. */
	private EventLogManager eventLogManager;

	/** The is portrait. */
	private boolean isPortrait;

	/** The offset. */
	private int offset;

	/** The items per line. */
	private int itemsPerLine;

	/**
	 * Instantiates a new featured app fragment.
	 */
	public FeaturedAppFragmentTablet() {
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
	public FeaturedAppFragmentTablet(LinkedList<AppBean> apps, FeaturedAppsBean featApps, boolean hasMoreItems, String idCat) {
		// Start the paging offset at the number of apps already shown. apps must not be null.
		this.hasMoreItems = hasMoreItems;
		this.apps = apps;
		this.featApps = featApps;
		this.idCat = idCat;
		// The switcher is off for this constructor, and the switcher block in configureView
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

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("apps", apps);
		outState.putSerializable("featApps", featApps);
		outState.putBoolean("hasMoreItems", hasMoreItems);
		outState.putString("idCat", idCat);
		outState.putInt("offset", offset);
	}


	/**
	 * Configure the content view with elements that must be populated dynamically. 
	 * (eg. the number of images for the top apps switcher of the featured category is not fixed)
	 * 
	 * @param inflater the inflater
	 * @param view the view
	 */
	private void configureView(final LayoutInflater inflater, View view) {

		// Must be assigned before the switcher and the AppClickListener instances below use it.
		eventLogManager = ((FordCatalogApplication) getActivity().getApplication()).getEventLogManager();

		final Typeface fontSemibold = FontFactory.getSemiboldFont(getActivity());

		final LinearLayout container = (LinearLayout) view.findViewById(R.id.tableContainer);

		// The show-more container is part of the inflated layout. It is shown only when more items
		// exist and is hidden (GONE) otherwise.
		showmoreContainer = (RelativeLayout) view.findViewById(R.id.showmore_container);
		showMoreTxt = (TextView) showmoreContainer.findViewById(R.id.showMoreTxt);
		showMoreTxt.setTypeface(fontSemibold);
		if (hasMoreItems) {
			showmoreContainer.setVisibility(View.VISIBLE);
			showmoreContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task gets itemsPerLine and the same container, so loaded apps are
					// added as rows with the same column count. It reads offset at click time.
					new UpdateTabletAppListTask(FeaturedAppFragmentTablet.this,
							getActivity(), showmoreContainer, idCat, "featured", offset, itemsPerLine,
							inflater, container, 0, new LoadMoreInterface() {

						/**
						 * This Listener will be triggered when More Apps loading is completed
						 */
						@Override
						public void onLoadMoreLoaded(RequestMoreAppsBean app) {
							// A checksum mismatch in the loaded page shows the checksum dialog.
							boolean isChecksumValid = ((FordCatalogApplication)(getActivity().getApplication())).checkNewChecksum(app.getChecksum());
							if (!isChecksumValid) {
								ChecksumAlertDialogHelper.showDialog(getActivity(), null);
							}
						}
					}, fontSemibold).execute();
				}
			});
		}
		else {
			showmoreContainer.setVisibility(View.GONE);
		}

		// Create the bean for the List adapter
		elements = new ArrayList<AppElementBean>();
		for (AppBean appBean : apps) {
			elements.add(	new AppElementBean(appBean.getIdApp(),appBean.getName(),
					appBean.getPublisher(),appBean.getMarkets(),
					Tools.composeBitmapUrl(appBean.getIcon(), getActivity(), BitmapType.APP_LIST_ICON),
					appBean.getRate(),appBean.getPriceType()));
		}

		// Setting the container layout params
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(containerParam);

		// Creating the Layout that contains the ImageSwitcher
		if (isSwitcherPresent) {

			List<FeaturedAppBean> featuredApps = featApps.getList();
			// Populate ImageSwitcher
			switcherContainerLandscape = (RelativeLayout) inflater.inflate(R.layout.component_image_switcher, null, false);
			switcher = (ImageSwitcher) switcherContainerLandscape.findViewById(R.id.imageSwitcher);
			switcherContainerLandscape.setBackgroundColor(getResources().getColor(R.color.cat_feat_bg));
			switcher.setEventLogManager(eventLogManager);
			switcher.setImages(featuredApps);

			container.addView(switcherContainerLandscape);
		}

		// Creating the rows that contain the app buttons
		row = null;

		// itemsPerLine must already be set (non-zero) by onCreateView, or this divides by zero.
		// Worked example: 1280 px in landscape with 4 columns gives 320 px per item; 800 px in
		// portrait with 2 columns gives 400 px.
		int wDim = getResources().getDisplayMetrics().widthPixels/itemsPerLine;
		for (int i = 0; i < elements.size(); i++) {

			// A new row starts every itemsPerLine items. With 4 columns, items 0 to 3 fill the
			// first row and item 4 opens the next one. The last row may be partly filled.
			int position = i%itemsPerLine;
			if (position == 0) {
				row = new LinearLayout(getActivity());
				LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.home_button1_2_height));
				row.setLayoutParams(rowParam);
				container.addView(row);
			}

			AppElementBean app = elements.get(i);
			RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.component_app_item, null, false);

			ImageView imgTmp = (ImageView) item.findViewById(R.id.appIcon);
			
			// The icon loads asynchronously. If loading fails, the tablet_ph drawable is shown
			// instead.
			Picasso.with(getActivity().getApplicationContext())
				.load(app.getIcon())
				.error(R.drawable.tablet_ph)
				.into(imgTmp);
			

			TextView title = (TextView) item.findViewById(R.id.appTitle);
			title.setText(app.getTitle());
			title.setTypeface(fontSemibold);

			TextView subtitle = (TextView) item.findViewById(R.id.appSubtitle);
			subtitle.setText(app.getSubtitle());
			subtitle.setTypeface(fontSemibold);

			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(wDim, LinearLayout.LayoutParams.WRAP_CONTENT);
			item.setLayoutParams(itemParams);

			// Index i is valid in the apps field because elements was built from it in the same
			// order.
			item.setOnClickListener(new AppClickListener(apps.get(i)));

			// Removing line separator on right side of last element
			if (position == itemsPerLine - 1) {
				// The last column of each row has no right-hand separator.
				item.findViewById(R.id.separatorRight).setVisibility(View.GONE);
			}

			// row is never null here, because i = 0 always creates the first row.
			row.addView(item);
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

		View mainView = inflater.inflate(R.layout.fragment_app_list_land, container, false);

		// Orientation decides the column count (2 in portrait, 4 in landscape). It must be set
		// before configureView, which divides by it.
		this.isPortrait = Tools.isPortrait(getActivity());

		// The number of items per line depends on the orientation
		if (isPortrait) {
			itemsPerLine = 2;
		}
		else {
			itemsPerLine = 4;
		}

		// Populate views
		configureView(inflater, mainView);

		return mainView;
	}


	/**
	 * Click listener that opens the info page of an app.
	 */
	class AppClickListener implements View.OnClickListener {

		/** The app. */
		AppBean app;

		/**
		 * Instantiates a new app click listener.
		 * 
		 * @param app the app
		 */
		public AppClickListener(AppBean app) {
			// Holds the bean captured when the grid was built. Each item gets its own listener.
			this.app = app;
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override 
		public void onClick(View v) {

			// Uses the outer fragment's eventLogManager, which configureView assigns.
			eventLogManager.logViewApp(app.getIdApp());

			Intent appInfoActivity = new Intent(getActivity(), AppInfoActivity.class);
			appInfoActivity.putExtra("appBean", app);
			appInfoActivity.putExtra("level", ((AbstractActivity) getActivity()).getLevel());
			((AbstractActivity) getActivity()).customStartActivity(appInfoActivity);
		}
	}
}
