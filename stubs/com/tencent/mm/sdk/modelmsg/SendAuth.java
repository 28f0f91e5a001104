// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (WeChat sign-in request and
// answer). Only what this project calls; sending it reaches no WeChat app.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** The authorization code WeChat hands back on success. */
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
