// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (a request the app sends to
// WeChat). Only what this project calls; it reaches no WeChat app and grants nothing.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
