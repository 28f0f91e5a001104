/*
 * Reads screen measures from resources: the status bar height, through the framework dimen looked
 * up by name, and the current display width.
 */
package com.albetia.hhbaseutils;

import android.content.Context;

/**
 * 状态栏和屏幕的尺寸
 */
public class StatusBarUtils {

	/**
	 * Height in px of the system status bar (the framework dimen status_bar_height), or 0 when
	 * the framework has none.
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		// getIdentifier returns 0 for an unknown name, which is never a valid id, hence the > 0
		// test.
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		// Follows the current orientation, so in landscape this is the long side.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
