/*
 * Keeps one WeChat API handle and one PayReq for the whole app, and sends a payment request filled
 * from a WxRechargeModel, but only when the installed WeChat reports a high enough API level.
 */
package com.zenvirix.baicaihui.base.account.pay;

import android.content.Context;

import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.account.model.WxRechargeModel;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 调起微信支付工具类
 * 
 */
public class WxPayHelper {

	static PayReq payReq;
	private static IWXAPI wxApi;
	private static WxPayHelper instance;

	private WxPayHelper() {
	}

	/**
	 * The handle and the request are created only on the first call, using that call's context.
	 * Later calls return the same instance and ignore their context.
	 */
	public static WxPayHelper getInstance(Context context) {
		if (null == instance) {
			instance = new WxPayHelper();
			wxApi = WXAPIFactory.createWXAPI(context, null);
			payReq = new PayReq();
		}
		return instance;
	}

	public void pay(Context context, WxRechargeModel model) {
		// 微信客户端支持支付的最低 API 版本
		boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported) {
			fillRequest(model);
		} else {
			TipUtils.getInstance().showToast(context, R.string.wx_pay_not_support);
		}
		
	}
	
	/**
	 * The single shared PayReq is overwritten field by field on each pay and then sent at once.
	 */
	private void fillRequest(WxRechargeModel model) {
		payReq.appId = model.getAppid();
		payReq.partnerId = model.getPartnerid();
		payReq.prepayId = model.getPrepayid();
		payReq.packageValue = model.getPackageValue();
		payReq.nonceStr = model.getNoncestr();
		payReq.timeStamp = model.getTimestamp();
		payReq.sign = model.getSign();
		sendRequest();
	}
	
	private void sendRequest() {
		wxApi.sendReq(payReq);
	}
}
