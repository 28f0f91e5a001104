// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the app's link to the WeChat
// app). Only what this project calls. The stand-in made by WXAPIFactory sees no WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
