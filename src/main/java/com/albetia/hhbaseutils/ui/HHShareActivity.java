/*
 * Turns share-result broadcasts into calls of dismissLoading for any activity that extends this
 * class. The receiver is registered in onCreate and unregistered in onDestroy, so it listens only
 * while the activity exists. Each broadcast is mapped to a result code and passed on, and
 * subclasses override dismissLoading to react to it.
 */
package com.albetia.hhbaseutils.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.albetia.hhbaseutils.TipUtils;

/**
 * A page that can share. The share results come back as the global broadcasts
 * action_share_success / action_share_cancel / action_share_failed (sent by the WeChat entry
 * activity), and each one calls dismissLoading.
 */
public abstract class HHShareActivity extends HHBaseImageActivity {
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// shareType: 0 success, 1 cancelled, 2 failed. platformType: 0 WeChat, the only
			// sender of these broadcasts.
			int shareType;
			if ("action_share_success".equals(intent.getAction())) {
				shareType = 0;
			} else if ("action_share_cancel".equals(intent.getAction())) {
				shareType = 1;
			} else {
				// The filter admits only three actions, so reaching here means
				// action_share_failed.
				shareType = 2;
			}
			dismissLoading(shareType, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_share_success");
		filter.addAction("action_share_cancel");
		filter.addAction("action_share_failed");
		// The broadcasts come from this app only.
		if (Build.VERSION.SDK_INT >= 33) {
			// RECEIVER_NOT_EXPORTED exists from API 33; with it, other apps cannot deliver these
			// actions.
			registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(shareReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a receiver still registered after destruction
		// would leak the activity.
		unregisterReceiver(shareReceiver);
		super.onDestroy();
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}

	/**
	 * Called when a share result comes back; closes the progress dialog.
	 */
	protected void dismissLoading(int shareType, int platformType) {
		// Both arguments are ignored here; an override that still wants the dialog closed calls
		// this method.
		TipUtils.getInstance().dismissProgressDialog();
	}
}
