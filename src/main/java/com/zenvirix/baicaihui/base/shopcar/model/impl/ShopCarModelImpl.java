/*
 * Implements the cart model by holding a single ShopCartBean and reading lists and the first
 * address out of it. Every request method follows one pattern: create a Handler on the main
 * looper, call the ShopCartApi method on a new worker thread, then post the string result back so
 * the callback runs on the main thread. A result code of 100 from JsonUtils.parseResultCode routes
 * to onSuccess, and any other code routes to onFailure, both with the raw response.
 */
package com.zenvirix.baicaihui.base.shopcar.model.impl;

import android.os.Handler;
import android.os.Looper;

import com.albetia.hhbaseutils.imp.Ignore;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.shopcar.ShopCartApi;
import com.zenvirix.baicaihui.base.shopcar.ShopsCartFragment;
import com.zenvirix.baicaihui.base.shopcar.common.ResponseCallback;
import com.zenvirix.baicaihui.base.shopcar.model.IShopCarModel;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCarMerchantGoodsBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartAddressBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartBean;
import com.zenvirix.baicaihui.base.shopcar.model.bean.ShopCartMerchantBean;

import java.util.ArrayList;
import java.util.List;

public class ShopCarModelImpl implements IShopCarModel {
	
	@Ignore
	private ShopCartBean shopCartBean;

	/**
	 * The fresh bean has null lists. Until setShopCartBean supplies loaded data,
	 * getShopCarMerchantList returns null and getShopCarMerchantGoodsList throws.
	 */
	public ShopCarModelImpl() {
		shopCartBean = new ShopCartBean();
	}

	@Override
	public void setShopCartBean(ShopCartBean shopCartBean) {
		this.shopCartBean = shopCartBean;
	}

	@Override
	public List<ShopCartMerchantBean> getShopCarMerchantList() {
		return shopCartBean.getMerchant_list();
	}

	@Override
	public List<ShopCarMerchantGoodsBean> getShopCarMerchantGoodsList(int i) {
		// Throws if the merchant list is null or i is outside it. The returned list is the
		// merchant's own field, so changes to it change the bean.
		return shopCartBean.getMerchant_list().get(i).getGoods_list();
	}

	@Override
	public ShopCartAddressBean getShopCartAddress() {
		// Returns the first address, or null when the list is missing or empty; other entries are
		// never read.
		if (shopCartBean.getUser_address() != null && shopCartBean.getUser_address().size() > 0) {
			return shopCartBean.getUser_address().get(0);
		}
		return null;
	}

	@Override
	public void setShopCartAddressBean(ShopCartAddressBean addressBean) {
		// Replaces every address with the single given one, so getShopCartAddress then returns it.
		// A bean with no address list gets one.
		if (shopCartBean.getUser_address() == null) {
			shopCartBean.setUser_address(new ArrayList<ShopCartAddressBean>());
		}
		shopCartBean.getUser_address().clear();

		ArrayList<ShopCartAddressBean> tempAddressBeans = new ArrayList<>();
		tempAddressBeans.add(addressBean);
		shopCartBean.getUser_address().addAll(tempAddressBeans);
	}
	
	@Override
	public void getShopCarJson(final String userId,
			final ResponseCallback<ShopsCartFragment> callBack) {
		// Built before the thread starts; the posted Runnable runs on the main thread whatever
		// thread called this method.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				super.run();
				final String result = ShopCartApi.getShopCartList(userId);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The same string goes to both callbacks, so the receiver parses it again
						// either way.
						if (JsonUtils.parseResultCode(result) == 100) {
							callBack.onSuccess(result);
						} else {
							callBack.onFailure(result);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void deleteShopCarGoods(final String shopCarId,
			final ResponseCallback<ShopsCartFragment> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Each call starts its own thread, so several requests in flight can report back in any
		// order.
		new Thread() {
			public void run() {
				super.run();
				final String result = ShopCartApi.deleteShopCart(shopCarId);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (JsonUtils.parseResultCode(result) == 100) {
							callBack.onSuccess(result);
						} else {
							callBack.onFailure(result);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void editShopCarInfo(final String shopCarId, final String buyNum,
			final ResponseCallback<ShopsCartFragment> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				super.run();
				// buyNum is passed through as a string with no range check here.
				final String result = ShopCartApi.editShopCartNum(shopCarId,buyNum);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (JsonUtils.parseResultCode(result) == 100) {
							callBack.onSuccess(result);
						} else {
							callBack.onFailure(result);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void addOrderByShopCart(final String userId,
								   final String address_id,
								   final String shop_car_id_str,
			final ResponseCallback<ShopsCartFragment> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				super.run();
				// address_id and shop_car_id_str are handed to ShopCartApi unchanged.
				final String result = ShopCartApi.createOrderByShopCart(userId,address_id,shop_car_id_str);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (JsonUtils.parseResultCode(result) == 100) {
							callBack.onSuccess(result);
						} else {
							callBack.onFailure(result);
						}
					}
				});
			}
		}.start();
	}

}
