/*
 * Hands out one CountDownGroup per tick interval and records which group each view currently
 * belongs to, keyed by the view's hash. Starting a countdown for a view first takes it out of its
 * previous group, if that group differs, then has the chosen group track it. Cancelling a view
 * stops only its entry, unless no view is mapped any more, in which case every group is cancelled
 * and cleared.
 */
package com.zenvirix.baicaihui.utils.countdown;

import android.util.SparseArray;
import android.view.View;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
* @ClassName: ViewCountDownManager  
* @Description: <h1>计时器</h1> 
*/
public class ViewCountDownManager {

	/**
	 * View hash to its current group; created lazily under the instance lock.
	 */
	private volatile SparseArray<CountDownGroup> groupsByView;
	/**
	 * Interval in milliseconds to its group, in insertion order; a synchronized map created
	 * lazily.
	 */
	private volatile Map<Long, CountDownGroup> groups;

	/**
	 * 初始化管理者
	 */
	public static ViewCountDownManager create() {
		return new ViewCountDownManager();
	}

	/**
	 * 获取计时组
	 * @param intervalMillis
	 * @param createIfNotExist 如果当前组不存在，是否创建一个新的
	 */
	protected CountDownGroup getGroup(long intervalMillis, boolean createIfNotExist) {
		CountDownGroup group = null;
		// Lookup only: returns null when no group exists for this interval or no map has been
		// created yet.
		if (!createIfNotExist) {
			if (groups != null) {
				group = groups.get(intervalMillis);
			}
		} else {
			if (groups == null) {
				// double check
				synchronized (this) {
					if (groups == null) {
						groups = Collections
								.synchronizedMap(new LinkedHashMap<Long, CountDownGroup>());
					}
				}
			}
			// The get and the put share one locked block, so two threads asking for the same new
			// interval receive the same group.
			synchronized (this) {
				// same check for multi-thread
				group = groups.get(intervalMillis);
				if (group == null) {
					group = new CountDownGroup(intervalMillis);
					groups.put(intervalMillis, group);
				}
			}
		}
		return group;
	}

	/**
	 * 为指定的组开始计步
	 * @param view
	 * @param millisInFuture
	 * @param intervalMillis 毫秒
	 * @param listener 计时监听
	 */
	public ViewCountDownManager startCountDown(View view,
			long millisInFuture, long intervalMillis,
			CountDownGroup.TickListener listener) {
		CountDownGroup group = getGroup(intervalMillis, true);
		// Runs before startTracking so that a previous group with another interval drops the view
		// and stops ticking it.
		replaceGroupForView(view, group);
		group.startTracking(view, millisInFuture, listener);
		return this;
	}

	private CountDownGroup replaceGroupForView(View view, CountDownGroup group) {
		// If group map is null, create it and add the association
		if (groupsByView == null) {
			// double check
			synchronized (this) {
				if (groupsByView == null) {
					groupsByView = new SparseArray<CountDownGroup>();
				}
			}
		}
		// weak ref
		int hashCode = new WeakViewRef(view).identityHash();
		CountDownGroup previous;
		// check for exists
		synchronized (this) {
			previous = groupsByView.get(hashCode);
			// The same group again leaves the mapping as it is; startTracking then replaces the
			// entry inside that group. Returns the previous group or null.
			if (previous != group) {
				if (previous != null) {
					previous.stopTracking(view);
				}
				groupsByView.append(hashCode, group);
			}

			return previous;
		}
	}

	/**
	 * 为指定的view取消计步
	 * @param view
	 */
	public void cancelForView(View view) {
		CountDownGroup group = removeGroupForView(view);
		boolean cancel = false;
		if (groupsByView != null) {
			synchronized (this) {
				cancel = (groupsByView.size() == 0);
			}
		}
		// When no view remains mapped, every group is cancelled, which stops its timer; otherwise
		// only this view's entry leaves its group, whose timer keeps running for the others.
		if (cancel) {
			cancelAll();
		} else {
			if (group != null) {
				group.stopTracking(view);
			}
		}
	}

	private CountDownGroup removeGroupForView(View view) {
		int hashCode = new WeakViewRef(view).identityHash();
		CountDownGroup group = null;
		if (groupsByView != null) {
			synchronized (this) {
				group = groupsByView.get(hashCode);
				if (group != null) {
					groupsByView.remove(hashCode);
				}
			}
		}
		return group;
	}

	/**
	 * 取消所有倒计时
	 */
	public void cancelAll() {
		if (groups != null) {
			synchronized (this) {
				for (CountDownGroup group : groups.values()) {
					if (group != null) {
						group.cancel();
					}
				}
				// Groups are dropped after cancelling, so the next getGroup that creates builds
				// fresh ones.
				groups.clear();
			}
		}
		if (groupsByView != null) {
			synchronized (this) {
				groupsByView.clear();
			}
		}
	}
}
