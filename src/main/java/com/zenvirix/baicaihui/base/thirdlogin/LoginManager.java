/*
 * Routes third-party login to the QQ or WeChat singleton manager and remembers which one was used
 * last, so that later activity results and logout reach the same provider.
 */
package com.zenvirix.baicaihui.base.thirdlogin;

import android.app.Activity;
import android.content.Intent;

import com.zenvirix.baicaihui.base.thirdlogin.callback.OtherLoginCallback;

public class LoginManager {

    private static LoginManager instance = null;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set by login and read by onActivityResult and logout; it stays null until the first login.
     */
    private LoginType loginType;


    public LoginManager() {
    }

    public void login(Activity activity, LoginType loginType, OtherLoginCallback callback) {
        this.loginType = loginType;
        switch (this.loginType) {
            case QQ:
                QQLoginManager.getInstance().login(activity, callback);
                break;
            case WX_CHAT:
                WeChatLoginManager.getInstance().login(activity, callback);
                break;
        }
    }

    /**
     * Only QQ gets forwarded results; WeChat reports back through a local broadcast handled inside
     * WeChatLoginManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginType == LoginType.QQ) {
            QQLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must follow a login call, since switching on a null loginType throws a NullPointerException.
     * For WeChat it only removes the broadcast receiver.
     */
    public void logout() {
        switch (loginType) {
            case QQ:
                QQLoginManager.getInstance().logout();
                break;
            case WX_CHAT:
                WeChatLoginManager.getInstance().unregister();
                break;
        }
    }

    public enum LoginType {
        QQ,
        WX_CHAT
    }
}
