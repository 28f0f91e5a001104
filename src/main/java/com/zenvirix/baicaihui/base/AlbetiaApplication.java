/*
 * Runs once when the process starts, before any activity is created. It stores the application
 * context in a static field that getAppContext hands out, and gives the library its main colour
 * and the colours every top bar starts from.
 */
package com.zenvirix.baicaihui.base;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.albetia.hhbaseutils.topbar.TopViewConfig;
import com.albetia.hhbaseutils.ui.BaseApplication;
import com.zenvirix.baicaihui.R;

/**
 * The app's Application. It gives the library its theme: the main colour and the top-bar
 * defaults.
 */
public class AlbetiaApplication extends BaseApplication {
	/**
	 * Null until onCreate has run.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		getThemeConfig().setMainColor(ContextCompat.getColor(this, R.color.main_base_color));
		// Activity bars take the main colour as background and a white title.
		TopViewConfig.defaults.backDrawable = R.color.main_base_color;
		TopViewConfig.defaults.titleTextColor = ContextCompat.getColor(this, R.color.white);
	}

	public static Context getAppContext() {
		return appContext;
	}
}
