// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (result of a QQ sign-in or profile
// request). Only what this project calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
