package com.albetia.hhbaseutils.ui;

import android.app.Activity;

/**
 * Library side of the WeChat entry page. The app's wxapi.WXEntryActivity does the work and uses
 * this class name as its log tag.
 */
public class HHWXEntryActivity extends Activity {

}
