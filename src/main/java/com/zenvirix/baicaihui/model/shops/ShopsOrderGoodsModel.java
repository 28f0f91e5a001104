/*
 * A plain string holder for one goods line: the picture, name, chosen specification, price and
 * quantity, with getters and setters only. Unlike UserGoodsListModel it has no goods_sum_price
 * field, so no line total travels with it.
 */
package com.zenvirix.baicaihui.model.shops;

/**
 * One goods line of an order row.
 */
public class ShopsOrderGoodsModel {
	private String goods_img;
	private String goods_name;
	private String specifications_name;
	private String goods_price;
	private String goods_num;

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

	public String getSpecifications_name() {
		return specifications_name;
	}

	public void setSpecifications_name(String specifications_name) {
		this.specifications_name = specifications_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}
}
