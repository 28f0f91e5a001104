/*
 * Groups one order's info and its address. Both fields carry @InstanceModel; the accessors here
 * only store and return the references, so either is null until set.
 */
package com.zenvirix.baicaihui.model.shops;

import com.albetia.hhbaseutils.imp.InstanceModel;

public class OrderDetailModel {
	@InstanceModel
	private OrderInfoModel order_info;
	@InstanceModel
	private OrderAddressModel address_info;

	public OrderInfoModel getOrder_info() {
		return order_info;
	}

	public void setOrder_info(OrderInfoModel order_info) {
		this.order_info = order_info;
	}

	public OrderAddressModel getAddress_info() {
		return address_info;
	}

	public void setAddress_info(OrderAddressModel address_info) {
		this.address_info = address_info;
	}
}
