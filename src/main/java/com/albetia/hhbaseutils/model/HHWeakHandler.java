/*
 * Lets a page post work to the UI thread without its pending messages keeping the page alive;
 * subclasses receive messages only through processHandlerMessage.
 */
package com.albetia.hhbaseutils.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the main looper that holds its owner weakly. Messages that arrive after the owner
 * has been collected are dropped.
 */
public abstract class HHWeakHandler<T> extends Handler {
	private WeakReference<T> ownerReference;

	public HHWeakHandler(T owner) {
		// Fixed to the main looper, so messages sent from any thread are handled on the UI thread.
		super(Looper.getMainLooper());
		ownerReference = new WeakReference<T>(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		if (ownerReference.get() != null) {
			processHandlerMessage(msg);
		}
	}

	/**
	 * 处理消息，只在持有者还存在时调用
	 */
	public abstract void processHandlerMessage(Message msg);
}
