// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. Only what this project
// calls. The IWXAPI it makes sees no WeChat app: isWXAppInstalled() is false,
// getWXAppSupportAPI() is 0 (no pay support), sendReq sends nothing and answers false, and
// handleIntent finds no WeChat answer in the Intent, so sign-in, pay and share are never granted.
// Only a test may hand an answer to the next handleIntent, through setNextResponse.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {
    private static BaseResp nextResponse;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // context, appId and checkSignature are ignored, whereas the real factory builds an API
        // tied to that app id.
        return new StandInApi();
    }

    /**
     * For tests only: the next handleIntent of any stand-in IWXAPI passes resp to its handler's
     * onResp, as if WeChat had answered. Used once, then cleared; null clears it.
     */
    public static synchronized void setNextResponse(BaseResp resp) {
        nextResponse = resp;
    }

    private static synchronized BaseResp takeNextResponse() {
        BaseResp resp = nextResponse;
        nextResponse = null;
        return resp;
    }

    private static class StandInApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            // Always false, whereas the real registerApp registers the app id with WeChat.
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp = takeNextResponse();
            if (resp == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
