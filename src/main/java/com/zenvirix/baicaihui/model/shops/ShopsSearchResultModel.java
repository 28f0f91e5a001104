/*
 * Wraps a search result's merchant list. The list is stored and returned by reference and is null
 * until set.
 */
package com.zenvirix.baicaihui.model.shops;

import java.util.ArrayList;

public class ShopsSearchResultModel {
	private ArrayList<ShopsMerchantModel> merchant_list;

	public ArrayList<ShopsMerchantModel> getMerchant_list() {
		return merchant_list;
	}

	public void setMerchant_list(ArrayList<ShopsMerchantModel> merchant_list) {
		this.merchant_list = merchant_list;
	}
}
