/*
 * Builds the WeChat OAuth URLs for exchanging an authorization code for an access token and for
 * reading user info, and returns the HttpUtils.get response body as a string.
 */
package com.zenvirix.baicaihui.base.thirdlogin;

import com.albetia.hhbaseutils.HttpUtils;

public class WeChatUrls {
	/**
	 * 获取access_token
	 * 
	 * @param code
	 *            授权时，微信回调给的
	 * @return 接口返回的内容
	 */
	public static String getAccessToken(String code) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
				+ "appid=" + "YOUR_WX_APP_ID" + "&secret="
				+ "YOUR_WX_APP_SECRET" + "&code=" + code
				+ "&grant_type=authorization_code";
		return HttpUtils.get(url);
	}
	
	public static String getUserInfo(String access_token,String openid) {
		String url = "https://api.weixin.qq.com/sns/userinfo?"
				+"access_token="+access_token+"&openid="+openid;
		return HttpUtils.get(url);
	}

}
