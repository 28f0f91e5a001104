/*
 * Static wrappers for settings-related server calls. Each public method fills a string parameter
 * map and sends it through one of three private helpers. These prefix the endpoint with "user/" or
 * "system/" and hand it to ApiRequester, passing its string result back unchanged. Feedback is the
 * only call sent as an upload carrying an image map. Password changes send hashed values rather
 * than the raw text.
 */
package com.zenvirix.baicaihui.base.setting;

import com.albetia.hhbaseutils.EncodeUtils;
import com.zenvirix.baicaihui.base.setting.model.UserFeedBackGalleryModel;
import com.zenvirix.baicaihui.api.ApiRequester;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingApi {

	/**
	 * 获取验证码接口
	 */
	public static String requestVerifyCode(String userTel, String operType) {
		Map<String, String> params = new HashMap<>();
		params.put("user_tel", userTel);
		params.put("oper_type", operType);
		// Resolves to the endpoint "user/getverifycodebyusertel".
		return requestUserData("getverifycodebyusertel", params);
	}

	/**
	 * 请求帮助链接接口
	 */
	public static String requestHelperUrl(String helperId) {
		Map<String, String> params = new HashMap<>();
		params.put("helper_id", helperId);
		return requestSystemData("usehelperurl", params);
	}

	/**
	 * 用户意见反馈
	 */
	public static String submitFeedback(String feedBackContent, String tel,
			String type, String user_id, List<UserFeedBackGalleryModel> images) {
		Map<String, String> params = new HashMap<>();
		params.put("feed_back_content", feedBackContent);
		params.put("tel_phone", tel);
		params.put("feed_back_type", type);
		params.put("user_id", user_id);
		Map<String, String> fileSourceMap = new HashMap<>();
		// images must not be null. Entries whose big image is the "add" placeholder are skipped,
		// and the keys are the original indices. For example, [a.jpg, b.jpg, add] becomes
		// {"0":a.jpg, "1":b.jpg}.
		if (images.size() > 0) {
			for (int i = 0; i < images.size(); i++) {
				if (!"add".equals(images.get(i).getBig_img())) {
					fileSourceMap.put(i + "", images.get(i).getBig_img());
				}
			}
		}
		return uploadSystemData("addfeedbackinfo", params, fileSourceMap);
	}

	/**
	 * 功能说明:获取分享地址
	 */
	public static String requestShareAddress() {
		Map<String, String> params = new HashMap<>();
		// No parameters are needed; an empty map is still passed to the requester.
		return requestSystemData("shareaddress", params);
	}

	/**
	 * 修改登录密码接口 oldPwd 修改前的密码，即原密码 newPwd 修改后的密码
	 */
	public static String editLoginPassword(String userId, String oldPwd,
			String newPwd) {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		// Both the old and the new password are hashed twice with EncodeUtils.hash before sending,
		// so the server must compare against the same double hash.
		params.put("old_pwd", EncodeUtils.hash(EncodeUtils.hash(oldPwd)));
		params.put("new_pwd", EncodeUtils.hash(EncodeUtils.hash(newPwd)));
		return requestUserData("edituserloginpwd", params);
	}

	/**
	 * 修改支付密码接口 verifyCode 验证码 paypwd 支付密码 login_pwd 登录密码
	 */
	public static String editPayPassword(String userId, String verifyCode,
			String paypwd, String login_pwd) {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("verify_code", verifyCode);
		// The pay and login passwords get the same double hashing as in editLoginPassword.
		params.put("pay_pwd", EncodeUtils.hash(EncodeUtils.hash(paypwd)));
		params.put("login_pwd", EncodeUtils.hash(EncodeUtils.hash(login_pwd)));
		return requestUserData("edituserpaypwd", params);
	}

	/**
	 * 功能说明:获取客服信息
	 */
	public static String requestCustomInfo() {
		Map<String, String> params = new HashMap<>();
		return requestUserData("custominfo", params);
	}

	/**
	 * The path goes after "user/", e.g. "user/custominfo".
	 */
	private static String requestUserData(String path, Map<String, String> params) {
		return ApiRequester.requestData("user/" + path, params);
	}

	/**
	 * Same as requestUserData but under "system/".
	 */
	private static String requestSystemData(String path, Map<String, String> params) {
		return ApiRequester.requestData("system/" + path, params);
	}

	/**
	 * Sends the text parameters together with the image map as an upload under "system/", unlike
	 * the plain request helpers.
	 */
	private static String uploadSystemData(String path,
			Map<String, String> params, Map<String, String> fileSourceMap) {
		return ApiRequester.uploadWithImages("system/" + path, params,
				fileSourceMap);
	}

	/**
	 * 功能说明:更新用户设备状态
	 */
	public static String updateDeviceState(String userId, String deviceToken) {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("device_token", deviceToken);
		// 设备类型 1:android
		params.put("device_type", "1");
		return requestSystemData("updatedevicestate", params);
	}
}
