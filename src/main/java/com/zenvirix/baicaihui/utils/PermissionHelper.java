/*
 * Checks whether an Activity holds every permission in a given array and, if any is missing, shows
 * a dialog that the back key cannot close, offering to open the app's system settings page.
 * Callers get one shared instance from getInstance. hasPermissions stores the Activity it
 * receives, and showPermissionDialog builds its dialog on that stored Activity, so
 * checkPermissions calls hasPermissions before showing the dialog.
 */
package com.zenvirix.baicaihui.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.albetia.hhbaseutils.LogUtils;
import com.zenvirix.baicaihui.R;

/**
 * 权限处理帮助类
 */
public class PermissionHelper {

	/**
	 * The shared instance keeps the Activity last passed to hasPermissions, so the dialog is
	 * built on the screen that asked.
	 */
	private static PermissionHelper instance;
	/** 上下文对象 */
	private Activity activity;

	/**
	 * 单例模型获取该帮助类
	 * 
	 * @return PermissionHelper对象
	 */
	public static PermissionHelper getInstance() {
		// The outer test skips locking once the instance exists; the inner test inside the lock
		// keeps two racing threads from each creating one.
		if (instance == null) {
			synchronized (PermissionHelper.class) {
				if (instance == null) {
					instance = new PermissionHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 判断是否经过授权验证
	 * 
	 * @param permission
	 *            权限类别常量
	 * @return true表示有权限，false表示没有权限
	 */
	public boolean checkPermissions(Activity activity, String[] permission) {
		// Returns true only when every permission is granted; otherwise the dialog is shown and
		// false is returned, without saying which permission was missing.
		boolean isAllGranted = false;
		// 判断是否已经赋予权限
		boolean isOpen = hasPermissions( activity, permission);
		LogUtils.log("jdoe", "isOpen=="+isOpen);
		if (isOpen) {
			// 如果全部赋予，返回true
			isAllGranted = true;
		} else {
			// 如果权限没有赋予，弹出对话框
			showPermissionDialog();
		}
		return isAllGranted;
	}

	/**
	 * 判断权限是否全部已授权
	 * 
	 * @return true表示全部已授权
	 */
	public boolean hasPermissions( Activity activity, String[] permission) {
		boolean isAllGranted = true;
		// Remembers the caller's Activity for showPermissionDialog, which has no Activity
		// parameter of its own.
		if (this.activity != activity) {
			this.activity = activity;
		}
		// 逐个检查权限
		for (String per : permission) {
			// Stops at the first permission not granted; an empty array leaves the result true.
			if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
				isAllGranted = false;
				break;
			}
		}
		return isAllGranted;

	}

	/**
	 * 显示提示对话框
	 */
	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.app_name) + activity.getString(R.string.authorize_hint_camera_write));
		builder.setPositiveButton(activity.getString(R.string.hand_authorize), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 手动授权
				Intent intent = new Intent();
				// Opens the system details page for this package, where the user can grant
				// permissions by hand; NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of
				// the back stack and the recent tasks list.
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// 这里的packageName是你应用的包名
				intent.setData(Uri.parse("package:" + activity.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				activity.startActivity(intent);
			}
		});
		// Not cancelable, so the back key and outside touches do not close it; only one of the two
		// buttons does.
		builder.setCancelable(false);
		builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = null;
		if (dialog == null) {
			dialog = builder.create();
		}
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
}
