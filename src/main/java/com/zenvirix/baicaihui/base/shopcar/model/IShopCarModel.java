/*
 * Declares the shopping-cart model. It keeps one cart bean in memory and hands out its merchant
 * list, a merchant's goods and the current address. It also runs four server requests (load cart,
 * delete, change quantity, create order) that report back through a ResponseCallback.
 */
package com.zenvirix.baicaihui.base.shopcar.model;

import com.zenvirix.baicaihui.base.shopcar.ShopsCartFragment;
import com.zenvirix.baicaihui.base.shopcar.common.ResponseCallback;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCarMerchantGoodsBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartAddressBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartMerchantBean;

import java.util.List;

public interface IShopCarModel {
	
	void setShopCartBean( ShopCartBean shopCartBean);
	
	List<ShopCartMerchantBean> getShopCarMerchantList();
	
	/**
	 * The index selects a merchant in getShopCarMerchantList, so it must lie within that list's
	 * range.
	 */
	List<ShopCarMerchantGoodsBean> getShopCarMerchantGoodsList(int index);
	
	ShopCartAddressBean getShopCartAddress();
	
	void setShopCartAddressBean(ShopCartAddressBean addressBean);
	
	void getShopCarJson(String userId, ResponseCallback<ShopsCartFragment> callBack);
	
	void deleteShopCarGoods(String shopCarId, ResponseCallback<ShopsCartFragment> callBack);
	
	void editShopCarInfo(String shopCarId, String buyNum, ResponseCallback<ShopsCartFragment> callBack);
	
	void addOrderByShopCart(String userId,String address_id,String shop_car_id_str, ResponseCallback<ShopsCartFragment> callBack);

}
