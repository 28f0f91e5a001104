package com.zenvirix.baicaihui.base.shopcar.common;

/**
 * 请求结果回调接口
 */
public interface ResponseCallback<T> {

	/**
	 * 成功返回的数据
	 * @param responseString
	 */
	void onSuccess(String responseString);

	/**
	 * 失败返回的数据
	 * @param responseString
	 */
	void onFailure(String responseString);
}
