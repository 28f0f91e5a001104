/*
 * Builds the settings screen: initView inflates the layout and keeps its rows, initValues fills in
 * the cache size and hides logout for a guest, and initListeners routes every row to onClick.
 * initValues and initListeners use the fields that initView sets, so initView must run first. Most
 * rows only open another page. Clear cache works in place, and logout asks for confirmation before
 * it drops the session and restarts the app's main screen.
 */
package com.zenvirix.baicaihui.base.setting.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.baicaihui.MainActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.utils.AppConfigUtils;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.baicaihui.utils.config.AppConfigManager;

/**
 * 系统设置页面
 * 
 */
public class SettingMainActivity extends HHBaseActivity implements View.OnClickListener {
	/** 修改支付密码 */
	private TextView payPwdText;
	/** 修改密码 */
	private TextView pwdText;
	/** 意见反馈 */
	private TextView feedbackText;
	/** 清除缓存 */
	private TextView	clearCacheText;
	/** 清除缓存布局*/
	private LinearLayout clearCacheLayout;
	/** 关于我们 */
	private TextView aboutUsText;
	/** 注销登录 */
	private TextView logoutText;
	
	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.setting_activity_main, null);
		payPwdText = findView(view, R.id.tv_setting_pay_pwd);
		pwdText = findView(view, R.id.tv_setting_pwd);
		feedbackText = findView(view, R.id.tv_feedback);
		clearCacheLayout = findView(view, R.id.ll_user_setting_clear);
		aboutUsText = findView(view, R.id.tv_setting_about_we);
		logoutText = findView(view, R.id.tv_login_off);
		clearCacheText = findView(view, R.id.tv_setting_clear);

		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.setting);
		
		// Shows the size of everything under StoragePaths.rootDir in clearCacheText. Clearing
		// later passes the same path and view to clearCacheAndShow.
		AppConfigUtils.getInstance().showCacheSize(StoragePaths.rootDir,clearCacheText, getPageContext());

		// 没有登录则隐藏退出登录按钮
		if (!SessionPrefs.isLoggedIn(getPageContext())) {
			logoutText.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListeners() {
		payPwdText.setOnClickListener(this);
		pwdText.setOnClickListener(this);
		feedbackText.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		aboutUsText.setOnClickListener(this);
		logoutText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_setting_pay_pwd:
			startActivity(new Intent(getPageContext(), PwdPaySetActivity.class));
			break;
		case R.id.tv_setting_pwd:
			startActivity(new Intent(getPageContext(), PwdLoginEditActivity.class));
			break;
		case R.id.tv_feedback:
			startActivity(new Intent(getPageContext(), FeedbackActivity.class));
			break;
		case R.id.ll_user_setting_clear:
			// Two separate clears run: first the files under rootDir, with clearCacheText handed
			// over for display, then AppConfigManager's own cache.
			AppConfigUtils.getInstance().clearCacheAndShow(StoragePaths.rootDir,clearCacheText,getPageContext(), true);
			AppConfigManager.getInstance().clearCache(getPageContext());
			break;
		case R.id.tv_setting_about_we:
			startActivity(new Intent(getPageContext(), AboutUsActivity.class));
			break;
		case R.id.tv_login_off:
			// 弹出是否退出提示框
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示退出登录对话框
	 */
	private void showLogoutDialog() {
		DialogUtils.showOptionDialog(getPageContext(), getString(R.string.quit_login_out), new HHDialogListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				((NotificationManager) getPageContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
				SessionPrefs.clearUser(getPageContext());
				Intent loginOutIntent = new Intent(getPageContext(), MainActivity.class);
				// NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot
				// return to this page or to others opened while logged in.
				loginOutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginOutIntent);
				dialog.dismiss();
				finish();
			}
		}, new HHDialogListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				// Cancel only closes the dialog and leaves the session as it was.
				dialog.dismiss();
			}
		}, true);
	}

	@Override
	public void processHandlerMsg(Message msg) {
		
	}

}
