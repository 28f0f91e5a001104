/*
 * Finds a view by id, cast to the type the call site expects. A wrong type throws
 * ClassCastException at that call site, and a missing id gives null.
 */
package com.albetia.hhbaseutils;

import android.view.View;

/**
 * 查找视图，返回值不用强转
 */
public class ViewFinder {

	@SuppressWarnings("unchecked")
	public static <V extends View> V findView(View parent, int id) {
		return (V) parent.findViewById(id);
	}
}
