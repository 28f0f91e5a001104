/*
 * Starts an Alipay payment off the calling thread and reads the returned status string to decide
 * whether it succeeded.
 */
package com.zenvirix.baicaihui.base.account.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝调用帮助类
 * 
 */
public class AlipayHelper {

	/**
	 * 在子线程中调用支付宝，结果以 what 为 10000 的消息发给 handler
	 */
	public static void pay(final Activity activity, final Handler handler,
			final String orderInfo) {
		// PayTask.pay blocks until the payment ends, so it runs on a new thread, and the raw
		// result reaches the caller as a message with what 10000 on the handler's thread.
		Thread payThread = new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = new Message();
				msg.what = 10000;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		payThread.start();

	}

	/**
	 * 支付是否成功
	 */
	public static boolean isPaySuccess(String status) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(status)) {
			String resultStatus = "";
			// For "resultStatus={9000};memo={}" the first part matches and "{9000}" loses its
			// first and last characters, giving true. Empty input, or input with no resultStatus
			// part, gives false.
			String[] result = status.split(";");
			for (int j = 0; j < result.length; j++) {
				if (result[j].startsWith("resultStatus=")) {
					resultStatus = result[j].split("=")[1];
					// 去掉首尾的括号
					resultStatus = resultStatus.substring(1,
							resultStatus.length() - 1);
					break;
				}
			}
			if (resultStatus.equals("9000")) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

}
