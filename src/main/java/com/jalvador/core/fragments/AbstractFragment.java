/*
 * Base class for every screen that turns the framework's fragment callbacks into simpler hooks.
 * onCreateView inflates the id from getLayoutId, the framework's onViewCreated forwards to the
 * (Bundle, View) overload, and onPrepareOptionsMenu forwards to prepareMenu. The other methods are
 * defaults that a host activity can query or call, and a screen overrides only the ones it needs.
 */
package com.jalvador.core.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every screen: inflates getLayoutId(), hands the view to onViewCreated(Bundle, View),
 * and lets the screen adjust the host's menu in prepareMenu. The host activity reads the title
 * (getPaneId) and the flags when the screen is shown.
 */
public abstract class AbstractFragment extends Fragment {

	public int getLayoutId() {
		return 0;
	}

	/**
	 * The view of the layout that holds the screen's content.
	 */
	public int getContentPaneId() {
		return 0;
	}

	/**
	 * String resource shown as the toolbar title; 0 keeps the host's title.
	 */
	public int getPaneId() {
		return 0;
	}

	public void onViewCreated(Bundle savedInstanceState, View view) {
	}

	public void prepareMenu(Menu menu) {
	}

	public boolean isSwipeEnabled() {
		return true;
	}

	public boolean isSignInFlow() {
		return false;
	}

	public boolean isBackEnabled() {
		return true;
	}

	public void onSignInDone() {
	}

	public void hideLoading() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the menu callbacks would not reach the fragment, so prepareMenu would
		// never run for any screen.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewCreated(savedInstanceState, view);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		prepareMenu(menu);
	}
}
