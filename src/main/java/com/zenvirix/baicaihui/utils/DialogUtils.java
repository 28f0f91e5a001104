/*
 * Builds an AlertDialog with positive and negative buttons, shows it, and then swaps the buttons'
 * click handling for ButtonListener, which routes each click to the matching HHDialogListener.
 */
package com.zenvirix.baicaihui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.zenvirix.baicaihui.R;

/**
 * The app's confirm dialog: a message with a "sure" and a "cancel" button.
 */
public class DialogUtils {

	/**
	 * The buttons do not close the dialog by themselves: each listener gets the dialog and the
	 * clicked button and dismisses it when it is done. A null listener just closes the dialog.
	 * cancelable decides whether back and outside taps close it.
	 */
	public static void showOptionDialog(Context context, String msg,
			final HHDialogListener sureListener,
			final HHDialogListener cancelListener, boolean cancelable) {
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(R.string.sure, null)
				.setNegativeButton(R.string.cancel, null)
				.setCancelable(cancelable)
				.create();
		dialog.setCanceledOnTouchOutside(cancelable);
		// getButton returns the buttons only once show has built the dialog's views, so the
		// listeners must be set after this call. Setting them on the views replaces the dialog's
		// own handler, which would dismiss on every click.
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new ButtonListener(dialog, sureListener));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new ButtonListener(dialog, cancelListener));
	}

	/**
	 * Holds the dialog so a click can either dismiss it or hand it, with the clicked view, to the
	 * caller's listener.
	 */
	private static class ButtonListener implements View.OnClickListener {
		private AlertDialog dialog;
		private HHDialogListener listener;

		ButtonListener(AlertDialog dialog, HHDialogListener listener) {
			this.dialog = dialog;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			if (listener == null) {
				dialog.dismiss();
			} else {
				listener.onClick(dialog, v);
			}
		}
	}
}
