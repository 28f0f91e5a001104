package com.albetia.hhbaseutils.ui;

/**
 * Base of the web pages. The subclass builds and drives the WebView.
 */
public abstract class HHBaseWebActivity extends HHBaseDataActivity {

}
