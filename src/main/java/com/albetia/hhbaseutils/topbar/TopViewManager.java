/*
 * HHActivity.onCreate creates it and calls initTopView once; the bar it builds is handed out as
 * HHTopViewManagerImp, and HHActivity.setPageTitle casts it back to ActivityTopView to reach the
 * title view.
 */
package com.albetia.hhbaseutils.topbar;

import android.os.Build;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.imp.HHTopViewManagerImp;
import com.albetia.hhbaseutils.ui.HHActivity;

/**
 * Holds the top bar of an activity. getTopView() returns the ActivityTopView.
 */
public class TopViewManager {
	private HHActivity activity;
	private ActivityTopView topView;

	public TopViewManager(HHActivity activity) {
		this.activity = activity;
	}

	/**
	 * Builds the bar and puts it into the activity's top layout, hh_top_height tall (plus the
	 * status bar from API 21, as TopViewController does for fragments).
	 */
	public void initTopView() {
		topView = new ActivityTopView(activity);
		int height = activity.getResources().getDimensionPixelSize(R.dimen.hh_top_height);
		// For example a 150 px bar with a 72 px status bar gets a 222 px slot, leaving room for
		// the bar's spacer under the translucent status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			height = height + StatusBarUtils.getStatusBarHeight(activity);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		activity.getBaseTopLayout().addView(topView.getTopView(), params);
		// An activity's back view carries a word; fragments use theirs as an icon button.
		topView.getBackView().setText(R.string.back);
	}

	/**
	 * Null until initTopView has run.
	 */
	public HHTopViewManagerImp getTopView() {
		return topView;
	}
}
