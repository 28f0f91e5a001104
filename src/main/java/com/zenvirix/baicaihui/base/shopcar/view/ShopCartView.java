/*
 * Display operations the cart screen must supply: progress and toasts from string resources, load
 * state, cart, address, merchant and order details, selected totals, check-all state and the
 * address list or edit screens.
 */
package com.zenvirix.baicaihui.base.shopcar.view;

import android.support.annotation.StringRes;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartAddressBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartBean;

public interface ShopCartView {
	
	void dismissProgress();
	
	void showToast(@StringRes int res);
	
	void setLoadState(HHLoadState hhLoadState);

	void showAddress(ShopCartAddressBean shopCartAddressBean);
	
	void showShopCart(ShopCartBean shopCartBean);
	
	void showMerchantInfo(String userId,String merchantName);
	
	void showOrderInfo(String orderSN,String amount,String logisticsFee);

	void showSelectedTotal(String[] totalInfo);
	
	void refreshCart();
	
	void showProgress(@StringRes int res);
	
	/**
	 * Takes raw text, unlike showToast and showProgress, which take string resource IDs.
	 */
	void showResultMessage(String msg);
	
	void showAddressList();
	
	void showAddressEdit(String addressId);

    void showCheckAllState(int flag);
}
