/*
 * Keeps a process-wide list of weak references to activities. getInstance makes the single
 * instance lazily under the class lock. Each addActivity first drops entries whose activity has
 * been collected, then appends the new one, so the list never holds an activity alive.
 */
package com.albetia.hhbaseutils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 打开的 Activity 栈（单例）。只弱引用 Activity，已回收的在下次添加时移除。
 */
public class ActivityStack {
	private static ActivityStack instance;
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/**
	 * An activity added twice gets two entries; the only entries ever removed are references that
	 * have been cleared.
	 */
	public void addActivity(Activity activity) {
		Iterator<WeakReference<Activity>> iterator = activities.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().get() == null) {
				iterator.remove();
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}
}
