/*
 * Serializable holder for one goods entry: id, name, price, thumbnail and stock are kept as
 * strings with no parsing, and an integer count sits beside them.
 */
package com.zenvirix.baicaihui.base.shopcar.model.bean;

import com.albetia.hhbaseutils.imp.Ignore;

import java.io.Serializable;

public class GoodsListBean implements Serializable {

	private String goods_id;
	private String goods_name;
	private String goods_price;
	private String goods_thumb_img;
	/**
	 * This is the only field carrying the Ignore annotation. It is set through the five-argument
	 * constructor or setGoods_count, and is zero for a bean built with the empty constructor.
	 */
	@Ignore
	private int goods_count;

    public int getGoods_count() {
        return goods_count;
    }

    /**
     * Leaves stock_num null; set it separately with setStock_num.
     */
    public GoodsListBean(String goods_id, String goods_name, String goods_price, String goods_thumb_img, int goods_count) {
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.goods_price = goods_price;
        this.goods_thumb_img = goods_thumb_img;
        this.goods_count = goods_count;
    }

    public GoodsListBean() {
    }

    public void setGoods_count(int goods_count) {
        this.goods_count = goods_count;
    }

    public String getStock_num() {
		return stock_num;
	}

	public void setStock_num(String stock_num) {
		this.stock_num = stock_num;
	}

	/**
	 * Declared here among the accessors rather than with the other fields.
	 */
	private String stock_num;

	public String getGoods_thumb_img() {
		return goods_thumb_img;
	}

	public void setGoods_thumb_img(String goods_thumb_img) {
		this.goods_thumb_img = goods_thumb_img;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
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
