/*
 * Small wrappers over system services. The input method manager opens or hides the soft keyboard
 * for a view, a media scanner broadcast registers a saved file, and the external storage state is
 * checked.
 */
package com.albetia.hhbaseutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * 软键盘、媒体库和存储卡
 */
public class InputUtils {

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard however it was opened; the view only supplies its window
		// token.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Gives the view the focus and opens the keyboard for it.
	 */
	public static void showSoftInput(Context context, View view) {
		// The keyboard attaches to the focused view, so focus comes first. SHOW_FORCED keeps the
		// keyboard open until it is hidden explicitly.
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 通知媒体库扫描保存的文件，让相册能看到它
	 */
	public static void scanFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/**
	 * 是否有可用的存储卡
	 */
	public static boolean hasSdCard() {
		// MEDIA_MOUNTED_READ_ONLY, like every other state, gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
