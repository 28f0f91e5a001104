/*
 * Static wrappers for the cart endpoints. Each builds a fresh HashMap of fields and returns
 * whatever String ApiRequester.requestData gives for that endpoint path. No state is shared
 * between calls, and no value is checked or defaulted here.
 */
package com.zenvirix.baicaihui.base.shopcar;

import com.zenvirix.baicaihui.api.ApiRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 购物车接口的请求
 * 
 */
public class ShopCartApi {

	/**
	 * 获取购物车商品列表
	 * 
	 * @param userID
	 *            用户ID
	 */
	public static String getShopCartList(String userID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userID);
		return ApiRequester.requestData("shopcart/getshopcartlist", params);
	}

	/**
	 * 删除购物车商品
	 * 
	 * @param shopCartIdStr
	 *            购物车商品ID
	 */
	public static String deleteShopCart(String shopCartIdStr) {
		Map<String, String> params = new HashMap<String, String>();
		// The ids key is shop_cart_id_str here but shop_car_id_str when creating an order. Each
		// call sends its own spelling, so keep them as they stand.
		params.put("shop_cart_id_str", shopCartIdStr);
		return ApiRequester.requestData("shopcart/delshopcartinfo", params);
	}

	/**
	 * 修改购物车数量
	 * 
	 * @param shopCartId
	 *            购物车ID
	 * @param buyNum
	 *            购买数量
	 */
	public static String editShopCartNum(String shopCartId, String buyNum) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("shop_cart_id", shopCartId);
		// The quantity is sent as the String it was given, and its range is not checked here.
		params.put("buy_num", buyNum);
		return ApiRequester.requestData("shopcart/editshopcartinfo", params);
	}

	/**
	 * 添加购物车商品
	 */
	public static String addToShopCart(String userID, String goodsID, String specificationID, String num) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userID);
		params.put("goods_id", goodsID);
		params.put("specification_id", specificationID);
		params.put("buy_num", num);
		return ApiRequester.requestData("shopcart/addshopcartinfo", params);
	}

	/**
	 * 根据选中的购物车商品去生成订单
	 * 
	 * @param userID
	 *            用户ID
	 * @param addressID
	 *            地址ID
	 * @param shopCarIDs
	 *            购物车商品ID
	 */
	public static String createOrderByShopCart(String userID, String addressID, String shopCarIDs) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userID);
		params.put("address_id", addressID);
		params.put("shop_car_id_str", shopCarIDs);
		return ApiRequester.requestData("shopcart/addorderbyshopcart", params);
	}
}
