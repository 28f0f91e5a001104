/*
 * A plain string holder for one specification, used as the elements of GoodsManagerListModel's
 * specification_list. stock is kept as text, so it has to be parsed before it can be compared or
 * summed.
 */
package com.zenvirix.baicaihui.model.goods;

/**
 * One specification of a goods item: its id, name and stock.
 */
public class GoodsSpecificationModel {
	private String specification_id;
	private String specification_name;
	private String stock;

	public String getSpecification_id() {
		return specification_id;
	}

	public void setSpecification_id(String specification_id) {
		this.specification_id = specification_id;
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
}
