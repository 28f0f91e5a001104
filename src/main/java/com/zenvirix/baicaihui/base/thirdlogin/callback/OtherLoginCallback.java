/*
 * Defines how a third-party login reports its outcome: success with a user model, failure with a
 * message, or cancellation by the user.
 */
package com.zenvirix.baicaihui.base.thirdlogin.callback;

import com.zenvirix.baicaihui.base.thirdlogin.model.OtherLoginModel;

public interface OtherLoginCallback {

    /**
     * 登录成功执行方法
     * loginModel 存储用户信息
     */
    void onLoginSuccess(OtherLoginModel loginModel);

    /**
     * 登录失败执行方法
     * message
     * 错误信息
     */
    void onLoginFail(String message);

    /**
     * 用户取消登录
     */
    void onLoginCancel();
}
