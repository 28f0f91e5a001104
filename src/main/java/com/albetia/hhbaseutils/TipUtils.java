/*
 * Shows toasts and at most one progress dialog, which is tracked in the singleton's progressDialog
 * field. Each show closes the previous dialog before it opens a new one, and dismissProgressDialog
 * closes the dialog and forgets it. The dialog calls must run on the main thread, as for any
 * Android view.
 */
package com.albetia.hhbaseutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具：Toast 和模态的进度对话框。同一时间只有一个进度对话框，
 * 可以在 Handler 里用 dismissProgressDialog 关掉。
 */
public class TipUtils {
	private static TipUtils instance;
	private ProgressDialog progressDialog;

	private TipUtils() {
	}

	public static synchronized TipUtils getInstance() {
		if (instance == null) {
			instance = new TipUtils();
		}
		return instance;
	}

	public void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public void showToast(Context context, String msg) {
		// The application context means the toast holds no reference to the calling Activity.
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog can be cancelled with the back key.
	 */
	public void showProgressDialog(Context context, int resId) {
		showProgressDialog(context, context.getString(resId), true);
	}

	public void showProgressDialog(Context context, String msg) {
		showProgressDialog(context, msg, true);
	}

	public void showProgressDialog(Context context, int resId, boolean cancelable) {
		showProgressDialog(context, context.getString(resId), cancelable);
	}

	/**
	 * context must be an Activity. A dialog that is still showing is closed first.
	 */
	public void showProgressDialog(Context context, String msg, boolean cancelable) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		// Touches outside never close the dialog; when cancelable is true, only the back key does.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog is no longer showing, for example after the user cancelled
		// it, so the next show starts fresh.
		progressDialog = null;
	}
}
