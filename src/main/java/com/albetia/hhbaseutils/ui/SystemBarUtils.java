/*
 * Sets up a transparent navigation bar on an activity's window through window flags and decor-view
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
 * 透明虚拟按键（导航栏）
 */
public class SystemBarUtils {

	/**
	 * From API 21 the content is laid out under a transparent navigation bar, so the page keeps
	 * a bottom margin of the navigation-bar height itself. Below API 21 nothing changes.
	 */
	public static void setTranslucentNavigation(Activity activity) {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			// FLAG_TRANSLUCENT_NAVIGATION would override the colour set below, so it is cleared.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// setNavigationBarColor only takes effect while the window draws its own system-bar
			// backgrounds.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			View decorView = window.getDecorView();
			// OR-ing keeps the layout flags the decor view already has, such as those set by
			// StatusBarUtils.
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
	}
}
