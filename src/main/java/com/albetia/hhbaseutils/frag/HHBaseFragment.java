/*
 * Builds on HHFragment.onCreateView: initPage runs each time a new frame is made. This version
 * adds initView's result to the container before initValues and initListeners, so those two can
 * already find views in it.
 */
package com.albetia.hhbaseutils.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment page that shows its content at once: initView() goes into the container, then
 * initValues() and initListeners() run.
 */
public abstract class HHBaseFragment extends HHFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initPage();
		return view;
	}

	/**
	 * Fills the page once the frame exists. Data pages replace this with their load states.
	 */
	void initPage() {
		// initPage is package-private, so only fragments in this package can override it.
		getBaseContainerLayout().addView(initView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		initValues();
		initListeners();
	}
}
