/*
 * A plain string holder for one merchant entry: the id, the display name and the head_img picture.
 * It has getters and setters only, and every field stays null until set.
 */
package com.zenvirix.baicaihui.model.main;

/**
 * A merchant whose sale is in progress, shown in the drawer list. user_id is the merchant's user id.
 */
public class MainInProgressShopListModel {
	private String user_id;
	private String merchant_name;
	private String head_img;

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

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
}
