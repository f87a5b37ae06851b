/*
 * Shows a dialog of voice commands that arrive in the fragment arguments as a map from preference
 * key to command beans. onCreate reads the map, then onCreateView inflates the layout, sizes the
 * dialog and calls configureView. configureView fills four label slots from the first non-blank
 * titles, then appends a header for each non-empty category and one balloon view per command.
 * Balloon icons load through Picasso into TVTarget objects, which the shared targets set holds
 * until each reports completion. Dismissing the dialog tells the hosting AppInfoActivity that it
 * is closed.
 */
package com.melbevan.applinkcatalog.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.activities.AppInfoActivity;
import com.melbevan.applinkcatalog.utils.EE;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.TVTarget;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.webservice.bean.VoiceCommandBean;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("ValidFragment")
public class VoiceCommDialogFragment extends DialogFragment {
	/**
	 * Filled in onCreate from the "VoiceCommands" argument; configureView reads it, so it must be
	 * present before the view is built.
	 */
	private HashMap<String, List<VoiceCommandBean>> voiceCommandMap;
	private LinearLayout dialogContainer, footerContainer;
	private Typeface font;
	private Typeface fontBlack;
	/**
	 * preferencesKey, voiceCommandLabels and voiceCommandImages are read with the same index, so
	 * entry i of each array describes one category.
	 */
	private String[] preferencesKey = VoiceCommandBean.preferencesKey;
	private int[] voiceCommandLabels = VoiceCommandBean.voiceCommandLabels;
	private int[] voiceCommandImages = VoiceCommandBean.voiceCommandImages;
	private TextView doneButt;
	private TextView[] commandsTitle;
	/**
	 * Holds a strong reference to each icon target while its load may still be pending, since
	 * Picasso does not keep one; each target's completion callback removes it.
	 */
	Set<TVTarget> targets = new HashSet<TVTarget>();
	private EE ee = new EE();

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.dialogfragment_voicecomm_list, container, true);

		final int deviceWidth = getActivity().getResources()
				.getDisplayMetrics().widthPixels;
		final int deviceHeight = getActivity().getResources()
				.getDisplayMetrics().heightPixels;

		dialogContainer = (LinearLayout) view
				.findViewById(R.id.dialog_container);

		// In portrait the dialog is at least the screen width minus 80 px, so 1080 px wide gives
		// 1000; in landscape the screen height, the shorter side, is used.
		if (Tools.isPortrait(getActivity())) {
			dialogContainer.setMinimumWidth(deviceWidth - 80);
		} else {
			dialogContainer.setMinimumWidth(deviceHeight);
		}

		font = FontFactory.getMediumFont(getActivity());
		fontBlack = FontFactory.getBlackFont(getActivity());

		footerContainer = (LinearLayout) view
				.findViewById(R.id.footerContainer);

		final TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setTypeface(font);
		tv.setText(R.string.voice_commands);
		view.findViewById(R.id.view_all).setVisibility(View.GONE);
		doneButt = (TextView) view.findViewById(R.id.doneButton);
		doneButt.setTypeface(font);

		// Four fixed slots, filled in order by configureView, whose label array takes the same
		// length.
		commandsTitle = new TextView[4];
		commandsTitle[0] = (TextView) view.findViewById(R.id.comm1);
		commandsTitle[1] = (TextView) view.findViewById(R.id.comm2);
		commandsTitle[2] = (TextView) view.findViewById(R.id.comm3);
		commandsTitle[3] = (TextView) view.findViewById(R.id.comm4);

		configureView(inflater);

		return view;
	}

	private void configureView(final LayoutInflater inflater) {
		doneButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
		// Walks categories in preferencesKey order and each list in order, taking trimmed
		// non-blank titles until four are found; lists of 3 and 2 titles give three from the first
		// and one from the second. A null bean is skipped, but every non-null bean must have a
		// non-null title.
		final String[] commandLabel = new String[commandsTitle.length];

		int count = 0, clPosition = 0;
		while (count < preferencesKey.length && clPosition < 4) {
			final List<VoiceCommandBean> list = voiceCommandMap
					.get(preferencesKey[count]);
			if (list != null) {
				for (int i = 0; i < list.size() && clPosition < 4; i++) {
					final VoiceCommandBean vcb = list.get(i);
					if (vcb != null) {
						final String tmpTitle = vcb.getTitle().trim();
						if (tmpTitle != null && tmpTitle.length() > 0) {
							commandLabel[clPosition] = tmpTitle;
							clPosition++;
						}
					}

				}
			}
			count++;
		}

		// Initialize the command buttons
		for (int i = 0; i < commandLabel.length; i++) {
			commandsTitle[i].setText(Tools.quote(commandLabel[i]));
			commandsTitle[i].setTypeface(fontBlack);
		}

		// Create views dynamically
		final Context ctx = getActivity().getApplicationContext();
		final Resources res = ctx.getResources();
		// A single params object is shared by every category header: wrap content with a medium
		// left margin.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = res.getDimensionPixelSize(R.dimen.padding_medium);
		final int textColor = res.getColor(R.color.app_title);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = ctx.getResources().getDimensionPixelSize(
				R.dimen.padding_2dp);
		// Balloons get twice the 2dp padding on the left and right, once on top and none below; at
		// 4 px that is 8, 4, 8, 0.
		viewParams.setMargins(margin * 2, margin, margin * 2, 0);
		TVTarget t = null;
		for (int i = 0; i < preferencesKey.length; i++) {

			final List<VoiceCommandBean> list = voiceCommandMap
					.get(preferencesKey[i]);
			// A category with no commands gets neither header nor balloons, but i still advances,
			// so labels and images stay aligned with their keys.
			if (list == null || list.isEmpty()) {
				continue;
			}
			final TextView tv = new TextView(ctx);
			tv.setText(voiceCommandLabels[i]);
			tv.setTypeface(FontFactory.getBlackFont(ctx));
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					voiceCommandImages[i], 0);
			tv.setTextColor(textColor);
			tv.setCompoundDrawablePadding(ctx.getResources()
					.getDimensionPixelSize(R.dimen.padding_4dp));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(lp);
			footerContainer.addView(tv);

			for (final VoiceCommandBean vc : list) {
				// Only the first category uses the plain balloon layout with its title passed
				// through Tools.quote; later categories use the centred layout with the raw title.
				final View v = inflater.inflate(i == 0 ? R.layout.component_vc_balloon : R.layout.component_vc_balloon_center, null);
				v.setLayoutParams(viewParams);

				final TextView balloonTitle = (TextView) v.findViewById(R.id.title);
				balloonTitle.setText(i == 0 ? Tools.quote(vc.getTitle()) : vc.getTitle());
				balloonTitle.setTypeface(FontFactory.getBlackFont(ctx));
				balloonTitle.setGravity(Gravity.CENTER_VERTICAL);

				t = new TVTarget(balloonTitle, new TVTarget.Callback() {

					@Override
					public void onCompleted(TVTarget current) {
						targets.remove(current);
					}
				});

				targets.add(t);
				final String icon = vc.getIcon();
				// Picasso is called only when the bean carries a non-empty icon URL.
				if (icon != null && !icon.isEmpty()) {
					Picasso.with(getActivity().getApplicationContext())
							.load(vc.getIcon()).into(t);
				}
				final TextView balloonDescription = (TextView) v.findViewById(R.id.description);
				balloonDescription.setText(vc.getDescription());
				balloonDescription.setTypeface(FontFactory.getMediumFont(ctx));
				footerContainer.addView(v);
			}
		}

		// t holds the last balloon built, so only that balloon's title gets the tap handler; when
		// no category has commands, nothing is wired.
		if (t != null) {
			enableEE(t.getTv());
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set before the dialog is created, which is why this call sits in
		// onCreate rather than onCreateView.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		final Bundle b = getArguments();
		if (b != null) {
			voiceCommandMap = (HashMap<String, List<VoiceCommandBean>>) b
					.getSerializable("VoiceCommands");
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// The host must be an AppInfoActivity; the null check skips the cast once the fragment is
		// detached.
		if (getActivity() != null) {
			((AppInfoActivity) getActivity()).setOpenedVoiceCommDialog(false);
		}
		super.onDismiss(dialog);
	}

	/**
	 * Tapping the given view passes the current activity to ee.onTargetTapped; a null view is
	 * ignored.
	 */
	private void enableEE(final View v) {
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					ee.onTargetTapped(getActivity());
				}
			});
		}
	}
}
