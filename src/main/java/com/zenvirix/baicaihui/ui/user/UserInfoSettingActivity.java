/*
 * Shows and edits the signed-in user's account settings. onPageLoad fetches the profile on a
 * worker thread and posts handler message 0 (or an error), which processHandlerMsg turns into a
 * load state and view refresh. Tapping the head picks one image and uploads it through
 * updateUserInfo, whose worker stores the new head URL and posts message 1. Camera and storage
 * permissions are checked at setup and again on every restart, with non-cancelable dialogs that
 * close the page when cancelled. Logout clears notifications and the session, then restarts
 * MainActivity in a fresh task.
 */
package com.zenvirix.baicaihui.ui.user;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseImageActivity;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.MainActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.UserCenterApi;
import com.zenvirix.baicaihui.base.address.ui.UserAddressListActivity;
import com.zenvirix.baicaihui.base.setting.ui.AboutUsActivity;
import com.zenvirix.baicaihui.model.user.UserCenterModel;
import com.zenvirix.baicaihui.ui.WebViewHelperActivity;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.PermissionUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 用户信息修改设置
 */
public class UserInfoSettingActivity extends HHBaseImageActivity implements View.OnClickListener {

	/**
	 * Read only when request 1002 returns RESULT_OK, where it is passed to updateUserInfo as the
	 * head image path.
	 */
	private String selectedImagePath;
	/**
	 * Written by the upload worker thread on code 100 and read on the main thread when message 1
	 * arrives, so it holds the URL from the last successful upload.
	 */
	private String headImageUrl;
	/**
	 * Set by the loadUserInfo worker on code 100 and read by refreshUserInfoViews; until then it
	 * stays null and the refresh does nothing.
	 */
	private UserCenterModel userInfo;
	
	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.account_settings);
		return false;
	}

	@Override
	public void onPageLoad() {
		// Starts the asynchronous profile load; its result comes back through processHandlerMsg.
		loadUserInfo();
	}

	/** 头像 */
	private ImageView headImage;
	/** 昵称 */
	private TextView nickText;
	/** 绑定手机 */
	private TextView phoneText;
	/** 采购商编号 */
	private TextView purchasingNoText;
	/** 地址管理 */
	private TextView addressManagerText;
	/** 自动续费协议 */
	private TextView agreementText;
	/** 关于我们 */
	private TextView aboutUsText;
	/** 退出登录 */
	private TextView loginOutText;

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_user_info_setting, null);
		headImage = findView(view, R.id.img_userinfo_head);
		nickText = findView(view, R.id.tv_userinfo_nick);
		phoneText = findView(view, R.id.tv_userinfo_phone);
		purchasingNoText = findView(view, R.id.tv_userinfo_purcha_no);
		addressManagerText = findView(view, R.id.tv_userinfo_adress_manager);
		agreementText = findView(view, R.id.tv_userinfo_agreement);
		aboutUsText = findView(view, R.id.tv_userinfo_about_we);
		loginOutText = findView(view, R.id.tv_userinfo_login_out);
		return view;
	}

	@Override
	public void initValues() {
		// Runs during setup, so the system prompt or a dialog appears before the user can tap the
		// head image.
		checkPermissions();
	}

	@Override
	public void initListeners() {
		headImage.setOnClickListener(this);
		nickText.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		addressManagerText.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		aboutUsText.setOnClickListener(this);
		loginOutText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_userinfo_head:
			// Asks for a single image; onImagesSelected uploads the first returned path.
			pickImages(1);
			break;
		case R.id.tv_userinfo_nick:
			Intent nickIntent = new Intent(getPageContext(), UserEditNickActivity.class);
			// Passes the current trimmed nickname under "content"; onActivityResult matches
			// request code 2 and reads the edited value back from the same key.
			nickIntent.putExtra("content", nickText.getText().toString().trim());
			startActivityForResult(nickIntent, 2);
			break;
		case R.id.tv_userinfo_phone:
			Intent phoneIntent = new Intent(getPageContext(), UserBindPhoneActivity.class);
			phoneIntent.putExtra("is_bind", 1);
			startActivity(phoneIntent);
			break;
		case R.id.tv_userinfo_adress_manager:
			Intent addressIntent=new Intent(getPageContext(), UserAddressListActivity.class);
			startActivity(addressIntent);
			break;
		case R.id.tv_userinfo_agreement:
			Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
			intent.putExtra("title",getString(R.string.terms_of_use_title));
			intent.putExtra("helper_id","1");
			startActivity(intent);
			break;
		case R.id.tv_userinfo_about_we:
			Intent aboutWeIntent=new Intent(getPageContext(), AboutUsActivity.class);
			startActivity(aboutWeIntent);
			break;
		case R.id.tv_userinfo_login_out:
			showLogoutDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the user comes back to the page, for example from the settings screen. Any of
		// the three permissions still missing shows the settings dialog; otherwise any ignored
		// app-op shows the request dialog. Unlike checkPermissions, this app-op check is not
		// limited to MIUI devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasPermissions()) {
				showPermissionSettingsDialog();
			}else{
				if (!isAppOpsAllowed()){
					showPermissionRequestDialog();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, so a cancelled nickname edit leaves the current text
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				// 昵称
				nickText.setText(data.getStringExtra("content"));
				break;
			case 1002:
				// Type "0" is the head-image edit, the same type onImagesSelected uses.
				updateUserInfo("0", selectedImagePath);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 第一步：检查是否有相应的权限
	 */
	public void checkPermissions() {
		// Below API 23 permissions are granted at install time, so nothing is checked or
		// requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (hasPermissions()) {
				// 有权限时，小米设备还需检查AppOps
				if (isMiuiDevice() && !isAppOpsAllowed()) {
					showPermissionRequestDialog();
				}
			} else {
				// Requests the same three permissions hasPermissions checks; request code 3 is
				// matched in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
			}
		}
	}

	/**
	 * 第二步：判断是否已授予所有给定的权限
	 */
	private boolean hasAllPermissions(String[] permissions) {
		// Returns false at the first permission that is not granted; an empty array yields true.
		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}


	/**
	 * 第三步：没有通过允许权限的操作
	 */
	AlertDialog permissionSettingsDialog = null;

	/**
	 * Both dialogs are cached, so repeated calls from onRestart reuse one instance, and the
	 * isShowing check keeps it from being shown twice.
	 */
	AlertDialog permissionRequestDialog = null;

	private void showPermissionSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.app_name) + getString(R.string.permission_hint));
		builder.setPositiveButton(getString(R.string.authorization), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The "package:" URI opens this app's detail page in system settings. NO_HISTORY
				// keeps that page from staying on the stack, so returning here triggers onRestart
				// and a fresh check.
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
		});
		// Not cancelable: the user must either go to settings or cancel, and cancel finishes the
		// activity.
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 关闭页面
				finish();
			}
		});
		// Only the first builder is turned into a dialog; builders made by later calls are
		// discarded.
		if (permissionSettingsDialog == null) {
			permissionSettingsDialog = builder.create();
		}
		if (null != permissionSettingsDialog && !permissionSettingsDialog.isShowing()) {
			permissionSettingsDialog.show();
		}
	}

	private void showPermissionRequestDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.app_name) + getString(R.string.permission_hint));
		builder.setPositiveButton(getResources().getText(R.string.authorization), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PermissionUtils.openAppSettings(UserInfoSettingActivity.this);
			}
		});
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 关闭页面
				finish();
			}
		});
		if (permissionRequestDialog == null) {
			permissionRequestDialog = builder.create();
		}
		if (null != permissionRequestDialog && !permissionRequestDialog.isShowing()) {
			permissionRequestDialog.show();
		}
	}

	/**
	 * 第四步：总的权限判断
	 */
	public boolean hasPermissions() {
		return hasAllPermissions(new String[]{Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
	}

	/**
	 * 第五步：判断是否是小米设备
	 */
	public boolean isMiuiDevice() {
		String manufacturer = Build.MANUFACTURER;
		System.out.println("Build.MANUFACTURER = " + manufacturer);
		// The match is exact and case-sensitive. Any other manufacturer returns false without
		// reading build.prop.
		if (manufacturer.equals("Xiaomi")) {
			System.out.println("this is a xiaomi device");
			Properties prop = new Properties();
			try {
				// Reads the system build.prop from the root directory; any IOException counts as
				// not MIUI.
				prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// Any one of the three MIUI keys being present is enough to return true.
			return prop.getProperty("ro.miui.ui.version.code", null) != null
					|| prop.getProperty("ro.miui.ui.version.name", null) != null
					|| prop.getProperty("ro.miui.internal.storage", null) != null;
		}
		return false;
	}

	/**
	 * 第六步：判断AppOpsManager中相关操作是否都未被忽略
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public boolean isAppOpsAllowed() {
		AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		// Checks five ops, including location and phone state, which are not among the three
		// runtime permissions requested here.
		String[] ops = new String[]{
				AppOpsManager.OPSTR_FINE_LOCATION,
				AppOpsManager.OPSTR_CAMERA,
				AppOpsManager.OPSTR_READ_PHONE_STATE,
				AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE,
				AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE
		};
		// Outside an incoming binder call, this returns the app's own uid.
		int uid = Binder.getCallingUid();
		String packageName = getPackageName();
		for (String op : ops) {
			// Only MODE_IGNORED counts as blocked; every other mode is treated as allowed.
			if (appOps.checkOp(op, uid, packageName) == AppOpsManager.MODE_IGNORED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 第七步：权限回调的时候触发
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 3) {
			// If grantResults is empty (the request was interrupted), this stays true and no
			// dialog is shown.
			boolean isAllGranted = true;
			// 判断是否所有的权限都已经授予了
			for (int grant : grantResults) {
				if (grant != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}
			if (isAllGranted) {
				return;
			} else {
				//如果有权限拒绝，调用showPermissionSettingsDialog();
				showPermissionSettingsDialog();
			}
		}
	}

	/**
	 * 更新用户信息
	 */
	private void updateUserInfo(final String modifyType, final String filePath) {
		// The progress dialog is shown on the main thread before the worker starts, and
		// processHandlerMsg dismisses it when any message arrives.
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = UserCenterApi.editUserInfo(SessionPrefs.getUserId(getPageContext()), modifyType, filePath);
				int code = JsonUtils.parseResultCode(json);
				String msg = ResponseUtils.getResultMessage(json);
				if (100 == code) {
					// Parsed from result.edit_value and stored before the message is sent, so the
					// handler sees the new URL.
					headImageUrl=JsonUtils.parseNestedString(json, "result", "edit_value");
				}
				// Posts message 1. processHandlerMsg reads the result code from arg1 and the
				// server text from obj.
				ResponseUtils.sendResultMessage(getHandler(), 1, code, msg);
			}
		}).start();
	}
	
	

	@Override
	protected void onImagesSelected(ArrayList<String> pathList) {
		// 修改用户头像
		updateUserInfo("0", pathList.get(0));
	}

	/** 退出登录确认对话框 */
	private void showLogoutDialog() {
		DialogUtils.showOptionDialog(getPageContext(), getString(R.string.quit_login_out), 
				new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						TipUtils.getInstance().showProgressDialog(getPageContext(),R.string.watting);
						// Runs before clearUser, while the session still holds the current user's
						// data.
						SessionPrefs.uploadClientId(getPageContext(), SessionPrefs.getClientId(getPageContext()));
						//NotificationManager 是一个系统Service，必须通过 getSystemService 方法来获取。清除所有通知栏通知
						NotificationManager notificationManager = (NotificationManager) getPageContext().getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancelAll();
						SessionPrefs.clearUser(getPageContext());
						TipUtils.getInstance().dismissProgressDialog();
						Intent intent = new Intent(getPageContext(), MainActivity.class);
						// CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return
						// to pages of the logged-out user.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
				}, new HHDialogListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}, true);
	}

	/** 获取用户信息 */
	private void loadUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This blocking network call runs on the worker thread. Results reach the views
				// only through the handler.
				String json = UserCenterApi.getUserInfo(SessionPrefs.getUserId(getPageContext()));
				int code = JsonUtils.parseResultCode(json);
				// Code 100 sends message 0; any other code goes to message 100, which shows the
				// no-data or failed state.
				if (100 == code) {
					userInfo = JsonParseUtils.getModel(UserCenterModel.class, json);
					// Caches the parsed profile in session prefs in addition to the userInfo
					// field.
					SessionPrefs.saveUserCenter(getPageContext(), userInfo);
					ResponseUtils.sendResultMessage(getHandler(), 0, code, "");
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, "");
				}
			}
		}).start();
	}

	/** 刷新用户信息显示 */
	private void refreshUserInfoViews() {
		if (userInfo != null) {
			// 头像
			ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_head_round, userInfo.getHead_img(), headImage);
			// 昵称
			nickText.setText(userInfo.getNick_name());
			// 绑定手机
			if (!TextUtils.isEmpty(SessionPrefs.getLoginName(getPageContext()))) {
				// The phone text comes from the saved login name rather than the model; when that
				// is empty, the text keeps its layout value.
				phoneText.setText(SessionPrefs.getLoginName(getPageContext()));
			}
			// 采购商编号
			purchasingNoText.setText(userInfo.getPurchasing_no());
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed for every message, including load results for which no dialog was shown.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			changeLoadState(HHLoadState.SUCCESS);
			refreshUserInfoViews();
			break;
		case 1:
			// Code 100 means the upload succeeded: the server message is toasted and the new head
			// URL is loaded, with the round default head as placeholder.
			if (100 == msg.arg1) {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
				ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_head_round, headImageUrl, headImage);
			} else if (-1 == msg.arg1) {
				// Code -1 shows the fixed network-error string instead of a server message.
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			}
			break;
		case 100:
			// Code 101 shows the no-data state; every other failure code shows the failed state.
			if (101 == msg.arg1) {
				changeLoadState(HHLoadState.NODATA);
			} else {
				changeLoadState(HHLoadState.FAILED);
			}
			break;

		default:
			break;
		}
	}
}
