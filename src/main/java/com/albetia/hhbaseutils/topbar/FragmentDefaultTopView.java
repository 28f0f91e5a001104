/*
 * Reuses the immersive fragment bar and hides the hh_tv_top_status view on every getTopView call,
 * so that GONE spacer takes no room in the bar's layout.
 */
package com.albetia.hhbaseutils.topbar;

import android.view.View;

import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.frag.HHFragment;

/**
 * Plain top bar for a fragment: the immersive bar with its status spacer gone.
 */
public class FragmentDefaultTopView extends FragmentImmersiveTopView {

	public FragmentDefaultTopView(HHFragment fragment) {
		super(fragment);
	}

	@Override
	public View getTopView() {
		View topView = super.getTopView();
		ViewFinder.findView(topView, R.id.hh_tv_top_status).setVisibility(View.GONE);
		return topView;
	}
}
