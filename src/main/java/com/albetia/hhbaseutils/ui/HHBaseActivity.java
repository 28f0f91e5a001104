/*
 * Runs the page hooks once during onCreate, right after HHActivity has built the frame and top
 * bar.
 */
package com.albetia.hhbaseutils.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A page that shows its content at once: initView() builds the content, initValues() and
 * initListeners() run, then the content goes into the container beneath what they added there.
 */
public abstract class HHBaseActivity extends HHActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPage();
	}

	/**
	 * Fills the page once the frame exists. Data pages replace this with their load states.
	 */
	void initPage() {
		// The content view comes first so initValues and initListeners can use fields it set, as
		// HHBaseMainActivity's listener uses its tab group.
		View view = initView();
		initValues();
		initListeners();
		getBaseContainerLayout().addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
