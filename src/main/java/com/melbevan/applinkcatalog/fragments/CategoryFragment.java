/*
 * Builds a category screen: a ListView of categories, with an optional rotating banner of featured
 * apps as the list header and an optional secondary banner image as the footer. onCreateView reads
 * the orientation and builds the banner switcher from featApps when present. It also inflates the
 * footer and list, then calls configureView, which relies on all of those fields already being
 * set. In portrait each row is one category, and tapping a row opens ResultsActivity for it; in
 * landscape categories are grouped two per row. onPause and onResume stop and restart the banner's
 * image transitions.
 */
package com.melbevan.applinkcatalog.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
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

import com.melbevan.applinkcatalog.FordCatalogApplication;
import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.AppInfoActivity;
import com.melbevan.applinkcatalog.activities.ResultsActivity;
import com.melbevan.applinkcatalog.adapters.CategoryListAdapter;
import com.melbevan.applinkcatalog.adapters.CategoryListLandscapeAdapter;
import com.melbevan.applinkcatalog.uicomponents.CyclicImageSwitcher;
import com.melbevan.applinkcatalog.uicomponents.ImageSwitcherInterface;
import com.melbevan.applinkcatalog.utils.EventLogManager;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.utils.bitmapManager.BitmapType;
import com.melbevan.applinkcatalog.webservice.bean.AppBean;
import com.melbevan.applinkcatalog.webservice.bean.CategoriesBean;
import com.melbevan.applinkcatalog.webservice.bean.CategoryBean;
import com.melbevan.applinkcatalog.webservice.bean.CategoryCoupleElementBean;
import com.melbevan.applinkcatalog.webservice.bean.CategoryElementBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppBean;
import com.melbevan.applinkcatalog.webservice.bean.FeaturedAppsBean;
import com.melbevan.applinkcatalog.webservice.bean.SecondaryBannerBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CategoryFragment extends Fragment
{
	private RelativeLayout switcherContainerLandscape;
	private LinearLayout switcherContainerPortrait;
	private RelativeLayout footerContainer;
	private ImageView catFooter;
	private EventLogManager eventLogManager;
	private Resources res;

	/**
	 * Points into whichever container matches the orientation; it is only assigned, and only used,
	 * when switcherPresent is true.
	 */
	private ImageSwitcherInterface switcher;

	/**
	 * Only the two-argument constructor sets mainCat and featApps; with the no-arg constructor
	 * both stay null, so no banner, footer or adapter is set up.
	 */
	private CategoriesBean mainCat;
	private FeaturedAppsBean featApps;
	private ListView list;

	/**
	 * Both flags are computed in onCreateView before configureView reads them.
	 */
	private boolean isPortrait;
	private boolean switcherPresent;

	public CategoryFragment()
	{
		super();
	}

	public CategoryFragment(CategoriesBean mainCat, FeaturedAppsBean featApps)
	{
		this.mainCat = mainCat;
		this.featApps = featApps;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Precondition: res, list, catFooter, footerContainer and the matching switcher container must
	 * already be set by onCreateView.
	 */
	private void configureView()
	{
		int deviceWidth = res.getDisplayMetrics().widthPixels;

		if (isPortrait)
		{
			if (switcherPresent)
			{
				// Banner height: half the screen width plus the header height
				LinearLayout.LayoutParams paramCyclicImageSwitcher = (LinearLayout.LayoutParams) ((CyclicImageSwitcher) switcher)
						.getLayoutParams();
				// For example, a 1080 px wide screen with a 168 px header_height gives 540 + 168 -
				// 4 = 704 px.
				paramCyclicImageSwitcher.height = (deviceWidth / 2) + getResources().getDimensionPixelSize(R.dimen.header_height) - 4;
				((CyclicImageSwitcher) switcher).setLayoutParams(paramCyclicImageSwitcher);
			}
		}
		if (mainCat != null)
		{
			// Footer
			final SecondaryBannerBean banner = mainCat.getSecondaryBanner();

			if (banner != null)
			{
				// A null or empty image name skips the whole footer, including its click listener.
				if (banner.getImage() != null && !banner.getImage().equals(""))
				{
					// setting footer image
					String url = Tools.composeBitmapUrl(banner.getImage(), getActivity(), BitmapType.SECONDARY_BANNER);

					// If loading fails, a phone or tablet placeholder is shown, depending on the
					// device type.
					Picasso.with(getActivity().getApplicationContext()).load(url).error(Tools.isSmartphone(getActivity()) ? R.drawable.phone_ph : R.drawable.tablet_ph).into(catFooter);
					catFooter.setOnClickListener(new View.OnClickListener()
					{

						public void onClick(View v)
						{
							// The link type is matched case-insensitively; an unknown type, or
							// "URL" with a null value, does nothing.
							if (banner != null && banner.getLinkType() != null)
							{
								if (banner.getLinkType().equalsIgnoreCase("URL") && banner.getLinkValue() != null)
									Tools.openURLInBrowser(getActivity(), banner.getLinkValue());
								else if (banner.getLinkType().equalsIgnoreCase("CAT"))
								{
									Intent categoriesActivity = new Intent(getActivity(), ResultsActivity.class);
									categoriesActivity.putExtra("ListType", "APP");
									categoriesActivity.putExtra("idCat", banner.getLinkValue());
									// The label is the fixed text "Category", because the banner
									// carries no category name.
									categoriesActivity.putExtra("catName", "Category");
									categoriesActivity.putExtra("level", ((AbstractActivity) getActivity()).getLevel());
									((AbstractActivity) CategoryFragment.this.getActivity()).customStartActivity(categoriesActivity);
								}
								else if (banner.getLinkType().equalsIgnoreCase("APP"))
								{
									Intent appInfoActivity = new Intent(getActivity(), AppInfoActivity.class);
									AppBean app = new AppBean();
									// Only the id is set; the rest of the bean is left for
									// AppInfoActivity to fill.
									app.setIdApp(banner.getLinkValue());
									appInfoActivity.putExtra("appBean", app);
									((AbstractActivity) CategoryFragment.this.getActivity()).customStartActivity(appInfoActivity);
								}
							}
						}
					});
					// The footer and header are added before setAdapter, which older ListView
					// versions require.
					list.addFooterView(footerContainer);
				}
			}
		}
		if (isPortrait)
		{
			if (switcherPresent)
				list.addHeaderView(switcherContainerPortrait);

			if (mainCat != null)
			{

				ArrayList<CategoryElementBean> elements = new ArrayList<CategoryElementBean>();

				for (CategoryBean cat : mainCat.getCategories())
					elements.add(new CategoryElementBean(cat.getName(), Tools.composeBitmapUrl(cat.getIcon(), getActivity(), BitmapType.CAT_ICON), cat.getIdCat()));

				list.setAdapter(new CategoryListAdapter(elements, getActivity()));

				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						try
						{

							Intent appActivity = new Intent(getActivity(), ResultsActivity.class);
							appActivity.putExtra("ListType", "APP");
							// Positions count the header row, so with a banner the first category
							// is at position 1 and maps to index 0. Taps on the header or footer
							// give an index outside the list; the exception is caught and logged
							// below.
							appActivity.putExtra("idCat", mainCat.getCategories().get(switcherPresent ? position - 1 : position).getIdCat());
							appActivity.putExtra("catName", (mainCat.getCategories().get(switcherPresent ? position - 1 : position)).getName());
							appActivity.putExtra("level", ((AbstractActivity) getActivity()).getLevel());
							((AbstractActivity) CategoryFragment.this.getActivity()).customStartActivity(appActivity);
						}
						catch (Exception e)
						{
							Tools.traceE("Listener error", e);
						}
					}
				});
			}
		}
		else
		{
			if (switcherPresent)
				list.addHeaderView(switcherContainerLandscape);

			ArrayList<CategoryCoupleElementBean> elements = new ArrayList<CategoryCoupleElementBean>();

			if (mainCat != null)
			{
				List<CategoryBean> categories = mainCat.getCategories();

				// Rounds up to cover an odd count: 5 categories give 3 rows, (0,1), (2,3) and
				// (4,null).
				for (int i = 0; i < (categories.size() + 1) / 2; i++)
				{
					int currIndex = i * 2;

					CategoryElementBean left = new CategoryElementBean(categories.get(currIndex).getName(), Tools.composeBitmapUrl(categories.get(currIndex).getIcon(), getActivity(), BitmapType.CAT_ICON), categories.get(currIndex)
							.getIdCat());
					CategoryElementBean right = null;
					// Moves to the right-hand slot; on the last row of an odd count it stays null.
					if (++currIndex < categories.size())
						right = new CategoryElementBean(categories.get(currIndex).getName(), Tools.composeBitmapUrl(categories.get(currIndex).getIcon(), getActivity(), BitmapType.CAT_ICON), categories.get(currIndex).getIdCat());

					elements.add(new CategoryCoupleElementBean(left, right));
				}

				list.setAdapter(new CategoryListLandscapeAdapter(elements, getActivity()));

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_category_list, container, false);

		isPortrait = Tools.isPortrait(getActivity());
		res = getResources();
		// A non-null but empty featured list still counts as present.
		switcherPresent = (featApps != null && featApps.getList() != null);
		eventLogManager = ((FordCatalogApplication) getActivity().getApplication()).getEventLogManager();

		if (switcherPresent)
		{
			List<FeaturedAppBean> apps = featApps.getList();

			if (isPortrait)
			{
				// Inflated without a parent so it can be added to the list as a header view later.
				switcherContainerPortrait = (LinearLayout) inflater.inflate(R.layout.component_cyclic_image_switcher, null, false);
				switcher = (ImageSwitcherInterface) switcherContainerPortrait.findViewById(R.id.catCyclicImageSwitcher);
			}
			else
			{
				switcherContainerLandscape = (RelativeLayout) inflater.inflate(R.layout.component_image_switcher, null, false);
				switcher = (ImageSwitcherInterface) switcherContainerLandscape.findViewById(R.id.imageSwitcher);
			}

			// The log manager is set on the switcher before its images are.
			switcher.setEventLogManager(eventLogManager);
			switcher.setImages(apps);
		}

		footerContainer = (RelativeLayout) inflater.inflate(R.layout.component_cat_footer, null, false);
		catFooter = (ImageView) footerContainer.findViewById(R.id.catFooter);

		list = (ListView) view.findViewById(R.id.catList);
		// On any action other than ACTION_DOWN, parents are allowed to intercept touches again.
		// Returning false lets the ListView handle every event as usual.
		list.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{

				try
				{
					if (event.getAction() != MotionEvent.ACTION_DOWN)
						v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				catch (Exception e)
				{
					Tools.traceE("[Result Activity] Error", e);
				}

				return false;
			}
		});

		// Must run last, after the flags, switcher, footer and list fields are set.
		configureView();

		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops and restarts the banner cycling to match the fragment's visibility.
		if (switcherPresent)
			switcher.stopTransition();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (switcherPresent)
			switcher.startTransition();
	}
}
