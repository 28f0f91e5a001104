/*
 * Requests an SMS verification code for a phone number on a background thread and reports the
 * result through a static Handler bound to the Looper of the thread that first loads this class.
 * requestVerifyCode checks the number, shows a progress dialog and posts a Message whose what is 0
 * when the server returns code 100 and 1 otherwise. The handler dismisses the dialog, shows a
 * toast and, on success with a button set, starts a countdown on that button.
 */
package com.zenvirix.baicaihui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.AccountApi;
import com.zenvirix.baicaihui.api.JsonUtils;

/**
 * 短信验证类
 * 
 */
public class SmsCodeSender {
	/**
	 * context is static and overwritten by every request, and textView by every
	 * requestVerifyCodeWithButton call, so results are shown to the most recent caller. Without a
	 * button no countdown runs.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context context;
	@SuppressLint("StaticFieldLeak")
	private static TextView textView;
	@SuppressLint("HandlerLeak")
	private static Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TipUtils.getInstance().dismissProgressDialog();
			// On what 0, arg1 holds the countdown seconds; on what 1, it holds the server result
			// code, and -1 gets the network-error toast instead of the server message.
			switch (msg.what) {
			case 0:
				// 获取成功，提示用户已经成功发送验证码
				TipUtils.getInstance().showToast(context, (String) msg.obj);
				LogUtils.log("asmith", "msg==" + msg.obj);
				if (null != textView) {
					textView.setEnabled(true);
					CountDownHelper.getInstance().startCountDown(textView,
							msg.arg1, context);
				}
				break;
			case 1:
				// 获取失败，提示错误内容
				switch (msg.arg1) {
				case -1:
					TipUtils.getInstance().showToast(context, R.string.hh_net_error);
					break;
				default:
					TipUtils.getInstance().showToast(context, (String) msg.obj);
					break;

				}
				break;
			}
		}
	};

	/**
	 * 请求验证码的方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param phone
	 *            手机号码
	 * @param type
	 *            验证码类型
	 */
	public static void requestVerifyCode(final Context context,final String phone, final String type,
			final int countDownSeconds) {
		SmsCodeSender.context = context;
		if (TextUtils.isEmpty(phone)) {
			TipUtils.getInstance().showToast(context, R.string.input_phone_num);
		} else if (phone.length() < 11) {
			// Numbers of 11 characters or more pass; only shorter ones are rejected here.
			TipUtils.getInstance().showToast(context, R.string.input_true_phone);
		} else {
			// The dialog is not cancelable, so the user waits until the handler dismisses it on a
			// result.
			TipUtils.getInstance().showProgressDialog(context, R.string.hh_loading, false);
			new Thread() {
				@Override
				public void run() {
					String verifyCodeResult = AccountApi.getVerifyCode(phone, type);
					int code = JsonUtils.parseResultCode(verifyCodeResult);
					String msg = JsonUtils.parseOptString(verifyCodeResult,
							"msg");
					Message message = new Message();
					// Only result code 100 counts as success; the server's msg text goes in obj in
					// both cases.
					if (100 == code) {
						message.what = 0;
						message.arg1 = countDownSeconds;
					} else {
						message.what = 1;
						message.arg1 = code;
					}
					message.obj = msg;
					messageHandler.sendMessage(message);
				}
			}.start();
		}
	}

	/**
	 * 请求验证码的方法，带开始动画的
	 * 
	 * @param phone
	 *            手机号码
	 * @param type
	 *            验证码类型
	 * @param textView
	 *            触发的控件
	 */
	public static void requestVerifyCodeWithButton(final Context context,
			final String phone, final String type, final TextView textView) {
		SmsCodeSender.context = context;
		SmsCodeSender.textView = textView;
		// A request through a button always counts down 120 seconds.
		requestVerifyCode(context, phone, type, 120);
	}
}
