/*
 * initView builds the fragment area above the tab bar and sizes the fragment array from the
 * titles; initListeners maps each check change to a tab index and calls showTab, which hides the
 * current fragment and shows or adds the chosen one in a single transaction. Tabs start unchecked,
 * and no fragment shows until setCurrentTab or a tap.
 */
package com.albetia.hhbaseutils.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.R;

/**
 * Host of the main tabs: a RadioGroup of tab buttons at the bottom (from createTabButton(), with
 * getTabIcons() above getTabTitles()) and one fragment per tab, shown and hidden through the
 * support FragmentManager. A top tab layout lies over the buttons for badges (addTopView).
 */
public abstract class HHBaseMainActivity extends HHBaseActivity {
	private RadioGroup tabGroup;
	private FrameLayout topTabLayout;
	/**
	 * One slot per title, filled the first time its tab is shown and kept afterwards.
	 */
	private Fragment[] fragments;
	/**
	 * The tab whose fragment is shown, -1 before the first one.
	 */
	private int currentTab = -1;

	/**
	 * Indexed by title position, so it needs at least as many entries as getTabTitles.
	 */
	protected abstract int[] getTabIcons();

	protected abstract String[] getTabTitles();

	protected abstract RadioButton createTabButton();

	protected abstract Fragment createFragment(int position);

	/**
	 * Background of the tab bar; null keeps none.
	 */
	protected abstract Drawable getTabBackground();

	/**
	 * Whether the tab may be shown. A refused tap leaves the current tab checked.
	 */
	protected boolean canSwitchTab(int position) {
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View initView() {
		// The tab fragments bring their own top bars.
		getBaseTopLayout().removeAllViews();
		LinearLayout view = new LinearLayout(getPageContext());
		view.setOrientation(LinearLayout.VERTICAL);

		FrameLayout fragmentLayout = new FrameLayout(getPageContext());
		// This id is the container that showTab adds the tab fragments into.
		fragmentLayout.setId(R.id.hh_base_main_container);
		view.addView(fragmentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		FrameLayout tabLayout = new FrameLayout(getPageContext());
		tabGroup = new RadioGroup(getPageContext());
		tabGroup.setOrientation(RadioGroup.HORIZONTAL);
		if (null != getTabBackground()) {
			tabGroup.setBackgroundDrawable(getTabBackground());
		}
		int[] icons = getTabIcons();
		String[] titles = getTabTitles();
		fragments = new Fragment[titles.length];
		for (int i = 0; i < titles.length; i++) {
			RadioButton button = createTabButton();
			// RadioGroup tracks its checked button by id, so each button needs an id unique in the
			// page.
			button.setId(View.generateViewId());
			button.setText(titles[i]);
			button.setGravity(Gravity.CENTER);
			button.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
			// Zero width with weight 1 gives every tab an equal share of the row, which addTopView
			// relies on.
			tabGroup.addView(button, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		tabLayout.addView(tabGroup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// Added after the buttons, so it is drawn over them; it takes no taps of its own.
		topTabLayout = new FrameLayout(getPageContext());
		tabLayout.addView(topTabLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		view.addView(tabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public void initValues() {

	}

	@Override
	public void initListeners() {
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked id back to a tab index; after clearCheck the id is -1, no view
				// is found and the index is -1.
				int position = group.indexOfChild(group.findViewById(checkedId));
				// Also stops the loop when a refused tap re-checks the current button, since that
				// position equals currentTab.
				if (position < 0 || position == currentTab) {
					return;
				}
				if (canSwitchTab(position)) {
					showTab(position);
				} else if (currentTab >= 0) {
					((RadioButton) group.getChildAt(currentTab)).setChecked(true);
				} else {
					// A refusal before any tab was shown leaves all buttons unchecked.
					group.clearCheck();
				}
			}
		});
	}

	/**
	 * Checks the tab's button; the tab shows if canSwitchTab allows it.
	 */
	public void setCurrentTab(int position) {
		((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
	}

	private void showTab(int position) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (currentTab >= 0 && null != fragments[currentTab]) {
			transaction.hide(fragments[currentTab]);
		}
		// A fragment restored by the FragmentManager is found again by its tag.
		if (null == fragments[position]) {
			// After recreation the FragmentManager has re-added the tab fragments, so reusing them
			// by tag avoids stacking a second copy in the container.
			fragments[position] = manager.findFragmentByTag("hh_tab_" + position);
		}
		if (null == fragments[position]) {
			fragments[position] = createFragment(position);
			transaction.add(R.id.hh_base_main_container, fragments[position], "hh_tab_" + position);
		} else {
			transaction.show(fragments[position]);
		}
		// Allowing state loss keeps a switch after onSaveInstanceState from throwing; such a
		// switch may be forgotten on restore.
		transaction.commitAllowingStateLoss();
		// Set at once even though the commit runs later, so a quick second tap hides the fragment
		// just chosen.
		currentTab = position;
	}

	/**
	 * The layout over the tab buttons; addTopView puts badges into it.
	 */
	public ViewGroup getTopTabLayout() {
		return topTabLayout;
	}

	/**
	 * Puts view (sizeDp square) over the top right of the icon of tab tabIndex.
	 */
	public void addTopView(View view, int tabIndex, int sizeDp) {
		int size = DensityUtils.dip2px(getPageContext(), sizeDp);
		int tabWidth = getResources().getDisplayMetrics().widthPixels / tabGroup.getChildCount();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// tabWidth assumes the tab bar spans the screen: 1080 px and 4 tabs give 270 px, so tab 1
		// puts the view's left edge at 405 px, the middle of that tab.
		params.leftMargin = tabWidth * tabIndex + tabWidth / 2;
		topTabLayout.addView(view, params);
	}
}
