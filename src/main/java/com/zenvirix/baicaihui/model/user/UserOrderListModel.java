/*
 * Holds one order's order_id, order_sn and sum_price together with its UserGoodsListModel lines.
 * sum_price is the server's text and is not recomputed from the lines, and goods_list stays null
 * unless set.
 */
package com.zenvirix.baicaihui.model.user;

import java.util.ArrayList;

/**
 * One order of the personal bills list with its goods lines.
 */
public class UserOrderListModel {
	private String order_id;
	private String order_sn;
	private String sum_price;
	private ArrayList<UserGoodsListModel> goods_list;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getSum_price() {
		return sum_price;
	}

	public void setSum_price(String sum_price) {
		this.sum_price = sum_price;
	}

	public ArrayList<UserGoodsListModel> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<UserGoodsListModel> goods_list) {
		this.goods_list = goods_list;
	}
}
