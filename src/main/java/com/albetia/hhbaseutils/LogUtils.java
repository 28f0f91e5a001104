/*
 * Writes msg to the Android log at info priority under tag.
 */
package com.albetia.hhbaseutils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
