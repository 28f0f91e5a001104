/*
 * One merchant in the cart: its name, a user id and its list of goods, plus a selection flag kept
 * as a string.
 */
package com.zenvirix.baicaihui.base.shopcar.model.bean;

import com.albetia.hhbaseutils.imp.Ignore;

import java.util.ArrayList;

public class ShopCartMerchantBean {

	private ArrayList<ShopCarMerchantGoodsBean> goods_list;
	private String merchant_name;
	private String user_id;

	/**
	 * 是否被选中
	 */
	@Ignore
	private String isCheckIgnore = "0";
	public ArrayList<ShopCarMerchantGoodsBean> getGoods_list() {
		return goods_list;
	}
	public void setGoods_list(ArrayList<ShopCarMerchantGoodsBean> goods_list) {
		this.goods_list = goods_list;
	}

	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * The flag starts at "0" and is a String, so callers must compare it with equals and agree on
	 * the values they store.
	 */
	public String getIsCheckIgnore() {
		return isCheckIgnore;
	}

	public void setIsCheckIgnore(String isCheckIgnore) {
		this.isCheckIgnore = isCheckIgnore;
	}
}
