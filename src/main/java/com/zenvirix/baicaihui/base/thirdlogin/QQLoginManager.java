/*
 * Drives QQ login through the Tencent SDK in two steps. login shows a progress dialog and starts
 * authorization, and the host forwards activity results to onActivityResult. AuthListener then
 * stores the token and openid and asks for the user profile, and UserInfoListener fills the shared
 * OtherLoginModel with avatar, nickname and the QQ type before handing it to the callback. The
 * singleton keeps the latest activity and callback in fields that both listeners read when they
 * fire, so a second login before the first finishes sends the first one's results to the new
 * callback.
 */
package com.zenvirix.baicaihui.base.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.thirdlogin.callback.OtherLoginCallback;
import com.zenvirix.baicaihui.base.thirdlogin.model.OtherLoginModel;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginManager {

    private static QQLoginManager instance = null;
    /**
     * One model is reused across logins; each login overwrites its fields, so the same object
     * reaches onLoginSuccess every time.
     */
    private OtherLoginModel loginModel = new OtherLoginModel();
    private Activity activity;
    private Tencent tencent;
    private OtherLoginCallback callback;
    private AuthListener authListener;
    private UserInfoListener userInfoListener;

    public static QQLoginManager getInstance() {
        if (instance == null) {
            synchronized (QQLoginManager.class) {
                if (instance == null) {
                    instance = new QQLoginManager();
                }
            }
        }
        return instance;
    }

    public QQLoginManager() {
    }

    public void login(Activity activity, OtherLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        TipUtils.getInstance().showProgressDialog(this.activity, activity.getString(R.string.loginning), false);
        // Created only once, with the activity of the first login; later logins reuse it.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity);
        }

        // Listeners are created once and reused, so onActivityResult always passes on the same
        // authListener.
        if (authListener == null) {
            authListener = new AuthListener();
        }
        if (userInfoListener == null) {
            userInfoListener = new UserInfoListener();
        }
        tencent.login(activity, "all", authListener);

    }

    /**
     * Other request codes are ignored; before any login, authListener is still null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: QQ登录请求, 10102: 应用栏请求
        if (requestCode == 11101 ||
                requestCode == 10102) {
            LogUtils.log("ThirdLogin", "loginListener========" + authListener);
            Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
        }
    }

    public void logout() {
        // Needs a prior login, since tencent is only created there.
        tencent.logout(activity);
    }


    public class AuthListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                callback.onLoginFail("AuthorizeListener response== null" +
                        activity.getString(R.string.privilege_grant_failed));
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object counts as a failed grant, the same as a null response.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                callback.onLoginFail("AuthorizeListener response length==0" +
                        activity.getString(R.string.privilege_grant_failed));
                return;
            }
            saveAuthInfo(jsonResponse);
            // The profile request reads the token through tencent.getQQToken, after saveAuthInfo
            // has stored it.
            UserInfo info = new UserInfo(activity.getApplicationContext(), tencent.getQQToken());
            info.getUserInfo(userInfoListener);
        }

        @Override
        public void onError(UiError uiError) {
            callback.onLoginFail(activity.getString(R.string.privilege_grant_failed) + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            callback.onLoginCancel();
        }

        /**
         * A missing key throws inside getString and is swallowed, and empty values skip the
         * update. In both cases onComplete still goes on to request the profile.
         */
        private void saveAuthInfo(JSONObject response) {
            try {
                String accessToken = response.getString("access_token");
                String expires = response.getString("expires_in");
                String openId = response.getString("openid");
                if (!TextUtils.isEmpty(accessToken) &&
                        !TextUtils.isEmpty(expires) &&
                        !TextUtils.isEmpty(openId)) {
                    tencent.setAccessToken(accessToken, expires);
                    tencent.setOpenId(openId);
                    loginModel.setOpenId(openId);
                }
            } catch (Exception ignored) {
            }
        }

    }

    public class UserInfoListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                callback.onLoginFail(activity.getString(R.string.privilege_grant_failed));
                return;
            }
            try {
                JSONObject jo = (JSONObject) response;
                // A missing key throws JSONException and ends in onLoginFail with the exception
                // message appended.
                String avatar = jo.getString("figureurl_qq_2");
                String nickName = jo.getString("nickname");
                loginModel.setAvatar(avatar);
                loginModel.setNickName(nickName);
                loginModel.setType(LoginManager.LoginType.QQ);
                callback.onLoginSuccess(loginModel);
            } catch (Exception e) {
                callback.onLoginFail(activity.getString(R.string.privilege_grant_failed) + "e==" + e.getMessage());
            }
        }

        @Override
        public void onError(UiError uiError) {
            callback.onLoginFail(activity.getString(R.string.privilege_grant_failed) + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            callback.onLoginCancel();
        }
    }
}
