/*
 * Receives WeChat SDK callbacks for login authorization and message sharing and relays each
 * outcome to the rest of the app as a broadcast. A granted authorization runs a two-step chain:
 * requestAccessToken trades the code for an open id and access token on a worker thread and posts
 * message 1 to handler. Handler then starts loadUserInfo, which fills the same loginModel with
 * avatar and nickname and posts message 2. Message 2 sends loginModel in a local broadcast, while
 * share results go out as ordinary broadcasts, so their receivers must register on a Context
 * rather than with LocalBroadcastManager.
 */
package com.zenvirix.baicaihui.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ui.HHWXEntryActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.thirdlogin.WeChatUrls;
import com.zenvirix.baicaihui.base.thirdlogin.model.OtherLoginModel;
import com.zenvirix.baicaihui.base.thirdlogin.LoginManager.LoginType;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final static String TAG = HHWXEntryActivity.class.getName();

    private IWXAPI wxApi;
    /**
     * Filled across two worker threads in sequence: the open id is set before message 1 is posted,
     * so loadUserInfo can read it, and the profile fields are set before message 2, so the
     * broadcast carries the whole model.
     */
    private OtherLoginModel loginModel = new OtherLoginModel();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 holds the access token in obj; an empty token ends the chain with a
                // network-error toast instead of a profile request.
                case 1:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        loadUserInfo(msg.obj.toString());
                    } else {
                        TipUtils.getInstance().dismissProgressDialog();
                        TipUtils.getInstance().showToast(WXEntryActivity.this, R.string.net_error);
                    }
                    break;
                // Message 2 means loginModel is complete; a login receiver must match this action
                // and read the model under the extra key "para".
                case 2:
                    Intent intent = new Intent();
                    intent.setAction("com.zenvirix.baicaihuilogin_wx_chat_success");
                    intent.putExtra("para", loginModel);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    finish();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty("YOUR_WX_APP_ID")) {
            throw new RuntimeException("please set weixin appid.edit file assets/share.json");
        }
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // The SDK parses the launching intent and calls onReq or onResp; finishing right after
        // does not stop threads started from onResp, whose results still reach handler.
        wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the new callback, otherwise handleIntent would
        // parse the intent that first created the activity.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    protected void onDestroy() {
        Log.i("lifecycle", "destory");
        super.onDestroy();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.log(TAG, "app receive weixin responce:" + resp);
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            final String code = authResp.code;// 即为所需的code
            // errCode 0 means the grant succeeded; any other value dismisses the shared progress
            // dialog and reports a failed grant.
            if (authResp.errCode == 0) {
                requestAccessToken(code);
            } else {
                TipUtils.getInstance().dismissProgressDialog();
                TipUtils.getInstance().showToast(this, R.string.privilege_grant_failed);
                finish();
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            // Only share responses of type 2 produce a broadcast.
            if (resp.getType() == 2) {
                LogUtils.log("share", "微信分享");
                Intent intent = null;
                // -2 maps to cancel, 0 to success, and -1 plus any unlisted code to failed, so
                // exactly one action is sent.
                switch (resp.errCode) {
                    case -2:// cancel
                        LogUtils.log(TAG, "weixin share cenceled");
                        intent = new Intent("action_share_cancel");
                        break;
                    case 0:// success
                        LogUtils.log(TAG, "weixin share success");
                        intent = new Intent("action_share_success");
                        break;
                    case -1:// failed
                    default:
                        LogUtils.log(TAG, "weixin share failed");
                        intent = new Intent("action_share_failed");
                        break;
                }
                sendBroadcast(intent);
                finish();
            }
        }

    }

    /**
     * 获取用户信息
     *
     * @param accessToken
     */
    private void loadUserInfo(final String accessToken) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocking network call, hence the worker thread; it uses the open id stored by
                // requestAccessToken.
                String jsonUserInfo = WeChatUrls
                        .getUserInfo(accessToken, loginModel.getOpenId());
                String head = JsonUtils.parseOptString(jsonUserInfo,
                        "headimgurl");
                String name = JsonUtils.parseOptString(jsonUserInfo,
                        "nickname");
                // the gender is checked but not stored
                if (JsonUtils.parseOptString(jsonUserInfo, "sex").equals("1")) {
                }
                loginModel.setAvatar(head);
                loginModel.setNickName(name);
                loginModel.setType(LoginType.WX_CHAT);

                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取access_token
     *
     * @param code
     */
    private void requestAccessToken(final String code) {
        LogUtils.log("login", "getToken==");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocking exchange of the authorization code; the open id and the token are both
                // parsed from this one reply.
                String jsonToken = WeChatUrls.getAccessToken(code);
                String openId = JsonUtils.parseOptString(jsonToken,
                        "openid");
                loginModel.setOpenId(openId);

                String accessToken = JsonUtils.parseOptString(jsonToken,
                        "access_token");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = accessToken;
                handler.sendMessage(msg);
            }
        }).start();
    }

}
