/*
 * Holds one goods row of a merchant's cart, plus a client-side tick flag. Stock, quantity and
 * price are strings, so any total or stock check must parse them first.
 */
package com.zenvirix.baicaihui.base.shopcar.model.bean;

import com.albetia.hhbaseutils.imp.Ignore;

/**
 * One goods row of a merchant in the shop cart. isCheckIgnore is client-only: "1" when the row is
 * ticked for settling, "0" otherwise.
 */
public class ShopCarMerchantGoodsBean {
	/**
	 * The id of this cart row.
	 */
	private String shop_cart_id;
	private String goods_img;
	private String goods_name;
	private String specification_name;
	private String stock;
	private String buy_num;
	private String buy_price;
	/**
	 * Carries the library's Ignore annotation and starts as "0", so a newly created row is
	 * unticked until setIsCheckIgnore changes it.
	 */
	@Ignore
	private String isCheckIgnore = "0";

	public String getShop_cart_id() {
		return shop_cart_id;
	}

	public void setShop_cart_id(String shop_cart_id) {
		this.shop_cart_id = shop_cart_id;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getSpecification_name() {
		return specification_name;
	}

	public void setSpecification_name(String specification_name) {
		this.specification_name = specification_name;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getBuy_num() {
		return buy_num;
	}

	public void setBuy_num(String buy_num) {
		this.buy_num = buy_num;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public void setBuy_price(String buy_price) {
		this.buy_price = buy_price;
	}

	public String getIsCheckIgnore() {
		return isCheckIgnore;
	}

	public void setIsCheckIgnore(String isCheckIgnore) {
		this.isCheckIgnore = isCheckIgnore;
	}
}
