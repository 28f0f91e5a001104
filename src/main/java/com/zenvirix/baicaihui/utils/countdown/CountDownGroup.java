/*
 * Runs one shared CountDownTimer for several views that use the same tick interval, each view with
 * its own target time. startTracking stores an entry keyed by the view's hash and, when the new
 * target is later than any seen before, restarts the timer to reach it. Each timer tick walks all
 * entries, sending onTick to live ones and onFinish to expired ones, which are then removed; when
 * the timer ends, every remaining entry gets onFinish and the set is dropped. Targets are compared
 * with SystemClock.elapsedRealtime.
 */
package com.zenvirix.baicaihui.utils.countdown;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CountDownGroup {

	/**
	 * Per-view record holding a weak view reference, the target time on the elapsedRealtime clock,
	 * and the listener to notify.
	 */
	private static class TimerEntry {
		WeakViewRef viewRef;
		long targetMillis;
		TickListener listener;

		public TimerEntry(WeakViewRef viewRef, long targetMillis,
				TickListener listener) {
			super();
			this.viewRef = viewRef;
			this.targetMillis = targetMillis;
			this.listener = listener;
		}
	}

	/**
	 * A new entry restarts the shared timer only if its target is later than this, so an entry
	 * with an earlier target is served by the timer already running.
	 */
	private long latestTargetMillis;

	private CountDownTimer timer;

	private final long intervalMillis;// 间隔时间

	private SparseArray<TimerEntry> entries;// 记录属于group集的view，使用SparseArray可以节约内存

	CountDownGroup(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public interface TickListener {
		void onTick(View view, long millisUntilFinished);

		void onFinish(View view);
	}

	/**
	 * 开启快速计步
	 * 
	 * @param view
	 * @param millisInFuture
	 * @param listener
	 */
	protected void startTracking(View view, long millisInFuture,
			final TickListener listener) {
		 Log.i("CountDownTimers","until==");
		WeakViewRef viewRef = new WeakViewRef(view);
		// computeTarget adds no current time, and the result is compared with
		// SystemClock.elapsedRealtime, so millisInFuture is taken as an end point on that clock,
		// not as a duration.
		long targetMillis = computeTarget(millisInFuture);
		TimerEntry entry = new TimerEntry(viewRef, targetMillis, listener);
		ensureEntries();
		// current millis
		long currentMillis = SystemClock.elapsedRealtime();
		// Keyed by hash, so a second start for the same view replaces its entry.
		int viewHashCode = viewRef.identityHash();
		 Log.i("CountDownTimers", "currentMillis=="+currentMillis);
		// isExpired also dispatches: a live entry gets an immediate onTick, and an expired one
		// gets onFinish and is not stored.
		if (isExpired(entry, currentMillis)) {// 过期移除
			entries.remove(viewHashCode);
		} else {
			entries.append(viewHashCode, entry);
			// Example with a 1000 ms interval: target 10999 at current time 5000 gives a 5999 ms
			// timer ticking about every 1000 ms.
			long interval = entry.targetMillis - currentMillis;
			if (interval > 0 && targetMillis > latestTargetMillis) {
				latestTargetMillis = targetMillis;
				// The old timer is cancelled before the new one starts, so one timer per group
				// drives the ticks.
				cancelTimer();

				timer = new CountDownTimer(interval, intervalMillis) {

					@Override
					public void onTick(long millisUntilFinished) {
						notifyTick(millisUntilFinished);
					}

					@Override
					public void onFinish() {
						finishAll();
					}
				}.start();
			}
		}
	}

	private void ensureEntries() {
		if (entries == null) {
			entries = new SparseArray<TimerEntry>();
		}
	}

	/**
	 * 比如当前毫秒的记时为5秒，添2秒，那么将来2秒后的毫秒数为：现在毫秒加2000 - 这个固定毫秒间隔1
	 * 
	 * @param millisInFuture
	 *            延迟的时间
	 * @return 延迟后的当前毫秒
	 */
	private long computeTarget(long millisInFuture) {
		// With interval 1000 and 5000 passed in, the target is 5999; the entry ticks while more
		// than 1000 ms remain, that is up to clock time 4998, and finishes at 4999.
		return millisInFuture + intervalMillis - 1;
	}

	/**
	 * 通知计步
	 * @param millisUntilFinished
	 */
	private void notifyTick(final long millisUntilFinished) {
		// The timer's own millisUntilFinished is not used; each entry's remaining time is
		// recomputed from the clock.
		if (entries != null) {
			List<TimerEntry> unusedList = new ArrayList<CountDownGroup.TimerEntry>();
			long currentMillis = SystemClock.elapsedRealtime();
			for (int i = 0; i < entries.size(); i++) {
				TimerEntry entry = entries.valueAt(i);
				if (isExpired(entry, currentMillis)) {//如果过期则添加到未被使用列表
					unusedList.add(entry);
				}
			}
			// Expired entries are collected first and removed after the loop, since removing from
			// the SparseArray while indexing through it would shift the indices.
			if (!unusedList.isEmpty()) {//移除过期的view
				for (TimerEntry entity : unusedList) {
					int viewHashCode = entity.viewRef.identityHash();
					entries.remove(viewHashCode);
				}
			}
		}
	}

	/**
	 * 判断是否过期，未过期时分发计步，过期时分发完成
	 */
	private boolean isExpired(TimerEntry entry, long currentMillis) {
		long targetMillis = entry.targetMillis;
		long deltaMillis = targetMillis - currentMillis;
		Log.i("CountDownTimers", "targetMillis > currentMillis=="+(targetMillis > currentMillis));
		Log.i("CountDownTimers", "deltaMillis > mCountDownInterval=="+(deltaMillis > intervalMillis));
		// An entry counts as expired once no more than one interval remains, so onFinish can come
		// up to one interval before the target.
		if (targetMillis > currentMillis && deltaMillis > intervalMillis) {
			// countdown
			dispatchTick(entry, currentMillis);
			return false;
		} else {
			// finish
			dispatchFinish(entry);
			return true;
		}
	}

	private void dispatchTick(TimerEntry entry, long currentMillis) {
		long targetMillis = entry.targetMillis;
		TickListener listener = entry.listener;
		View v = entry.viewRef.getView();
		if (targetMillis > currentMillis && v != null && listener != null) {
			listener.onTick(v, targetMillis - currentMillis);
		}
	}

	private void dispatchFinish(TimerEntry entry) {
		View v = entry.viewRef.getView();
		TickListener listener = entry.listener;
		if (v != null && listener != null) {
			listener.onFinish(v);
		}
	}

	/**
	 * 完成任务
	 */
	private void finishAll() {
		// Every remaining entry gets onFinish, then the array is dropped; ensureEntries creates a
		// new one on the next start.
		if (entries != null) {
			TimerEntry entry;
			for (int i = 0; i < entries.size(); i++) {
				entry = entries.valueAt(i);
				dispatchFinish(entry);
			}
			clearEntries();
		}
	}

	/**
	 * 根据view停止计步
	 * @param view
	 */
	protected void stopTracking(View view) {
		// A new wrapper gives the same hash as the stored one while the view is alive, since both
		// use the view's hashCode.
		int viewHashCode = new WeakViewRef(view).identityHash();//获取当前view的hashcode
		if (entries != null) {
			TimerEntry entry = entries.get(viewHashCode);
			if (entry != null) {//存在该view
				entries.remove(viewHashCode);//则删除
			}
		}
	}

	/**
	 * 取消计时
	 */
	protected void cancel() {
		// Clears entries without calling onFinish, then stops the timer.
		clearEntries();
		cancelTimer();
	}

	private void clearEntries() {
		if (entries != null) {
			entries.clear();
			entries = null;
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();// 终止此计时器并扔掉所有当前任务
			timer = null;
		}
	}
}
