// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (WeChat's answer to a
// request). Only what this project calls. errCode 0 = ok, -2 = user cancelled; getType() 1 = auth,
// 2 = send message, 5 = pay.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
