/*
 * Keeps one ThemeConfig for the life of the process; its main colour stays 0 until setMainColor is
 * called, so views reading it earlier get 0.
 */
package com.albetia.hhbaseutils.ui;

import android.app.Application;

/**
 * Application of an app built on this library. It holds the theme the library's views read.
 */
public class BaseApplication extends Application {
	private ThemeConfig themeConfig = new ThemeConfig();

	public ThemeConfig getThemeConfig() {
		return themeConfig;
	}

	/**
	 * The app's theme: the main colour tints the fragment top bars.
	 */
	public static class ThemeConfig {
		private int mainColor;

		public int getMainColor() {
			return mainColor;
		}

		public void setMainColor(int mainColor) {
			this.mainColor = mainColor;
		}
	}
}
