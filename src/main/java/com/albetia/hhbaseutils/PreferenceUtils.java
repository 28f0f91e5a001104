/*
 * Stores one string in a private SharedPreferences file. apply updates memory at once and writes
 * to disk in the background, and a null value removes the key.
 */
package com.albetia.hhbaseutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PreferenceUtils {

	/**
	 * 把 key 的值保存到 prefFile 这个偏好文件
	 */
	public static void saveString(Context context, String prefFile, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(prefFile,
				Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).apply();
	}
}
