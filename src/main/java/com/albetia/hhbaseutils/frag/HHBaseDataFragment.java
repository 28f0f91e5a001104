package com.albetia.hhbaseutils.frag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.view.HHLoadViewManager;

/**
 * A fragment page that loads its data before it shows, as HHBaseDataActivity does, with a bottom
 * container under the content that shows in every load state.
 */
public abstract class HHBaseDataFragment extends HHBaseFragment {
	private HHLoadViewManager loadViewManager;
	/**
	 * The view made by initView(). It stays null until the first SUCCESS of this frame.
	 */
	private View contentView;
	private LinearLayout bottomContainer;

	public abstract boolean initOnCreate();

	public abstract void onPageLoad();

	@Override
	void initPage() {
		// Each new frame starts unloaded.
		contentView = null;
		bottomContainer = new LinearLayout(getPageContext());
		bottomContainer.setOrientation(LinearLayout.VERTICAL);
		((ViewGroup) getBaseContainerLayout().getParent()).addView(bottomContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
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

	/**
	 * The area under the content. It shows in every load state.
	 */
	public LinearLayout getBottomContainer() {
		return bottomContainer;
	}
}
