/*
 * Reads the app's own versionName from PackageManager and falls back to an empty string when the
 * package lookup throws.
 */
package com.albetia.hhbaseutils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

	/**
	 * The versionName of the manifest, or "" when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package data, since only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
