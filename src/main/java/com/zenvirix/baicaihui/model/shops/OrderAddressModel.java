/*
 * A plain string holder for the consignee, telphone and the address split into province_name,
 * city_name, district_name and address_detail. It has the same address fields as
 * ShopCartAddressBean but no id or is_default. The two are separate types, so one cannot be passed
 * where the other is expected.
 */
package com.zenvirix.baicaihui.model.shops;

/**
 * Delivery address part of the order detail.
 */
public class OrderAddressModel {
	private String consignee;
	private String telphone;
	private String province_name;
	private String city_name;
	private String district_name;
	private String address_detail;

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}
}
