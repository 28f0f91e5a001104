/*
 * Draws a scrollable row of tabs for a ViewPager. setViewPager builds one TextView per adapter
 * page and attaches a PageListener. From then on onPageScrolled feeds the current position and
 * offset to onDraw, which interpolates the indicator between two tabs, and to scrollToChild, which
 * keeps the active tab in view; onPageSelected only recolours the tabs. The style setters either
 * redraw, for what onDraw paints, or restyle the tabs, for what the TextViews hold.
 */
package com.albetia.hhbaseutils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;

/**
 * ViewPager 的标签栏：每页一个标题（adapter 的 getPageTitle），点击切换页面，
 * 当前页下面画指示条，整个标签栏底部画下划线，标签之间画分割线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * Holds only the TextViews built by addTab, one per page in page order; updateTabStyles and
	 * onDraw rely on that when they cast or index its children.
	 */
	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Set from the adapter count in setViewPager; it is 0 before then, which makes drawing and
	 * scrolling do nothing.
	 */
	private int tabCount;

	/** 滑动中的页面和偏移，用来画指示条 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/** 选中的页面，用选中的文字颜色 */
	private int selectedPosition = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private boolean shouldExpand = false;

	/** 以下都是 px */
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int dividerWidth;
	private int tabPadding;
	private int textSize;
	private int scrollOffset;
	/**
	 * The last value passed to scrollTo, so an unchanged target skips the call.
	 */
	private int lastScrollX = 0;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to the strip's width when the tabs are narrower, which lets the
		// weighted expand mode fill the row.
		setFillViewport(true);
		// A ViewGroup skips onDraw unless this is cleared, and the indicator, underline and
		// dividers are all drawn there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		indicatorHeight = DensityUtils.dip2px(context, 3);
		underlineHeight = DensityUtils.dip2px(context, 1);
		dividerPadding = DensityUtils.dip2px(context, 12);
		dividerWidth = DensityUtils.dip2px(context, 1);
		tabPadding = DensityUtils.dip2px(context, 12);
		scrollOffset = DensityUtils.dip2px(context, 52);
		// Converted to px once; updateTabStyles sets it with COMPLEX_UNIT_PX so it is not scaled a
		// second time.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * Builds one tab per page of the pager's adapter (set the adapter first) and follows the
	 * pager from then on.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The listener keeps currentPosition, the offset and the selection in step with the pager.
		pager.addOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		// Starts from the pager's current page, so the indicator and colours are right before any
		// scroll event arrives.
		currentPosition = pager.getCurrentItem();
		selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This only moves the pager; the restyling follows from the listener's
				// onPageSelected.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab);
	}

	/**
	 * Applies width mode, text size and colours to every tab.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			LinearLayout.LayoutParams params;
			if (shouldExpand) {
				// 标签平分宽度
				params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			} else {
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
			}
			tab.setLayoutParams(params);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
	}

	/**
	 * Scrolls so the tab at position (plus offset px) is in view, scrollOffset px from the left.
	 */
	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		// Example with scrollOffset 156 px: tab 2 with its left edge at 300 px, scrolled 40 px
		// toward tab 3, gives 300 + 40 − 156 = 184; tab 0 with offset 0 gives 0, so the first tab
		// stays flush left.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();

		// 指示条：在当前标签和下一个标签之间按滑动偏移插值
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Example: current tab 0–200 px, next 200–320 px, offset 0.25 gives left 0.25·200 + 0.75·0
		// = 50 and right 0.25·320 + 0.75·200 = 230. The last tab has no next one, so it is never
		// interpolated.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft()
					+ (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight()
					+ (1f - currentPositionOffset) * lineRight;
		}
		// Drawn before the underline, so where the two overlap the underline paints on top.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 下划线
		rectPaint.setColor(underlineColor);
		// Spans the container's full width, which can exceed the visible strip when the tabs
		// scroll.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 分割线
		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of every tab but the last, inset dividerPadding from top
		// and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding,
					dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (tabCount == 0) {
				return;
			}
			// position is the left page of the pair being scrolled between, and positionOffset how
			// far toward the next one, from 0 to 1.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The offset becomes px of the current tab's width, so the strip scrolls in step with
			// the swipe.
			scrollToChild(position,
					(int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Snaps to the settled page with no offset once a swipe ends.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only the text colours depend on the selection; the indicator follows
			// currentPosition.
			selectedPosition = position;
			updateTabStyles();
		}
	}

	public void setUnderlineColorResource(int resId) {
		// Colours painted in onDraw need only a redraw.
		underlineColor = ContextCompat.getColor(getContext(), resId);
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		indicatorColor = ContextCompat.getColor(getContext(), resId);
		invalidate();
	}

	public void setTextColorResource(int resId) {
		// Text colours live in the TextViews, so the tabs are restyled.
		textColor = ContextCompat.getColor(getContext(), resId);
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int resId) {
		selectedTextColor = ContextCompat.getColor(getContext(), resId);
		updateTabStyles();
	}

	/**
	 * true: 标签平分宽度；false: 标签按文字宽度，可以横向滑动
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	/**
	 * Takes a colour value, not a resource id, unlike the other colour setters.
	 */
	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}
}
