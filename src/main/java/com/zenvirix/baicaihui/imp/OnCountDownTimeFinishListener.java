package com.zenvirix.baicaihui.imp;

/**
 * Count down time up.
 *
 * 倒计时结束监听事件
 */
public interface OnCountDownTimeFinishListener {
	/**
	 * Takes no arguments, so the listener must know which countdown ended.
	 */
	void onCountDownTimeFinish();
}
