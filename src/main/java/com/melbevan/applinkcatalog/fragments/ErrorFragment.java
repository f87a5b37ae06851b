/*
 * Shows a generic error screen with a message taken from the fragment arguments. Either an image
 * or a bold title is shown, depending on USE_IMAGE_KEY. The close button finishes the host
 * activity. For the no-apps error type, an extra button appears that swaps the host HomeActivity's
 * content to the sync-version chooser.
 */
package com.melbevan.applinkcatalog.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.HomeActivity;
import com.melbevan.applinkcatalog.sync.SyncVersionChooserFragment;
import com.melbevan.applinkcatalog.utils.FontFactory;

public class ErrorFragment extends Fragment
{
	public static String ERROR_MSG_KEY = "ERROR_MSG_KEY";
	public static String USE_IMAGE_KEY = "USE_IMAGE_KEY";
	public static String ERROR_TYPE = "ERROR_TYPE";

	/**
	 * Values read from the ERROR_TYPE argument; any other value behaves like ERROR_TYPE_GENERAL.
	 */
	public static final int ERROR_TYPE_GENERAL = 0;
	public static final int ERROR_TYPE_NO_APPS = 1;

	private TextView closeButton;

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_error, container, false);
		TextView messageTV = (TextView) view.findViewById(R.id.errorText);
		messageTV.setTypeface(FontFactory.getMediumFont(getActivity().getApplicationContext()));
		boolean useImage = false;
		int errorType = ERROR_TYPE_GENERAL;

		Bundle b = getArguments();
		if (b != null)
		{
			String errorMessage = b.getString(ERROR_MSG_KEY);
			if (errorMessage != null)
				messageTV.setText(errorMessage);

			// Missing keys fall back to no image and the general type; without arguments the
			// layout's own message text is kept.
			useImage = b.getBoolean(USE_IMAGE_KEY, false);
			errorType = b.getInt(ERROR_TYPE, ERROR_TYPE_GENERAL);
		}

		// Without an image, the picture is hidden and the title is shown in its place.
		if (!useImage)
		{
			view.findViewById(R.id.imageView1).setVisibility(View.GONE);
			TextView titleView = (TextView) view.findViewById(R.id.title);
			titleView.setTypeface(FontFactory.getBlackFont(getActivity().getApplicationContext()));
			titleView.setVisibility(View.VISIBLE);
		}

		closeButton = (TextView) view.findViewById(R.id.closeButton);
		closeButton.setTypeface(FontFactory.getSemiboldFont(getActivity().getApplicationContext()));
		closeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});

		// Only the no-apps type shows the extra button; it is otherwise left as the layout defines
		// it.
		if (errorType == ERROR_TYPE_NO_APPS)
		{
			TextView backBtn = (TextView) view.findViewById(R.id.backToSomething);
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setText(getString(R.string.select_sync_version));
			backBtn.setTypeface(FontFactory.getSemiboldFont(getActivity().getApplicationContext()));
			backBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Hosts other than HomeActivity ignore the tap.
					if (getActivity() instanceof HomeActivity)
					{
						((HomeActivity) getActivity()).setContent(SyncVersionChooserFragment.create(false), false);
					}
				}
			});
		}

		return view;
	}

	private void goToSelectSyncVersion()
	{
		Toast.makeText(getContext(), "Go to Select Sync Version", Toast.LENGTH_SHORT).show();
	}

}
