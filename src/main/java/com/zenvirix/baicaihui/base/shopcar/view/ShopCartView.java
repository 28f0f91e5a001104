package com.zenvirix.baicaihui.base.shopcar.view;

import android.support.annotation.StringRes;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartAddressBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartBean;

public interface ShopCartView {
	
	void showRequestStart();
	
	void showToast(@StringRes int res);
	
	void setLoadState(HHLoadState hhLoadState);

	void showAddress(ShopCartAddressBean shopCartAddressBean);
	
	void showShopCart(ShopCartBean shopCartBean);
	
	void showMerchantInfo(String userId,String merchantName);
	
	void showOrderInfo(String orderSN,String amount,String logisticsFee);

	void showSelectedIds(String[] shopCartIds);
	
	void hideLoading();
	
	void showMessage(@StringRes int res);
	
	void showError(String msg);
	
	void showEmptyCart();
	
	void showSuccess(String msg);

    void showCount(int purchasing_count);
}
