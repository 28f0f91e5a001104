/*
 * Subclasses supply the page hooks initView, initValues and initListeners, which HHActivity
 * declares but does not call itself; its subclasses decide when they run. The layout getters and
 * setPageTitle work only after onCreate, since the layouts and the top manager are created there.
 * Messages reach processHandlerMsg only while the activity has not been collected.
 */
package com.albetia.hhbaseutils.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.model.HHWeakHandler;
import com.albetia.hhbaseutils.topbar.ActivityTopView;
import com.albetia.hhbaseutils.topbar.TopViewManager;

/**
 * Root of every page activity. onCreate builds the frame: a vertical root holding the top layout
 * (with the ActivityTopView bar) and the content container below it. The page Handler runs on the
 * main looper and hands every message to processHandlerMsg.
 */
public abstract class HHActivity extends FragmentActivity {
	private LinearLayout rootLayout;
	private LinearLayout topLayout;
	private FrameLayout containerLayout;
	private TopViewManager topManager;

	/**
	 * A field initializer, so it exists before onCreate and before any subclass field initializer
	 * runs; the handler holds the activity only weakly.
	 */
	private HHWeakHandler<HHActivity> handler = new HHWeakHandler<HHActivity>(this) {
		@Override
		public void processHandlerMessage(Message msg) {
			processHandlerMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bar carries its own status-bar spacer from API 21, so the status bar is made
		// translucent here.
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarUtils.initStatusBar(this);
		}
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout = new FrameLayout(this);
		// The top layout is added first, so the bar sits above the content; WRAP_CONTENT lets it
		// take the height the bar's own params ask for.
		rootLayout.addView(topLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The container takes all the height left under the bar.
		rootLayout.addView(containerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(rootLayout);
		// Must follow the layout setup: initTopView inserts the bar through getBaseTopLayout,
		// which would still be null earlier.
		topManager = new TopViewManager(this);
		topManager.initTopView();
	}

	public abstract View initView();

	public abstract void initValues();

	public abstract void initListeners();

	public abstract void processHandlerMsg(Message msg);

	public Context getPageContext() {
		return this;
	}

	public Activity getActivity() {
		return this;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * obtainMessage sets this handler as the target, so the message can go out with sendToTarget
	 * or sendHandlerMessage.
	 */
	public Message getNewHandlerMessage() {
		return handler.obtainMessage();
	}

	public void sendHandlerMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public void sendEmptyHandlerMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public <V extends View> V findView(View parent, int id) {
		return ViewFinder.findView(parent, id);
	}

	public void setPageTitle(int resId) {
		setPageTitle(getString(resId));
	}

	/**
	 * The cast holds because TopViewManager only ever stores an ActivityTopView; before onCreate
	 * the manager is null.
	 */
	public void setPageTitle(String title) {
		((ActivityTopView) topManager.getTopView()).getTitleView().setText(title);
	}

	/**
	 * The layout that holds the top bar. Emptying it removes the bar.
	 */
	public LinearLayout getBaseTopLayout() {
		return topLayout;
	}

	/**
	 * The FrameLayout under the top bar that holds the page content.
	 */
	public ViewGroup getBaseContainerLayout() {
		return containerLayout;
	}

	/**
	 * HHBaseRefreshListViewActivity appends its bottom area here, after the content container.
	 */
	public View getRootLayout() {
		return rootLayout;
	}

	public TopViewManager getTopManager() {
		return topManager;
	}
}
