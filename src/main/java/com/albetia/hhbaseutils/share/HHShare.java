/*
 * Shows a three-item chooser and routes the tapped index to a sharing path: both WeChat items
 * check that WeChat is installed and then share the same title-and-link text, while the QQ item
 * shares that text directly. The singleton keeps no state between calls, so every call builds its
 * own dialog and intents.
 */
package com.albetia.hhbaseutils.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.model.HHShareModel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享（单例）：弹出选择框，可以分享到微信好友、微信朋友圈和 QQ。
 * The WeChat choices need WeChat installed. The content goes out as text (title and link)
 * through the system share sheet, because the WeChat and QQ SDKs here have no share request.
 */
public class HHShare {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * These values are the tapped item indexes, so they must follow the order of the items array
	 * built in share.
	 */
	private static final int SHARE_WECHAT = 0;
	private static final int SHARE_WECHAT_MOMENTS = 1;
	private static final int SHARE_QQ = 2;
	private static HHShare instance;

	private HHShare() {
	}

	public static synchronized HHShare getInstance() {
		if (instance == null) {
			instance = new HHShare();
		}
		return instance;
	}

	/**
	 * 显示分享选择框
	 */
	public void share(final Activity activity, final HHShareModel model) {
		String[] items = new String[] { activity.getString(R.string.hh_share_wechat),
				activity.getString(R.string.hh_share_wechat_moments),
				activity.getString(R.string.hh_share_qq) };
		new AlertDialog.Builder(activity)
				.setTitle(R.string.hh_share_title)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case SHARE_WECHAT:
						case SHARE_WECHAT_MOMENTS:
							shareToWeChat(activity, model);
							break;
						case SHARE_QQ:
							shareText(activity, model);
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void shareToWeChat(Activity activity, HHShareModel model) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
		// Without WeChat the user only sees a toast and nothing is shared.
		if (!wxApi.isWXAppInstalled()) {
			TipUtils.getInstance().showToast(activity, R.string.hh_wechat_uninstalled);
			return;
		}
		shareText(activity, model);
	}

	/**
	 * 用系统分享发送标题和链接
	 */
	private void shareText(Activity activity, HHShareModel model) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
		// A title News with link L gives the text News, a newline, then L.
		intent.putExtra(Intent.EXTRA_TEXT, model.getTitle() + "\n" + model.getLinkUrl());
		// createChooser shows the app list every time, even if the user has set a default app for
		// sending text.
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.hh_share_title)));
	}
}
