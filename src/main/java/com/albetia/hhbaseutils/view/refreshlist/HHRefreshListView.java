/*
 * Adds pull-to-refresh to a ListView by moving a header's top padding. The constructor adds the
 * header and installs an internal scroll listener that tracks firstVisibleItem. onTouchEvent uses
 * that value to decide when a drag may pull, maps the drag to a padding and a state, and showState
 * applies the text, progress and padding of each state. A refresh starts on release in
 * STATE_RELEASE and ends only when onRefreshComplete is called.
 */
package com.albetia.hhbaseutils.view.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.R;

/**
 * ListView with pull-down refresh. Its header (always the first header view) is hidden above
 * the list; dragging down from the first item pulls it in, and releasing it once fully shown
 * calls OnRefreshListener.onRefresh. The page calls onRefreshComplete when the data is back.
 * Without a refresh listener the list does not pull.
 */
public class HHRefreshListView extends ListView {
	/** 继续下拉 */
	private static final int STATE_PULL = 0;
	/** 松开刷新 */
	private static final int STATE_RELEASE = 1;
	/** 刷新中 */
	private static final int STATE_REFRESHING = 2;
	/** 头部隐藏 */
	private static final int STATE_DONE = 3;
	/** 手指移动距离和头部露出距离的比例 */
	private static final int RATIO = 2;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private LinearLayout headerView;
	private ProgressBar progressBar;
	private TextView stateView;
	/**
	 * The header content's height in px (50 dp); it is also the pull distance that switches to
	 * STATE_RELEASE.
	 */
	private int headerHeight;

	private int state = STATE_DONE;
	private int firstVisibleItem = 0;
	/**
	 * True while a drag is measured from startY; it starts only with the list at its top.
	 */
	private boolean recording = false;
	/** 这次触摸拉出过头部 */
	private boolean pulled = false;
	private float startY;

	private OnRefreshListener refreshListener;
	/**
	 * Receives every event after the internal listener, which setOnScrollListener never replaces.
	 */
	private OnScrollListener scrollListener;

	public HHRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = DensityUtils.dip2px(context, 50);
		LinearLayout contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.HORIZONTAL);
		contentView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(GONE);
		contentView.addView(progressBar);
		stateView = new TextView(context);
		stateView.setPadding(DensityUtils.dip2px(context, 10), 0, 0, 0);
		contentView.addView(stateView);

		// The header's top padding moves from -headerHeight (hidden) to 0 (fully shown).
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Added as a selectable header, so taps on it reach the item click listener at position 0.
		addHeaderView(headerView, null, true);
		showState(STATE_DONE);

		// 自己的滚动监听记录第一个可见条目，再转给外部设置的监听
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Position 0 is the header, so 0 means the list is at its top.
				HHRefreshListView.this.firstVisibleItem = firstVisibleItem;
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * A listener set from outside gets every scroll event too; the list keeps its own.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Stores the listener instead of replacing the internal one installed through super.
		scrollListener = listener;
	}

	/**
	 * Pull-down starts only while this is 0. Kept up to date by the list's own scroll events;
	 * pages may also pass it from their onScroll.
	 */
	public void setFirstVisibleItem(int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
	}

	/**
	 * 刷新完成，隐藏头部
	 */
	public void onRefreshComplete() {
		showState(STATE_DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener, or while refreshing, touches go straight to the list; the header stays
		// shown until onRefreshComplete.
		if (refreshListener == null || state == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts unpulled; recording starts here only if the list is already at
			// its top.
			pulled = false;
			if (firstVisibleItem == 0) {
				recording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that reaches the top midway starts recording there, so the pull is measured
			// from that point and not from where the finger went down.
			if (!recording && firstVisibleItem == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording) {
				// Example with headerHeight 100 px: a 120 px drag gives 60, padding −40 and
				// STATE_PULL; a 240 px drag gives 120, padding 20 and STATE_RELEASE. The cast
				// comes before the division, so odd pixels are dropped.
				int distance = (int) (ev.getY() - startY) / RATIO;
				if (distance > 0) {
					pulled = true;
					headerView.setPadding(0, distance - headerHeight, 0, 0);
					showState(distance >= headerHeight ? STATE_RELEASE : STATE_PULL);
					// 头部拉出时不让列表滚动
					setSelection(0);
					// Consuming the move keeps the list from scrolling with the finger.
					return true;
				} else if (state != STATE_DONE) {
					// Dragging back above the start point hides the header and lets the move
					// through to the list.
					showState(STATE_DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// Releasing while fully pulled starts the refresh; a shorter pull just hides the
			// header.
			if (state == STATE_RELEASE) {
				showState(STATE_REFRESHING);
				refreshListener.onRefresh();
			} else if (state == STATE_PULL) {
				showState(STATE_DONE);
			}
			if (pulled) {
				// The list saw no move, so an UP would click the item under the finger: it gets
				// a CANCEL instead.
				pulled = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				// The copy comes from the MotionEvent pool, so it goes back right after use.
				cancel.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Sets the text, the progress and, except while pulling, the header's position.
	 */
	private void showState(int newState) {
		// Recorded first, so the next touch event sees the new state.
		state = newState;
		switch (newState) {
		case STATE_PULL:
			progressBar.setVisibility(GONE);
			stateView.setText(R.string.hh_pull_to_refresh);
			break;
		case STATE_RELEASE:
			progressBar.setVisibility(GONE);
			stateView.setText(R.string.hh_release_to_refresh);
			break;
		case STATE_REFRESHING:
			// Refreshing pins the header fully shown at padding 0, however far it was pulled.
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(VISIBLE);
			stateView.setText(R.string.hh_refreshing);
			break;
		default:
			// STATE_DONE, and any other value, hides the header above the list.
			headerView.setPadding(0, -headerHeight, 0, 0);
			progressBar.setVisibility(GONE);
			stateView.setText(R.string.hh_pull_to_refresh);
			break;
		}
	}
}
