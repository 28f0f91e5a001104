package com.albetia.hhbaseutils.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.view.HHLoadViewManager;

/**
 * A page that loads its data before it shows. initOnCreate() false starts in LOADING and calls
 * onPageLoad(); true counts the page as loaded at once. The first SUCCESS inflates initView() and
 * runs initValues() and initListeners() before it returns.
 */
public abstract class HHBaseDataActivity extends HHBaseActivity {
	private HHLoadViewManager loadViewManager;
	/**
	 * The view made by initView(). It stays null until the first SUCCESS.
	 */
	private View contentView;

	public abstract boolean initOnCreate();

	public abstract void onPageLoad();

	@Override
	void initPage() {
		// A tap on the no-data or failed view loads the page again, unless the page set its own
		// listener for that state.
		loadViewManager = new HHLoadViewManager(getPageContext(), getBaseContainerLayout(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLoadState(HHLoadState.LOADING);
			}
		});
		if (initOnCreate()) {
			changeLoadState(HHLoadState.SUCCESS);
		} else {
			changeLoadState(HHLoadState.LOADING);
		}
	}

	public void changeLoadState(HHLoadState state) {
		if (HHLoadState.SUCCESS == state) {
			if (null == contentView) {
				// Set before initValues runs, so a SUCCESS from inside initValues only shows the
				// content.
				contentView = initView();
				getBaseContainerLayout().addView(contentView, 0, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				loadViewManager.changeLoadState(state);
				initValues();
				initListeners();
				return;
			}
			contentView.setVisibility(View.VISIBLE);
		} else if (null != contentView) {
			contentView.setVisibility(View.GONE);
		}
		loadViewManager.changeLoadState(state);
		if (HHLoadState.LOADING == state) {
			onPageLoad();
		}
	}

	public HHLoadViewManager getLoadViewManager() {
		return loadViewManager;
	}
}
