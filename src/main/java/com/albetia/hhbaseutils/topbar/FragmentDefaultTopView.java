package com.albetia.hhbaseutils.topbar;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.frag.HHFragment;
import com.albetia.hhbaseutils.imp.HHTopViewManagerImp;
import com.albetia.hhbaseutils.ui.BaseApplication;

/**
 * Plain top bar for a fragment: the immersive layout with its status spacer gone. All view
 * fields stay null until getTopView has run.
 */
public class FragmentDefaultTopView implements HHTopViewManagerImp {
	private HHFragment fragment;
	private View topView;

	private TextView lineView;
	private TextView backView;
	private TextView titleView;
	private TextView moreView;

	public FragmentDefaultTopView(HHFragment fragment) {
		this.fragment = fragment;
	}

	public View getTopView() {
		if (null == topView) {
			topView = View.inflate(fragment.getActivity(),
					R.layout.hh_include_top_immersive, null);
			// 同沉浸式：主题色先设置，默认的 backDrawable 可以覆盖它
			applyThemeColor();
			TextView statusView = ViewFinder.findView(topView, R.id.hh_tv_top_status);
			titleView = ViewFinder.findView(topView, R.id.hh_tv_top_title);
			backView = ViewFinder.findView(topView, R.id.hh_tv_top_back);
			moreView = ViewFinder.findView(topView, R.id.hh_tv_top_more);
			lineView = ViewFinder.findView(topView, R.id.hh_tv_top_line);
			// 没有状态栏占位
			statusView.setVisibility(View.GONE);
			// INVISIBLE keeps the back view's space, so a LEFT title keeps its offset.
			backView.setVisibility(View.INVISIBLE);
			setDefaultTopInfo();
		}
		return topView;
	}

	/**
	 * 设置主色
	 */
	private void applyThemeColor() {
		if (fragment.getActivity().getApplication() instanceof BaseApplication) {
			BaseApplication application = (BaseApplication) fragment
					.getActivity().getApplication();
			topView.setBackgroundColor(application.getThemeConfig().getMainColor());
		}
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
		// 0 means unset and leaves the layout value, as in FragmentImmersiveTopView.
		if (TopViewConfig.defaults.backDrawable != 0) {
			topView.setBackgroundResource(TopViewConfig.defaults.backDrawable);
		}
		if (TopViewConfig.defaults.backLeftDrawable != 0) {
			backView.setCompoundDrawablesWithIntrinsicBounds(TopViewConfig.defaults.backLeftDrawable,
					0, 0, 0);
		}
		if (TopViewConfig.defaults.titleSize > 0) {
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

	/**
	 * 设置标题的对齐方式，靠左时离返回键 10dp
	 */
	private void setTitleAlign(TopViewConfig.TitleMode mode) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView
				.getLayoutParams();
		if (mode == TopViewConfig.TitleMode.LEFT) {
			params.addRule(RelativeLayout.RIGHT_OF, backView.getId());
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = DensityUtils.dip2px(fragment.getActivity(), 10);
		} else {
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		titleView.setLayoutParams(params);
	}

	/**
	 * height 的单位是 dp
	 */
	private void setLineHeight(int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView
				.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = DensityUtils.dip2px(fragment.getActivity(), height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lineView.setLayoutParams(params);
	}
}
