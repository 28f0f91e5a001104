/*
 * Starts WeChat login through the WeChat SDK and waits for the result on a local broadcast. login
 * stores the activity and callback, shows a progress dialog, and creates and registers the API
 * object and the receiver once. It then sends an authorization request if WeChat is installed. The
 * receiver passes the OtherLoginModel carried in the broadcast's "para" extra to the latest
 * callback, and unregister removes the receiver so the next login registers it again.
 */
package com.zenvirix.baicaihui.base.thirdlogin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.thirdlogin.callback.OtherLoginCallback;
import com.zenvirix.baicaihui.base.thirdlogin.model.OtherLoginModel;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatLoginManager {

    private static WeChatLoginManager instance = null;
    private OtherLoginCallback callback;
    private OtherLoginModel loginModel = new OtherLoginModel();
    private Activity activity;
    private IWXAPI wxApi;

    /**
     * receiver and broadcastManager are set and cleared together, and a null broadcastManager
     * means nothing is registered.
     */
    private LoginResultReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    public static WeChatLoginManager getInstance() {
        if (instance == null) {
            synchronized (WeChatLoginManager.class) {
                if (instance == null) {
                    instance = new WeChatLoginManager();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, OtherLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;

        TipUtils.getInstance().showProgressDialog(activity, this.activity.getString(R.string.loginning), false);
        // The API object is built only once, with the first login's activity, and kept for the
        // singleton's life.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID", false);
            // 注册到微信
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
        if (broadcastManager == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenvirix.baicaihuilogin_wx_chat_success");
            broadcastManager = LocalBroadcastManager.getInstance(this.activity);
            receiver = new LoginResultReceiver();
            broadcastManager.registerReceiver(receiver, filter);
        }
        // 检查是否安装了微信
        if (!wxApi.isWXAppInstalled()) {
            // With WeChat missing, the dialog is dismissed and no request is sent, so the callback
            // is never called.
            TipUtils.getInstance().dismissProgressDialog();
            TipUtils.getInstance().showToast(this.activity, R.string.install_wechat_please);
        } else {
            // 向微信发送请求
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "clothing_wechat_sdk";
            LogUtils.log("ThirdLogin", "sendReq=====");
            wxApi.sendReq(req);
        }

    }

    /**
     * Does nothing when no receiver is registered, so it may be called more than once.
     */
    public void unregister() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
            broadcastManager = null;
            receiver = null;
        }
    }

    private class LoginResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenvirix.baicaihuilogin_wx_chat_success".equals(intent.getAction())) {
                // Broadcasts without a "para" extra are ignored and leave the callback uncalled.
                if (intent.getSerializableExtra("para") != null) {
                    // Replaces the field with the model sent in the broadcast.
                    loginModel = (OtherLoginModel) intent.getSerializableExtra("para");
                    callback.onLoginSuccess(loginModel);
                }
            }
        }
    }

}
