/*
 * Shows a category's free or paid apps as a tablet grid. onCreateView picks the column count from
 * the orientation, then configureView turns each AppBean into an AppElementBean and inflates one
 * item per element into equal-width rows inside the table container. Tapping an item logs the view
 * and opens AppInfoActivity with that app. When more apps exist, the show-more container starts an
 * UpdateTabletAppListTask with the current offset, column count and container, and its callback
 * checks the returned checksum. The app list, flags, category and offset are carried across
 * recreation in the saved-state bundle.
 */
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
import com.melbevan.applinkcatalog.utils.ChecksumAlertDialogHelper;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.AppElementBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestMoreAppsBean;
import com.squareup.picasso.Picasso;

import interfaces.LoadMoreInterface;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Lint's ValidFragment check is suppressed for the argument constructor below; values set there
 * are only kept across recreation through onSaveInstanceState and onCreate.
 */
@SuppressLint("ValidFragment")
public class FreePaidAppFragmentTablet extends Fragment {

	/**
	 * Columns per row: 2 in portrait, 4 in landscape, set in onCreateView before configureView
	 * divides by it.
	 */
	private int itemsPerLine;
	private ArrayList<AppElementBean> elements;
	private boolean isPortrait;
	private boolean hasMoreItems;
	private LinkedList<AppBean> apps;
	private TextView showMoreTxt;
	private RelativeLayout showmoreContainer;
	/**
	 * Row that configureView is currently filling; a new one replaces it at every multiple of
	 * itemsPerLine.
	 */
	private LinearLayout row;
	private String freeOrPaid;
	private String idCat;
	/**
	 * Starting index for the next load-more request; incOffset raises it by one page size.
	 */
	private int offset;
	private EventLogManager eventLogManager;

	public FreePaidAppFragmentTablet() {

	}

	class AppClickListener implements View.OnClickListener {

		/**
		 * Holds the full AppBean of one grid item rather than its AppElementBean, so the detail
		 * screen gets the whole bean.
		 */
		AppBean app;

		public AppClickListener(AppBean app) {
			this.app = app;
		}

		@Override
		public void onClick(View v) {

			eventLogManager.logViewApp(app.getIdApp());
			Intent i = new Intent(getActivity(), AppInfoActivity.class);
			i.putExtra("appBean", app);
			// Passes on the host's current level; the casts require the host to extend
			// AbstractActivity.
			i.putExtra("level",
					((AbstractActivity) getActivity()).getLevel());
			((AbstractActivity) getActivity()).customStartActivity(i);

		}

	}

	public FreePaidAppFragmentTablet(LinkedList<AppBean> apps,
			boolean hasMoreItems, String freeOrPaid, String idCat) {
		this.hasMoreItems = hasMoreItems;
		this.apps = apps;
		this.freeOrPaid = freeOrPaid;
		this.idCat = idCat;
		// Starts at the number of apps already shown, e.g. 20 initial apps make the first
		// load-more request start at 20.
		offset = apps.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system recreates this fragment through the empty constructor; its apps come back
		// from the saved state.
		if (savedInstanceState != null) {
			apps = (LinkedList<AppBean>) savedInstanceState.getSerializable("apps");
			hasMoreItems = savedInstanceState.getBoolean("hasMoreItems");
			freeOrPaid = savedInstanceState.getString("freeOrPaid");
			idCat = savedInstanceState.getString("idCat");
			offset = savedInstanceState.getInt("offset");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The LinkedList is stored as a Serializable, and each AppBean goes into the bundle with
		// it.
		outState.putSerializable("apps", apps);
		outState.putBoolean("hasMoreItems", hasMoreItems);
		outState.putString("freeOrPaid", freeOrPaid);
		outState.putString("idCat", idCat);
		outState.putInt("offset", offset);
	}

	private void configureView(LayoutInflater inflater, final View view) {

		// AppClickListener reads this on each tap, so it must be set before any item can be
		// clicked.
		eventLogManager = ((FordCatalogApplication) getActivity()
				.getApplication()).getEventLogManager();

		Typeface fontSemibold = FontFactory.getSemiboldFont(getActivity());

		float scale = this.getResources().getDisplayMetrics().density;
		// Two density-independent pixels in real pixels, e.g. density 2.0 gives 4 px; only the
		// load-more task uses it.
		int padding_2dp = (int) (2 * scale);
		final LinearLayout container = (LinearLayout) view
				.findViewById(R.id.tableContainer);

		showmoreContainer = (RelativeLayout) view
				.findViewById(R.id.showmore_container);
		showMoreTxt = (TextView) showmoreContainer
				.findViewById(R.id.showMoreTxt);
		showMoreTxt.setTypeface(fontSemibold);
		if (hasMoreItems) {
			showmoreContainer.setVisibility(View.VISIBLE);
			showmoreContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// offset is read when the tap happens, so each tap requests from the current
					// offset; the task gets the container, inflater and column count to build the
					// new items itself.
					new UpdateTabletAppListTask(FreePaidAppFragmentTablet.this,
							getActivity(),
							showmoreContainer, idCat, freeOrPaid, offset,
							itemsPerLine, inflater, container,
							padding_2dp, new LoadMoreInterface() {

								@Override
								public void onLoadMoreLoaded(
										RequestMoreAppsBean app) {
									boolean isChecksumValid = ((FordCatalogApplication) getActivity()
											.getApplication())
											.checkNewChecksum(app.getChecksum());

									// Only a failed check has an effect here: it shows the
									// checksum alert dialog.
									if (!isChecksumValid) {
										ChecksumAlertDialogHelper
												.showDialog(getActivity(), null);
									}// END CHECKSUM VALIDATION
								}
							}, fontSemibold).execute();
				}
			});

		} else {
			showmoreContainer.setVisibility(View.GONE);
		}

		elements = new ArrayList<AppElementBean>();

		// ASSIGN VALUES TO SHOWABLE LIST
		for (AppBean a : apps) {
			// The icon URL is composed for the APP_LIST_ICON type; elements keeps the order of
			// apps, which the click listener relies on by index.
			elements.add(new AppElementBean(a.getIdApp(), a.getName(), a
					.getPublisher(), a.getMarkets(), Tools.composeBitmapUrl(
							a.getIcon(), getActivity(),
					BitmapType.APP_LIST_ICON), a.getRate(), a.getPriceType()));

		}
		// CALCULATE ROWS NEEDED FOR ELEMENTS

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		row = null;
		// Each item gets an equal share of the screen width, for example 1200 px / 4 = 300 px.
		// itemsPerLine starts at 0, so this division needs onCreateView to set it first.
		int wDim = getResources().getDisplayMetrics().widthPixels
				/ itemsPerLine;

		for (int i = 0; i < elements.size(); i++) {

			// Column within the current row; e.g. with 4 columns, item 5 gets position 1 in the
			// second row.
			int position = i % itemsPerLine;
			if (position == 0) {
				// CREATE NEW ROW
				row = new LinearLayout(getActivity());
				LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, getResources()
								.getDimensionPixelSize(R.dimen.home_button1_2_height));
				row.setLayoutParams(row_params);
				container.addView(row);
			}

			AppElementBean app = elements.get(i);

			// INFLATE BUTTON LAYOUT FROM XML

			RelativeLayout item = (RelativeLayout) inflater.inflate(
					R.layout.component_app_item, null, false);

			// INFLATE COMPONENTS AND SET VALUES
			ImageView imgTmp = (ImageView) item.findViewById(R.id.appIcon);

			// Picasso loads the icon asynchronously; a failed load shows the tablet placeholder.
			Picasso.with(getActivity().getApplicationContext())
					.load(app.getIcon()).error(R.drawable.tablet_ph)
					.into(imgTmp);

			TextView title = (TextView) item.findViewById(R.id.appTitle);
			title.setText(app.getTitle());
			title.setTypeface(fontSemibold);

			TextView subtitle = (TextView) item.findViewById(R.id.appSubtitle);
			subtitle.setText(app.getSubtitle());
			subtitle.setTypeface(fontSemibold);

			LinearLayout.LayoutParams itemLayout = new LinearLayout.LayoutParams(
					wDim, LinearLayout.LayoutParams.WRAP_CONTENT);

			item.setLayoutParams(itemLayout);
			// apps.get(i) matches elements.get(i) because both lists were filled in the same
			// order.
			item.setOnClickListener(new AppClickListener(apps.get(i)));

			// The last column hides its right separator, e.g. position 3 in landscape or 1 in
			// portrait.
			if (position == itemsPerLine - 1)
				item.findViewById(R.id.separatorRight).setVisibility(View.GONE);

			row.addView(item);

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_list_land, container,
				false);
		// Orientation is read each time the view is created, so after a rotation the grid is
		// rebuilt with the new column count.
		isPortrait = Tools.isPortrait(getActivity());
		if (isPortrait) {
			itemsPerLine = 2;
		} else {
			itemsPerLine = 4;
		}

		configureView(inflater, view);
		return view;

	}

	public void incOffset() {
		// Adds one page size chosen by device type; the constant is a string and is parsed, so a
		// non-numeric value throws NumberFormatException.
		offset += Integer.parseInt(Tools.isTablet(getActivity()) ? Vars.MAX_RESULTS_TABLET : Vars.MAX_RESULTS_PHONE);

	}

}
