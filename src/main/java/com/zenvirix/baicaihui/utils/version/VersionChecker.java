/*
 * Runs the version request on a new thread, reads the result code and three nested result fields,
 * and posts the decision to the main looper through one Handler, which is also passed on to the
 * download step. A differing version name leads through a confirm dialog to downloadApk. That
 * shows a progress dialog, downloads on another thread, and on success starts the package
 * installer with a FileProvider URI. Every UI step runs on the main thread; only the request and
 * the download run off it.
 */
package com.zenvirix.baicaihui.utils.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.albetia.hhbaseutils.AppUtils;
import com.albetia.hhbaseutils.DownloadUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.ApiRequester;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Asks the server for the latest version and offers to download and install it.
 */
public class VersionChecker {
	private static VersionChecker instance;

	public static VersionChecker getInstance() {
		if (instance == null) {
			synchronized (VersionChecker.class) {
				if (instance == null) {
					instance = new VersionChecker();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads system/versioninfo on a worker thread. A version_name other than the app's own opens
	 * the update dialog. Otherwise, only when showToastIfLatest is true, a toast says the app is
	 * up to date (or gives the network error or the server's message).
	 */
	public void checkVersion(final Context context, final boolean showToastIfLatest) {
		// Bound to the main looper, so posts from both worker threads reach the UI thread whatever
		// thread calls checkVersion.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String json = ApiRequester.requestData("system/versioninfo",
						new HashMap<String, String>());
				// Everything is parsed on the worker thread and captured as finals for the posted
				// runnable.
				final int code = JsonUtils.parseResultCode(json);
				final String versionName = JsonUtils.parseNestedString(json, "result", "version_name");
				final String downloadUrl = JsonUtils.parseNestedString(json, "result", "download_url");
				final String updateDesc = JsonUtils.parseNestedString(json, "result", "update_desc");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The request can outlast the page, so once the activity is finishing no
						// dialog or toast is shown.
						if (context instanceof Activity && ((Activity) context).isFinishing()) {
							return;
						}
						// The names are compared only for equality, so any name that differs from
						// the installed one opens the dialog.
						if (100 == code && !TextUtils.isEmpty(versionName)
								&& !versionName.equals(AppUtils.getVersionName(context))) {
							showUpdateDialog(context, handler, updateDesc, downloadUrl);
						} else if (showToastIfLatest) {
							// Reached when no update is offered: 100 means the app is current or
							// the server sent no version name, -1 a failed request, anything else
							// falls back to the server's msg.
							if (100 == code) {
								TipUtils.getInstance().showToast(context, R.string.version_is_latest);
							} else if (-1 == code) {
								TipUtils.getInstance().showToast(context, R.string.hh_net_error);
							} else {
								TipUtils.getInstance().showToast(context, ResponseUtils.getResultMessage(json));
							}
						}
					}
				});
			}
		}).start();
	}

	private void showUpdateDialog(final Context context, final Handler handler, String updateDesc,
			final String downloadUrl) {
		String msg = context.getString(R.string.version_new_found);
		// The description is appended on its own line only when the server sent one.
		if (!TextUtils.isEmpty(updateDesc)) {
			msg = msg + "\n" + updateDesc;
		}
		DialogUtils.showOptionDialog(context, msg, new HHDialogListener() {
			@Override
			public void onClick(Dialog dialog, View view) {
				// The dialog's buttons do not close it by themselves, so sure dismisses before
				// downloading; cancel has a null listener, which only closes the dialog.
				dialog.dismiss();
				downloadApk(context, handler, downloadUrl);
			}
		}, null, true);
	}

	/**
	 * Downloads the apk to StoragePaths.apkPath behind a progress dialog, then starts the
	 * installer on it.
	 */
	private void downloadApk(final Context context, final Handler handler, final String downloadUrl) {
		TipUtils.getInstance().showProgressDialog(context, R.string.downloading, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Creates the target's parent folders first, since the download writes straight to
				// that path.
				new File(StoragePaths.apkPath).getParentFile().mkdirs();
				final boolean downloaded = DownloadUtils.downloadFile(downloadUrl, StoragePaths.apkPath);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Dismissed before either outcome, so the progress dialog never stays up.
						TipUtils.getInstance().dismissProgressDialog();
						if (downloaded) {
							installApk(context);
						} else {
							TipUtils.getInstance().showToast(context, R.string.hh_net_error);
						}
					}
				});
			}
		}).start();
	}

	private void installApk(Context context) {
		Uri uri = FileProvider.getUriForFile(context, "com.zenvirix.baicaihui.fileprovider",
				new File(StoragePaths.apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI;
		// FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
