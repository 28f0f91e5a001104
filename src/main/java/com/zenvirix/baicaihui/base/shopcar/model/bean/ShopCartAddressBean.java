/*
 * Holds one delivery address as plain strings with matching getter and setter pairs. Nothing is
 * validated or converted, so every field stays null until it is set, and is_default keeps whatever
 * text is stored.
 */
package com.zenvirix.baicaihui.base.shopcar.model.bean;

/**
 * The delivery address shown in the shop cart. is_default "1" marks the default address.
 */
public class ShopCartAddressBean {
	/**
	 * Identifies the address row; it is the only field here that is an id rather than text to
	 * display.
	 */
	private String user_address_id;
	private String consignee;
	private String telphone;
	/**
	 * Kept as text, not as a boolean, so a reader has to compare the string itself to decide which
	 * address is the default.
	 */
	private String is_default;
	private String province_name;
	private String city_name;
	private String district_name;
	private String address_detail;

	public String getUser_address_id() {
		return user_address_id;
	}

	public void setUser_address_id(String user_address_id) {
		this.user_address_id = user_address_id;
	}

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

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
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
