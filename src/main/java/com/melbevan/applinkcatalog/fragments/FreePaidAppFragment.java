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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.AppInfoActivity;
import com.melbevan.applinkcatalog.adapters.AppListAdapter;
import com.melbevan.applinkcatalog.atask.UpdateAppListTask;
import com.melbevan.applinkcatalog.utils.ChecksumAlertDialogHelper;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.Vars;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.AppElementBean;
import com.melbevan.applinkcatalog.webservice.bean.RequestMoreAppsBean;

import interfaces.LoadMoreInterface;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The Class FreePaidAppFragment.
 */
@SuppressLint("ValidFragment")
public class FreePaidAppFragment extends Fragment {

	/** The List of Apps. */
	private ListView list;

	/** The show more. */
	private ImageView showMore;
	
	/** The show more text. */
	private TextView showMoreTxt;
	
	/** The elements. */
	private ArrayList<AppElementBean> elements;

	/** The apps objects taken from web services. */
	private LinkedList<AppBean> apps;
	
	/** The idCat. */
	private String idCat;

	/** The freeOrPaid. */
	private String freeOrPaid;

	/** The has more items. */
	private boolean hasMoreItems;

	/** The adapter. */
	private AppListAdapter adapter;

	/** The footer container. */
	private RelativeLayout footerContainer;

	/** The event log manager. */
	private EventLogManager eventLogManager;

	/** The offset. */
	private int offset;

	/**
	 * Instantiates a new free/paid app fragment.
	 */
	public FreePaidAppFragment() {
		// Empty constructor
	}

	/**
	 * Instantiates a new free/paid app fragment.
	 * 
	 * @param apps
	 *            the apps
	 * @param hasMoreItems
	 *            the has more items
	 * @param freeOrPaid
	 *            the free or paid
	 * @param idCat
	 *            the category id
	 */
	public FreePaidAppFragment(LinkedList<AppBean> apps, boolean hasMoreItems, String freeOrPaid, String idCat) {
		// Start the paging offset at the number of apps already shown. apps must not be null.
		this.hasMoreItems = hasMoreItems;
		this.apps = apps;
		this.freeOrPaid = freeOrPaid;
		this.idCat = idCat;
		this.offset = apps.size();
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
		// onStop passes null.
		if (outState != null) {
			outState.putSerializable("apps", apps);
			outState.putBoolean("hasMoreItems", hasMoreItems);
			outState.putString("freeOrPaid", freeOrPaid);
			outState.putString("idCat", idCat);
			outState.putInt("offset", offset);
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

	/**
	 * Configure the content view with elements that must be populated dynamically.
	 */
	private void configureView() {

		eventLogManager = ((FordCatalogApplication) getActivity().getApplication()).getEventLogManager();

		// Set fonts for show more
		if (hasMoreItems) {
			// showMoreTxt exists only when hasMoreItems is true, because it is inflated under the
			// same check.
			showMoreTxt.setTypeface(FontFactory.getSemiboldFont(getActivity()));
		}

		// Create the bean for the List adapter
		elements = new ArrayList<AppElementBean>();
		for (AppBean appBean : apps) {
			elements.add(	new AppElementBean(appBean.getIdApp(),appBean.getName(),
					appBean.getPublisher(),appBean.getMarkets(),
					Tools.composeBitmapUrl(appBean.getIcon(), getActivity(), BitmapType.APP_LIST_ICON),
					appBean.getRate(),appBean.getPriceType()));
		}

		// The footer is added before setAdapter, which older ListView versions require. It takes
		// the position after the last app row.
		if (hasMoreItems) {
			list.addFooterView(footerContainer);
		}

		adapter = new AppListAdapter(eventLogManager, elements,getActivity());

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/* (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// There is no header here, so a position maps straight to an index in apps. The
				// footer position and anything beyond apps.size() are ignored.
				if (position < apps.size()) {
					// Only a NullPointerException is swallowed, and then the click does nothing.
					// Other exceptions propagate.
					try {
						Intent appInfoActivity = new Intent(getActivity(), AppInfoActivity.class);
						final AppBean selectedApp = apps.get(position);
						eventLogManager.logViewApp(selectedApp.getIdApp());
						// The bean travels as an intent extra, so AppBean must be Serializable or
						// Parcelable.
						appInfoActivity.putExtra("appBean", selectedApp);
						appInfoActivity.putExtra("level", ((AbstractActivity) getActivity()).getLevel());
						((AbstractActivity) getActivity()).customStartActivity(appInfoActivity);
					}
					catch (NullPointerException e) {
						// Ignored
					}
				}
			}
		});
		
		if (hasMoreItems) {
			showMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// freeOrPaid is passed as the list type for the request. offset is read at
					// click time, so incOffset moves the next request forward.
					new UpdateAppListTask(FreePaidAppFragment.this, getActivity(), footerContainer, adapter, apps, idCat, freeOrPaid, offset, list, new LoadMoreInterface() {
						/**
						 * This Listener will be triggered when More Apps loading is completed
						 * 
						 */
						@Override
						public void onLoadMoreLoaded(RequestMoreAppsBean app) { 
							// A checksum mismatch in the loaded page shows the checksum dialog.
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
		// Phones advance by 12 and tablets by 24. For example, on a phone an offset of 12 becomes
		// 24.
		this.offset += Integer.parseInt(Tools.isTablet(getActivity()) ? Vars.MAX_RESULTS_TABLET : Vars.MAX_RESULTS_PHONE);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_app_list, container, false);

		// Retrieve layout objects
		list = (ListView) mainView.findViewById(R.id.appList);
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

		        try {
		            // For every event except ACTION_DOWN, the parent is allowed to intercept
		            // touches again. Returning false keeps normal ListView handling.
		            if (event.getAction() != MotionEvent.ACTION_DOWN) {
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		            } 
		        } catch (Exception e) {
		        	Tools.traceE("[Result Activity] Error", e);
		        }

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

		// Populate view
		configureView();

		return mainView;
	}
	
}
