/*
 * Top-level cart holder with the user's addresses, a purchasing number and the merchant list;
 * ShopCarModelImpl reads the merchants and the first address from it.
 */
package com.zenvirix.baicaihui.base.shopcar.model.bean;

import java.util.ArrayList;

public class ShopCartBean {

	/**
	 * Both lists start null and stay null until a setter or caller fills them.
	 */
	private ArrayList<ShopCartAddressBean> user_address;
	private String purchasing_no;
	private ArrayList<ShopCartMerchantBean> merchant_list;

	public String getPurchasing_no() {
		return purchasing_no;
	}

	public void setPurchasing_no(String purchasing_no) {
		this.purchasing_no = purchasing_no;
	}

	public ArrayList<ShopCartAddressBean> getUser_address() {
		return user_address;
	}

	public void setUser_address(ArrayList<ShopCartAddressBean> user_address) {
		this.user_address = user_address;
	}

	public ArrayList<ShopCartMerchantBean> getMerchant_list() {
		return merchant_list;
	}

	public void setMerchant_list(ArrayList<ShopCartMerchantBean> merchant_list) {
		this.merchant_list = merchant_list;
	}

}
