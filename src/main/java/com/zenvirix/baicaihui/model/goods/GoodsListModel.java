/*
 * Wraps goods rows with one is_operation string that covers the whole list. The list is stored and
 * returned by reference and is null until set.
 */
package com.zenvirix.baicaihui.model.goods;

import java.util.ArrayList;

public class GoodsListModel {
	private String is_operation;
	private ArrayList<GoodsManagerListModel> goods_list;

	public ArrayList<GoodsManagerListModel> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<GoodsManagerListModel> goods_list) {
		this.goods_list = goods_list;
	}

	public String getIs_operation() {
		return is_operation;
	}

	public void setIs_operation(String is_operation) {
		this.is_operation = is_operation;
	}
}
