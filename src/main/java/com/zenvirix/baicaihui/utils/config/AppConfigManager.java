/*
 * Empties Glide's memory cache on the calling thread, then on a new thread clears Glide's disk
 * cache and recursively deletes everything inside the internal and external cache folders. The
 * folders themselves stay.
 */
package com.zenvirix.baicaihui.utils.config;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Clears the caches the system and Glide keep for the app.
 */
public class AppConfigManager {
	private static AppConfigManager instance;

	public static AppConfigManager getInstance() {
		if (instance == null) {
			synchronized (AppConfigManager.class) {
				if (instance == null) {
					instance = new AppConfigManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Empties Glide's memory cache at once, and on a worker thread Glide's disk cache and the
	 * app's internal and external cache folders. Call it on the main thread.
	 */
	public void clearCache(Context context) {
		// The application context is what the worker thread keeps, so a passed activity is not
		// held after it closes.
		final Context appContext = context.getApplicationContext();
		// Glide requires clearMemory on the main thread and clearDiskCache off it, which is why
		// the two are split.
		Glide.get(appContext).clearMemory();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(appContext).clearDiskCache();
				deleteContents(appContext.getCacheDir());
				deleteContents(appContext.getExternalCacheDir());
			}
		}).start();
	}

	private void deleteContents(File dir) {
		// getExternalCacheDir returns null when external storage is unavailable.
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// A folder is emptied first because File.delete fails on a directory that
					// still has entries.
					deleteContents(child);
				}
				child.delete();
			}
		}
	}
}
