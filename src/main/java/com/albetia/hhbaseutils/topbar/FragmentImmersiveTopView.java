/*
 * Builds the same immersive top bar as ActivityTopView, but for an HHFragment. getTopView inflates
 * the layout once and paints it with the application's theme main color when the app is a
 * BaseApplication. It hides the back button, shows the status spacer on Lollipop and later, and
 * applies TopViewConfig.defaults. The other methods act on the cached views, so they depend on
 * getTopView having been called first.
 */
package com.albetia.hhbaseutils.topbar;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.frag.HHFragment;
import com.albetia.hhbaseutils.imp.HHTopViewManagerImp;
import com.albetia.hhbaseutils.ui.BaseApplication;

public class FragmentImmersiveTopView implements HHTopViewManagerImp {
	private HHFragment fragment;
	private View topView;

	private TextView lineView;
	private TextView backView;
	private TextView titleView;
	private TextView moreView;
	private TextView statusView;
	private LinearLayout moreContainer;

	public FragmentImmersiveTopView(HHFragment fragment) {
		this.fragment = fragment;
	}

	public View getTopView() {
		if (null == topView) {
			// Needs fragment.getActivity() to be non-null, so the fragment must be attached when
			// this first runs.
			topView = View.inflate(fragment.getActivity(),
					R.layout.hh_include_top_immersive, null);
			// The theme color is applied first, so a nonzero TopViewConfig.defaults.backDrawable
			// set later in setDefaultTopInfo replaces it.
			applyThemeColor();
			statusView = ViewFinder.findView(topView,
					R.id.hh_tv_top_status);
			titleView = ViewFinder.findView(topView, R.id.hh_tv_top_title);
			backView = ViewFinder.findView(topView, R.id.hh_tv_top_back);
			moreContainer = ViewFinder.findView(topView,
					R.id.hh_ll_top_more);
			moreView = ViewFinder.findView(topView, R.id.hh_tv_top_more);
			lineView = ViewFinder.findView(topView, R.id.hh_tv_top_line);
			// INVISIBLE, unlike GONE, keeps the button's space, so a LEFT title placed RIGHT_OF it
			// still gets the same offset.
			backView.setVisibility(View.INVISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				statusView.setVisibility(View.VISIBLE);
			} else {
				statusView.setVisibility(View.GONE);
			}
			setDefaultTopInfo();
		}
		return topView;
	}

	public void setTitleAlign(TopViewConfig.TitleMode mode) {
		// A left-aligned title gets a 10 dp left margin by default.
		setTitleAlign(mode, 10);
	}

	/**
	 * 功能：设置标题的对齐方式
	 * */
	public void setTitleAlign(TopViewConfig.TitleMode mode, int letterWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView
				.getLayoutParams();

		if (mode == TopViewConfig.TitleMode.LEFT) {
			params.addRule(RelativeLayout.RIGHT_OF, backView.getId());
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// letterWidth is in dp and is converted to pixels here.
			params.leftMargin = DensityUtils.dip2px(fragment.getActivity(),
					letterWidth);
		} else {
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		titleView.setLayoutParams(params);

	}

	public void setOnBackClickListener(View.OnClickListener listener) {
		backView.setOnClickListener(listener);
	}

	/**
	 * 设置主色
	 */
	private void applyThemeColor() {
		// Apps whose Application is not a BaseApplication keep the layout's own background.
		if (fragment.getActivity().getApplication() instanceof BaseApplication) {
			BaseApplication application = (BaseApplication) fragment
					.getActivity().getApplication();
			topView.setBackgroundColor(application.getThemeConfig().getMainColor());
		}
	}

	public void setOnMoreClickListener(View.OnClickListener listener) {
		moreView.setOnClickListener(listener);
	}

	public TextView getBackView() {
		return backView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getMoreView() {
		return moreView;
	}

	@Override
	public void setDefaultTopInfo() {
		// Sizes the spacer to the real status bar height so the title row sits below it.
		int statusBarHeight = StatusBarUtils.getStatusBarHeight(fragment.getActivity());
		LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
		statusView.setLayoutParams(statusParams);
		// A zero in these fields means unset and keeps the layout's value; titleTextColor and
		// titleMode are always applied.
		if (TopViewConfig.defaults.backDrawable != 0) {
			topView.setBackgroundResource(TopViewConfig.defaults.backDrawable);
		}

		if (TopViewConfig.defaults.backLeftDrawable != 0) {

			backView.setCompoundDrawablesWithIntrinsicBounds(TopViewConfig.defaults.backLeftDrawable,
					0, 0, 0);
		}

		if (TopViewConfig.defaults.titleSize > 0)

		{

			titleView.setTextSize(TopViewConfig.defaults.titleSize);
		}

		titleView.setTextColor(TopViewConfig.defaults.titleTextColor);

		setTitleAlign(TopViewConfig.defaults.titleMode);

		if (TopViewConfig.defaults.topLineColor != 0) {

			lineView.setBackgroundColor(TopViewConfig.defaults.topLineColor);
		}

		if (TopViewConfig.defaults.topLineHeight != 0) {
			setLineHeight(TopViewConfig.defaults.topLineHeight);
		}

	}

	public void setLineHeight(int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView
				.getLayoutParams();

		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

		// height is in dp and is converted to pixels before the line is pinned to the bottom.
		params.height = DensityUtils.dip2px(fragment.getActivity(),

		height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		lineView.setLayoutParams(params);
	}

}
