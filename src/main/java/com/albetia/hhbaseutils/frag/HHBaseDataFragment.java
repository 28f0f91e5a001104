/*
 * Replaces the plain content step of HHBaseFragment.initPage. It adds a bottom container under the
 * content frame, creates an HHLoadViewManager over that frame with this fragment as its Page, and
 * sets the first load state from initOnCreate. changeLoadState and getLoadViewManager need
 * onCreateView to have run first.
 */
package com.albetia.hhbaseutils.frag;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.view.HHLoadViewManager;

/**
 * A fragment page that loads its data before it shows, as HHBaseDataActivity does, with a bottom
 * container under the content that shows in every load state.
 */
public abstract class HHBaseDataFragment extends HHBaseFragment implements HHLoadViewManager.Page {
	private HHLoadViewManager loadViewManager;
	private LinearLayout bottomContainer;

	public abstract boolean initOnCreate();

	public abstract void onPageLoad();

	@Override
	void initPage() {
		// The container's parent is HHFragment's vertical root. Added after the container, the
		// bottom bar takes its wrapped height at the bottom while the weighted container fills the
		// rest.
		bottomContainer = new LinearLayout(getPageContext());
		bottomContainer.setOrientation(LinearLayout.VERTICAL);
		((ViewGroup) getBaseContainerLayout().getParent()).addView(bottomContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Each new frame gets a new manager, so it starts unloaded.
		loadViewManager = new HHLoadViewManager(getPageContext(), getBaseContainerLayout(), this);
		// initOnCreate runs after the manager exists, so it may already use getLoadViewManager.
		// true starts in SUCCESS and false in LOADING.
		changeLoadState(initOnCreate() ? HHLoadState.SUCCESS : HHLoadState.LOADING);
	}

	public void changeLoadState(HHLoadState state) {
		loadViewManager.changeLoadState(state);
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
