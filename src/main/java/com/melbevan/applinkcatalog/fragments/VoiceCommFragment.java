/*
 * Renders the voice-command catalogue as an embedded fragment. onCreate reads the command map from
 * the "VoiceCommands" argument, and onCreateView inflates the layout, puts the tap handler on the
 * root view and calls configureView. configureView fills up to four labels through Tools.quote and
 * hides any unused slots. It then appends to the footer container a header for each non-empty
 * category and a balloon for each command. Each balloon title is wrapped in a TVTarget kept in the
 * targets set, though no image is loaded into it here.
 */
package com.melbevan.applinkcatalog.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.EE;
import com.melbevan.applinkcatalog.utils.FontFactory;
import com.melbevan.applinkcatalog.utils.TVTarget;
import com.melbevan.applinkcatalog.utils.Tools;
import com.melbevan.applinkcatalog.webservice.bean.VoiceCommandBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("ValidFragment")
public class VoiceCommFragment extends Fragment {
	/**
	 * Set in onCreate, which runs before onCreateView, so configureView can read it; without the
	 * argument it stays null.
	 */
	private HashMap<String, List<VoiceCommandBean>> voiceCommandMap;
	private Typeface font;
	private Typeface fontBlack;
	/**
	 * The key, label and image arrays are indexed in parallel, so entry i of each describes one
	 * category.
	 */
	private String[] preferencesKey = VoiceCommandBean.preferencesKey;
	private int[] voiceCommandLabels = VoiceCommandBean.voiceCommandLabels;
	private int[] voiceCommandImages = VoiceCommandBean.voiceCommandImages;
	private RelativeLayout headerContainer;
	private LinearLayout footerContainer;
	private TextView[] commandsTitle;
	/**
	 * Each TVTarget removes itself from this set in its completion callback.
	 */
	Set<TVTarget> targets = new HashSet<TVTarget>();
	private EE ee = new EE();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle b = getArguments();
		if (b != null) {
			voiceCommandMap = (HashMap<String, List<VoiceCommandBean>>) b
					.getSerializable("VoiceCommands");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_voicecomm_list,
				container, false);
		font = FontFactory.getMediumFont(getActivity());
		fontBlack = FontFactory.getBlackFont(getActivity());

		headerContainer = (RelativeLayout) view
				.findViewById(R.id.voiceCommandsTitleCont);

		footerContainer = (LinearLayout) view
				.findViewById(R.id.footerContainer);

		final TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setTypeface(font);
		tv.setText(R.string.voice_commands);
		view.findViewById(R.id.view_all).setVisibility(View.GONE);

		commandsTitle = new TextView[4];
		commandsTitle[0] = (TextView) view.findViewById(R.id.comm1);
		commandsTitle[1] = (TextView) view.findViewById(R.id.comm2);
		commandsTitle[2] = (TextView) view.findViewById(R.id.comm3);
		commandsTitle[3] = (TextView) view.findViewById(R.id.comm4);

		// The whole root view forwards taps to ee; configureView later adds the same handler to
		// the last balloon title.
		enableEE(view);

		configureView(inflater);

		return view;
	}

	private void configureView(final LayoutInflater inflater) {
		final String[] commandLabel = new String[commandsTitle.length];

		int count = 0, clPosition = 0;
		// Collects at most four trimmed, non-blank titles, category by category in key order;
		// lists of 1 and 5 titles give one from the first and three from the second. Every
		// non-null bean must have a non-null title.
		while (count < preferencesKey.length && clPosition < 4) {
			final List<VoiceCommandBean> list = voiceCommandMap
					.get(preferencesKey[count]);
			if (list != null) {
				for (int i = 0; i < list.size() && clPosition < 4; i++) {
					Tools.trace(" >> P: " + list.size());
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
			// Slots beyond the titles found are hidden, so two titles leave comm3 and comm4 gone.
			if (commandLabel[i] != null) {
				commandsTitle[i].setText(Tools.quote(commandLabel[i]));
				commandsTitle[i].setTypeface(fontBlack);
			} else {
				commandsTitle[i].setVisibility(View.GONE);
			}
		}

		// Create views dynamically
		final Context ctx = getActivity().getApplicationContext();
		final Resources res = ctx.getResources();
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = res.getDimensionPixelSize(R.dimen.padding_medium);
		final int textColor = res.getColor(R.color.app_title);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = ctx.getResources().getDimensionPixelSize(
				R.dimen.padding_2dp);
		// Twice the 2dp padding on each side, once on top and none below: at 4 px that gives 8, 4,
		// 8, 0.
		viewParams.setMargins(margin * 2, margin, margin * 2, 0);
		TVTarget t = null;
		for (int i = 0; i < preferencesKey.length; i++) {

			final List<VoiceCommandBean> list = voiceCommandMap
					.get(preferencesKey[i]);
			// A skipped category keeps its index, so labels and images still match their key.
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
				// Only the first category uses the plain balloon with its title passed through
				// Tools.quote; the rest use the centred layout with raw text.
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

				final TextView balloonDescription = (TextView) v.findViewById(R.id.description);
				balloonDescription.setText(vc.getDescription());
				balloonDescription.setTypeface(FontFactory.getMediumFont(ctx));
				footerContainer.addView(v);
			}
		}

		// t holds the last balloon built, so only its title gets the handler; t stays null when no
		// category has commands.
		if (t != null) {
			enableEE(t.getTv());
		}
	}

	/**
	 * Sets a click listener that passes the current activity to ee.onTargetTapped; a null view is
	 * skipped.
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
