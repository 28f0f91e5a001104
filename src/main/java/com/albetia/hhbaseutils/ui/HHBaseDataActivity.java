/*
 * Replaces the immediate page fill with an HHLoadViewManager over the content container, which
 * calls back into this page for each state; getLoadViewManager is null before initPage.
 */
package com.albetia.hhbaseutils.ui;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.view.HHLoadViewManager;

/**
 * A page that loads its data before it shows. initOnCreate() false starts in LOADING and calls
 * onPageLoad(); true counts the page as loaded at once. The first SUCCESS inflates initView() and
 * runs initValues() and initListeners() before it returns (see HHLoadViewManager).
 */
public abstract class HHBaseDataActivity extends HHBaseActivity implements HHLoadViewManager.Page {
	private HHLoadViewManager loadViewManager;

	public abstract boolean initOnCreate();

	public abstract void onPageLoad();

	@Override
	void initPage() {
		loadViewManager = new HHLoadViewManager(getPageContext(), getBaseContainerLayout(), this);
		// initOnCreate runs here, after the frame and bar exist, so it may set the title or add
		// views, as HHBaseRefreshListViewActivity does.
		changeLoadState(initOnCreate() ? HHLoadState.SUCCESS : HHLoadState.LOADING);
	}

	public void changeLoadState(HHLoadState state) {
		loadViewManager.changeLoadState(state);
	}

	public HHLoadViewManager getLoadViewManager() {
		return loadViewManager;
	}
}
