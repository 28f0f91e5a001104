/*
 * Groups one merchant's user_id and merchant_name with a list of ShopsMerchantGoodsModel rows.
 * goods_list stays null unless it is set, so a caller that iterates it has to check for null
 * first.
 */
package com.zenvirix.baicaihui.model.shops;

import java.util.ArrayList;

/**
 * A merchant with its goods, as returned by the merchant goods list and the goods search.
 */
public class ShopsMerchantModel {
	private String user_id;
	private String merchant_name;
	private ArrayList<ShopsMerchantGoodsModel> goods_list;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public ArrayList<ShopsMerchantGoodsModel> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<ShopsMerchantGoodsModel> goods_list) {
		this.goods_list = goods_list;
	}
}
