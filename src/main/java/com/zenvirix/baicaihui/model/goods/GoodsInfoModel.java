/*
 * Carries the full editable record of one goods item: identifiers, name, detail text, price and
 * fee values, order count, shelf flag, gallery images and specification entries. Every scalar,
 * prices included, is a String, so any comparison or arithmetic needs parsing by the caller.
 * Nothing is validated or defaulted, and each field stays null until its setter runs.
 */
package com.zenvirix.baicaihui.model.goods;

import java.util.ArrayList;

public class GoodsInfoModel {
	private String goods_id;
	private String goods_name;
	private String set_value;
	private String style_no;
	private String goods_no;
	private String goods_detail;
	/**
	 * goods_price, buy_price and purchase_fee are independent strings; nothing here computes one
	 * from another.
	 */
	private String goods_price;
	private String buy_price;
	private String purchase_fee;
	private String order_num;
	private String is_shelves;
	/**
	 * Null until setGallery_list runs. The getter returns this same list object, so changes made
	 * through it alter this model.
	 */
	private ArrayList<GoodsAddGalleryModel> gallery_list;
	/**
	 * Shares its list the same way as gallery_list: the list passed to the setter is stored and
	 * returned as is.
	 */
	private ArrayList<GoodsSpecificationModel> specification_list;

	public String getGoods_no() {
		return goods_no;
	}

	public void setGoods_no(String goods_no) {
		this.goods_no = goods_no;
	}

	public String getSet_value() {
		return set_value;
	}

	public void setSet_value(String set_value) {
		this.set_value = set_value;
	}

	public ArrayList<GoodsSpecificationModel> getSpecification_list() {
		return specification_list;
	}

	public void setSpecification_list(
			ArrayList<GoodsSpecificationModel> specification_list) {
		this.specification_list = specification_list;
	}

	public ArrayList<GoodsAddGalleryModel> getGallery_list() {
		return gallery_list;
	}

	public void setGallery_list(ArrayList<GoodsAddGalleryModel> gallery_list) {
		this.gallery_list = gallery_list;
	}

	public String getIs_shelves() {
		return is_shelves;
	}

	public void setIs_shelves(String is_shelves) {
		this.is_shelves = is_shelves;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getPurchase_fee() {
		return purchase_fee;
	}

	public void setPurchase_fee(String purchase_fee) {
		this.purchase_fee = purchase_fee;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public void setBuy_price(String buy_price) {
		this.buy_price = buy_price;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_detail() {
		return goods_detail;
	}

	public void setGoods_detail(String goods_detail) {
		this.goods_detail = goods_detail;
	}

	public String getStyle_no() {
		return style_no;
	}

	public void setStyle_no(String style_no) {
		this.style_no = style_no;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
}
