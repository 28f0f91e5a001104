/*
 * Holds one specification choice of a merchant goods item: id, name and stock string, plus an
 * @Ignore-marked isSelect boolean that starts false and changes only through setSelect. stock is
 * kept as text, so counting or comparing it needs parsing.
 */
package com.zenvirix.baicaihui.model.shops;

import com.albetia.hhbaseutils.imp.Ignore;

public class ShopsMerchantGoodsSpecificationModel {
	private String specification_id;
	private String specification_name;
	private String stock;
	@Ignore
	private boolean isSelect;

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getSpecification_name() {
		return specification_name;
	}

	public void setSpecification_name(String specification_name) {
		this.specification_name = specification_name;
	}

	public String getSpecification_id() {
		return specification_id;
	}

	public void setSpecification_id(String specification_id) {
		this.specification_id = specification_id;
	}

}
