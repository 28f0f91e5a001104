/*
 * Holds a view weakly, so tracked views can still be garbage-collected, and supplies the hash used
 * as the view's key.
 */
package com.zenvirix.baicaihui.utils.countdown;

import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 使用弱引用封装view，view被回收后以自身的hashcode作为标识
 *
 */
class WeakViewRef  {
	/**
	 * 当view被回收后，当前值是弱引用清空
	 */
	protected Reference<View> viewRef;

	public WeakViewRef(final View view) {
		if (view == null) {
			throw new IllegalArgumentException("view must not be null");
		}
		this.viewRef = new WeakReference<View>(view);
	}

	/**
	 * 获取view
     */
	public View getView() {
		return viewRef.get();
	}

	public int identityHash() {
		View view = viewRef.get();
		// While the view lives this is its hashCode, so separate wrappers of one view share a key.
		return view == null ? super.hashCode() : view.hashCode();
	}
}
