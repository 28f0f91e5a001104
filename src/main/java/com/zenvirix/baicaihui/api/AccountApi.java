/*
 * Builds the request fields for password sign-in, phone binding, third-party sign-in and
 * verification-code requests. Each map goes to ApiRequester.requestData, which adds the app
 * version under "v", posts to the server base plus the given path and returns the raw response
 * string. None of these methods parses or checks that response; callers read it, for example with
 * JsonUtils.
 */
package com.zenvirix.baicaihui.api;

import com.albetia.hhbaseutils.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

public class AccountApi {

    public static String login(String loginType, String loginName, String loginPwd,
                               String verifyCode, String deviceToken) {
        Map<String, String> params = new HashMap();
        params.put("login_name", loginName);
        // The password goes through EncodeUtils.hash twice, and only that result is put in the
        // map, so the plain password is not one of the request fields.
        params.put("login_pwd", EncodeUtils.hash(EncodeUtils.hash(loginPwd)));
        params.put("device_type", "1");
        params.put("device_token", deviceToken);
        params.put("login_type", loginType);
        params.put("verify_code", verifyCode);
        return ApiRequester.requestData("user/login", params);
    }

    public static String bindPhone(String userId, String verifyCode, String loginName) {
        Map<String, String> params = new HashMap();
        params.put("login_name", loginName);
        params.put("user_id", userId);
        params.put("verify_code", verifyCode);
        return ApiRequester.requestData("user/bindtelphone", params);
    }

    public static String thirdPartyLogin(String thirdPartyHeadImg, String thirdPartyNickname,
                                         String thirdPartyCode, String deviceToken,
                                         String loginType) {
        Map<String, String> params = new HashMap();
        params.put("thirdparty_headimg", thirdPartyHeadImg);
        params.put("thirdparty_nickname", thirdPartyNickname);
        params.put("thirdparty_code", thirdPartyCode);
        params.put("device_token", deviceToken);
        params.put("login_type", loginType);
        // Like login, this sends a fixed device_type of "1" along with the device token.
        params.put("device_type", "1");
        return ApiRequester.requestData("user/thirdpartylogin", params);
    }

    public static String getVerifyCode(String userTel, String operType) {
        Map<String, String> params = new HashMap();
        params.put("user_tel", userTel);
        params.put("oper_type", operType);
        return ApiRequester.requestData("user/getverifycodebyusertel", params);
    }
}
