/*
 * A lazily created singleton. getSize sums file lengths recursively, deleteFiles walks the same
 * tree and removes files only, and formatSize turns the byte count into text for the TextView.
 * clearCacheAndShow deletes first and measures afterwards, so the size it shows is whatever
 * remains.
 */
package com.zenvirix.baicaihui.utils;

import android.content.Context;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of the app's file cache folder, shown in a TextView.
 */
public class AppConfigUtils {
	private static AppConfigUtils instance;

	/**
	 * Created on the first call; the class holds no other state, so every caller shares the one
	 * instance.
	 */
	public static AppConfigUtils getInstance() {
		if (instance == null) {
			synchronized (AppConfigUtils.class) {
				if (instance == null) {
					instance = new AppConfigUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Shows the total size of the files under dir, e.g. "0B", "12.50KB" or "3.20MB". A missing
	 * folder counts as empty.
	 */
	public void showCacheSize(String dir, TextView textView, Context context) {
		textView.setText(formatSize(getSize(new File(dir))));
	}

	/**
	 * Deletes every file under dir (the folders stay, so later saves still find them), then shows
	 * the size left and, when toast is true, says that the cache was cleared.
	 */
	public void clearCacheAndShow(String dir, TextView textView, Context context, boolean toast) {
		deleteFiles(new File(dir));
		showCacheSize(dir, textView, context);
		if (toast) {
			TipUtils.getInstance().showToast(context, R.string.clear_cache_success);
		}
	}

	private long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a path that is not a folder or cannot be read, so such a path
		// adds 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private void deleteFiles(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
	}

	private String formatSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// For example, 1536 bytes becomes 1536 / 1024.0 = 1.5 and prints as "1.50KB", and 1048576
		// bytes takes the MB branch as "1.00MB". Sizes below 1024 print as a whole number.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
