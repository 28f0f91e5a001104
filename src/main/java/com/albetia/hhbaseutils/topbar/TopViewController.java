/*
 * Installs a fragment's top bar. setType picks the default or immersive manager for the mode and
 * builds its view. It then replaces the contents of the fragment's top layout with that view at
 * hh_top_height. Immersive bars on Lollipop and later also get the status bar height added, which
 * matches the spacer shown there.
 */
package com.albetia.hhbaseutils.topbar;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.frag.HHFragment;
import com.albetia.hhbaseutils.imp.HHTopViewManagerImp;

public class TopViewController {
	private HHFragment fragment;
	private HHTopViewManagerImp manager;
	private View topBarView;

	public TopViewController(HHFragment fragment) {
		this.fragment = fragment;
	}

	public void setType(TopViewConfig.TopMode type) {
		switch (type) {
		case DEFAULT:
			manager = new FragmentDefaultTopView(fragment);
			topBarView = manager.getTopView();
			break;
		case IMMERSIVE:// 沉侵式

			manager = new FragmentImmersiveTopView(fragment);
			topBarView = manager.getTopView();
			break;

		// Any other mode keeps the previous manager and topBarView.
		default:
			break;
		}

		LinearLayout topContainer = fragment.getTopLayout();

		// Clearing first means repeated setType calls leave only one bar in the container.
		topContainer.removeAllViews();

		int height = fragment.getResources().getDimensionPixelSize(
				R.dimen.hh_top_height);

		if (type == TopViewConfig.TopMode.IMMERSIVE) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				height = height + StatusBarUtils
						.getStatusBarHeight(fragment.getActivity());
			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);

		topContainer.addView(topBarView, params);

	}

	/**
	 * Null until setType has run with DEFAULT or IMMERSIVE.
	 */
	public HHTopViewManagerImp getManager() {
		return manager;
	}
}
