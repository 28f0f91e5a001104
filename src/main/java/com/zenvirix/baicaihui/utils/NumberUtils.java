/*
 * Wraps the standard parse methods so that null, blank or malformed text returns the caller's
 * default instead of throwing. It also rounds doubles to a fixed scale through BigDecimal and
 * reads two of the platform's own resources by name.
 */
package com.zenvirix.baicaihui.utils;

import android.content.Context;
import android.content.res.Resources;

import java.math.BigDecimal;

/**
 * Number parsing that falls back to a default for null or malformed text, decimal formatting,
 * and the size of the on-screen navigation bar.
 */
public class NumberUtils {

	public static int parseInt(String value, int defaultValue) {
		try {
			// Trimming lets " 42 " parse; a null value throws on trim and "" or "4.2" throw
			// NumberFormatException, and the catch turns each into the default.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float getFloat(String value, float defaultValue) {
		try {
			// Float.parseFloat also accepts forms such as "1e3" and "NaN", so these parse instead
			// of falling back.
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double parseDouble(String value, double defaultValue) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Rounds half up to exactly scale decimals, e.g. (12.5, 2) gives "12.50" and (0.125, 2) gives
	 * "0.13".
	 */
	public static String formatDecimal(double value, int scale) {
		// BigDecimal.valueOf goes through Double.toString, so 1.005 rounds to "1.01"; the exact
		// binary value of 1.005 lies just below it and would round down.
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * Whether the device shows a software navigation bar, as the system configuration says.
	 */
	public static boolean hasNavigationBar(Context context) {
		Resources resources = context.getResources();
		// Looks the flag up by name in the "android" package; an id of 0 means the system has no
		// such resource, and then the bar counts as absent.
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && resources.getBoolean(id);
	}

	/**
	 * Height in pixels of the navigation bar, or 0 when the system does not give one.
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		// Same lookup by name; without the resource the height is 0 and not an exception.
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
}
