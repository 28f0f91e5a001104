// Stand-in for the QQ SDK's com.tencent.connect.UserInfo (reads the QQ profile of a signed-in
// user). Only what this project calls. No QQ server answers: getUserInfo ends in the listener's
// onCancel(), on the main thread after the call returns.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    /**
     * The context and token are dropped here; the real UserInfo uses the token for its profile
     * request.
     */
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
