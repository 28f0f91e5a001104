// Stand-in for the QQ SDK's com.tencent.tauth.UiError (why a QQ request failed). Only what this
// project calls.
package com.tencent.tauth;

public class UiError {
    public String errorDetail;
}
