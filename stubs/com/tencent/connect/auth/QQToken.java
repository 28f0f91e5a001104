// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken (the sign-in token Tencent holds).
// It holds what Tencent is given; no QQ server issues or checks it.
package com.tencent.connect.auth;

public class QQToken {
    private String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
