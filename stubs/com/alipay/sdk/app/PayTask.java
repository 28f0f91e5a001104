// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (pays an order in the Alipay app).
// Only what this project calls. It reaches no Alipay app or server and pays nothing: pay() answers
// "resultStatus={6001};memo={用户取消};result={}" (6001 = the user cancelled). Only a test may make
// the next payment answer otherwise, through setNextResultStatus (e.g. "9000" = paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next pay() answers with this resultStatus instead of 6001. Used once,
     * then cleared; null clears it.
     */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        return status;
    }

    /**
     * Blocking, like the real call: run it off the main thread.
     */
    public String pay(String orderInfo, boolean showLoading) {
        // orderInfo is never read and showLoading shows nothing, whereas the real pay sends the
        // order to Alipay and can show a loading view.
        String status = takeResultStatus();
        String memo = "6001".equals(status) ? "用户取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
