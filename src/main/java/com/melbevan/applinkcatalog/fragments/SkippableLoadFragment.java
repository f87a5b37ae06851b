package com.melbevan.applinkcatalog.fragments;

/**
 * Same loading screen as LoadFragment, adding no behavior of its own.
 */
public class SkippableLoadFragment extends LoadFragment {

	public SkippableLoadFragment() {

	}
}
