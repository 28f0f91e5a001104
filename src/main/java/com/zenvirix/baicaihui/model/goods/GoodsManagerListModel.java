/*
 * Holds one goods row together with its specifications as nested models. The server fields are all
 * strings, while isSelect is a local int marked with the library's Ignore annotation, as the
 * client-only fields of MainModel are.
 */
package com.zenvirix.baicaihui.model.goods;

import com.albetia.hhbaseutils.imp.Ignore;

import java.util.ArrayList;

/**
 * One goods row of the merchant's goods management list. isSelect is client-only: 1 when the row
 * is ticked for a batch action, 0 otherwise.
 */
public class GoodsManagerListModel {
	private String goods_id;
	private String goods_name;
	private String goods_price;
	private String thumb_img;
	private String is_shelves;
	/**
	 * Each entry is one specification with its own stock. The list stays null when nothing sets
	 * it, since this class never creates it.
	 */
	private ArrayList<GoodsSpecificationModel> specification_list;
	/**
	 * Starts at 0 (unticked) as an int field default. It is marked Ignore so that it sits beside
	 * the server data without being part of it.
	 */
	@Ignore
	private int isSelect;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getThumb_img() {
		return thumb_img;
	}

	public void setThumb_img(String thumb_img) {
		this.thumb_img = thumb_img;
	}

	public String getIs_shelves() {
		return is_shelves;
	}

	public void setIs_shelves(String is_shelves) {
		this.is_shelves = is_shelves;
	}

	public ArrayList<GoodsSpecificationModel> getSpecification_list() {
		return specification_list;
	}

	public void setSpecification_list(ArrayList<GoodsSpecificationModel> specification_list) {
		this.specification_list = specification_list;
	}

	public int getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}
}
