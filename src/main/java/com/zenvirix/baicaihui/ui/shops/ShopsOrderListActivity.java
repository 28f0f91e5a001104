/*
 * Shows the user's orders as one tab per title in the R.array.my_order string array, each tab
 * holding its own ShopsOrderListFragment. setupTabs builds the fragments, connects them to the
 * ViewPager through CommonPSTAdapter, styles the tab strip and opens the tab given by the
 * "position" intent extra.
 */
package com.zenvirix.baicaihui.ui.shops;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.albetia.hhbaseutils.view.PagerSlidingTabStrip;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.CommonPSTAdapter;
import com.zenvirix.baicaihui.fragment.goods.ShopsOrderListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表
 */
public class ShopsOrderListActivity extends HHBaseActivity {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_user_order, null);
		// 寻找视图
		tabStrip = findView(view, R.id.pst_pager_sliding_strip);
		viewPager = findView(view, R.id.vp_viewpager);
		return view;
	}

	@Override
	public void initValues() {
		// 初始化标题
		setPageTitle(R.string.my_order);
		setupTabs();
	}

	private void setupTabs() {
		List<Fragment> fragmentsList = new ArrayList<>();
		String[] tabTitles = getResources().getStringArray(R.array.my_order);
		for (int i = 0; i < tabTitles.length; i++) {
			ShopsOrderListFragment orderListFragment = new ShopsOrderListFragment();
			Bundle bundle = new Bundle();
			// Each fragment gets a 1-based "mark" string, so the first tab gets "1" and the third
			// gets "3".
			bundle.putString("mark", i + 1 + "");
			orderListFragment.setArguments(bundle);
			fragmentsList.add(orderListFragment);
		}
		CommonPSTAdapter orderAdapter = new CommonPSTAdapter(getSupportFragmentManager(),
				getPageContext(), fragmentsList, tabTitles);
		// Sets the off-screen limit to the tab count so every fragment stays alive when switching
		// tabs.
		viewPager.setOffscreenPageLimit(tabTitles.length);
		viewPager.setAdapter(orderAdapter);
		// Converts 10 dp to pixels for the gap between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		tabStrip.setViewPager(viewPager);
		tabStrip.setUnderlineColorResource(R.color.main_color);
		tabStrip.setIndicatorHeight(DensityUtils.dip2px(getPageContext(), 2));
		// The underline height is zero, so only the indicator line is visible even though an
		// underline color is set.
		tabStrip.setUnderlineHeight(0);
		tabStrip.setIndicatorColorResource(R.color.main_color);
		tabStrip.setTextColorResource(R.color.gray_text);
		tabStrip.setSelectedTextColorResource(R.color.main_color);
		tabStrip.setBackgroundResource(R.color.white);
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.WHITE);
		// Opens the tab given by the "position" extra, or the first tab if the extra is missing.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void processHandlerMsg(Message msg) {

	}
}
