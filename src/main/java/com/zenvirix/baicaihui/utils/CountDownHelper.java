/*
 * Runs a one-second CountDownTimer that disables a button, writes the remaining seconds on it, and
 * restores its text and enabled state when the time is up. The shared instance holds no state, so
 * each call starts its own timer.
 */
package com.zenvirix.baicaihui.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the "get verification code" button.
 */
public class CountDownHelper {
	private static CountDownHelper instance;

	public static CountDownHelper getInstance() {
		if (instance == null) {
			synchronized (CountDownHelper.class) {
				if (instance == null) {
					instance = new CountDownHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Disables the button and shows the seconds left ("120s", "119s", ...). When the time is up the
	 * button shows the text it had before and can be tapped again.
	 */
	public void startCountDown(final TextView button, int seconds, Context context) {
		// Captured before the first tick overwrites the text, so onFinish can put it back.
		final CharSequence oldText = button.getText();
		button.setEnabled(false);
		new CountDownTimer(seconds * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up because millisUntilFinished usually lands just under a whole second:
				// 119998 ms becomes (119998 + 999) / 1000 = 120, not 119.
				button.setText(((millisUntilFinished + 999) / 1000) + "s");
			}

			@Override
			public void onFinish() {
				button.setText(oldText);
				button.setEnabled(true);
			}
		}.start();
	}
}
