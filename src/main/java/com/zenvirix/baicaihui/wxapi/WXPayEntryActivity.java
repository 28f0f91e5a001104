/*
 * Receives WeChat payment callbacks and rebroadcasts the result locally, choosing one of three
 * pay-state actions from the response code; the activity finishes after every response.
 */
package com.zenvirix.baicaihui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // The SDK dispatches the launching intent to onReq or onResp; the activity stays open
        // until onResp finishes it.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent keeps getIntent() current when a new payment callback reaches an existing
        // instance.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == 5) {
            Intent intent = new Intent();
            // errCode 0 is success, -2 is cancel and any other value is failed; responses of a
            // type other than 5 send nothing but still close the activity.
            if (resp.errCode == 0) {//支付成功
                intent.setAction("com.zenvirix.baicaihuimeet_pay_state_success");
            } else if (resp.errCode == -2) {//取消支付
                intent.setAction("com.zenvirix.baicaihuimeet_pay_state_cancel");
            } else {//支付失败
                intent.setAction("com.zenvirix.baicaihuimeet_pay_state_failed");
            }
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
        }
        finish();
    }


}
