/*
 * Shows a connection-failure screen whose text can be replaced by a message passed in the
 * arguments under ERROR_TXT_KEY. The retry button swaps in SkippableLoadFragment, cancels the home
 * timer task and starts a new LoadTask. The casts require the host to be a HomeActivity.
 */
package com.melbevan.applinkcatalog.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AbstractActivity;
import com.melbevan.applinkcatalog.activities.HomeActivity;
import com.melbevan.applinkcatalog.atask.LoadTask;
import com.melbevan.applinkcatalog.utils.FontFactory;

public class ConnFailFragment extends Fragment
{
	public static final String ERROR_TXT_KEY = "ERROR_TXT_KEY";
	private TextView errorText;
	private TextView retryButton;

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
		View view = inflater.inflate(R.layout.fragment_conn_fail, container, false);
		String errorMessage = null;
		Bundle b = getArguments();
		// With no arguments or no message, the layout's default text stays.
		if (b != null)
			errorMessage = b.getString(ERROR_TXT_KEY);

		errorText = (TextView) view.findViewById(R.id.errorText);
		errorText.setTypeface(FontFactory.getMediumFont(getActivity()));

		if (errorMessage != null)
			errorText.setText(errorMessage);

		retryButton = (TextView) view.findViewById(R.id.retryButton);
		retryButton.setTypeface(FontFactory.getSemiboldFont(getActivity()));
		retryButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				((AbstractActivity) getActivity()).setContent(new SkippableLoadFragment(), false);
				((HomeActivity) getActivity()).cancelTimerTask();
				// Runs in this order after the loading screen is already shown.
				new LoadTask(getActivity()).execute(null, null, null);
			}
		});

		return view;
	}

}
