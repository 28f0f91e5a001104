/*
 * Sets up a transparent status bar on an activity's window through window flags and decor-view
 * layout flags.
 */
package com.albetia.hhbaseutils.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */
public class StatusBarUtils {

	/**
	 * From API 21 the content is laid out under a transparent status bar. The page gives its
	 * top a spacer of the status-bar height. Below API 21 nothing changes.
	 */
	public static void initStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			// FLAG_TRANSLUCENT_STATUS would override the colour set below, so it is cleared.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// setStatusBarColor only takes effect while the window draws its own system-bar
			// backgrounds.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			View decorView = window.getDecorView();
			// OR-ing keeps the layout flags the decor view already has.
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}
}
