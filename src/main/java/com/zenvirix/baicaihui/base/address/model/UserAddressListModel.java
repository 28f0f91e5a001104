/*
 * Holds one delivery address, with region names for display and region ids for saving. It is
 * Serializable so a whole address can go back in an Intent extra, as the add screen does under
 * "model". It is filled either by parsing server JSON or through the eight-argument constructor.
 */
package com.zenvirix.baicaihui.base.address.model;

import java.io.Serializable;

/**
 * A delivery address of the user. is_default "1" marks the default address. The region ids are
 * filled from the server's address objects, so an edit can send them back.
 */
public class UserAddressListModel implements Serializable {
	private String address_id;
	private String consignee;
	private String telphone;
	/**
	 * Only the exact text "1" counts as default where it is read; "0", null and any other value
	 * show as not default.
	 */
	private String is_default;
	private String province_name;
	private String city_name;
	private String district_name;
	private String address_detail;
	/**
	 * UserAddressAddActivity reads these ids to prefill the area choice and sends them back on
	 * save.
	 */
	private String province_id;
	private String city_id;
	private String district_id;

	public UserAddressListModel() {
	}

	/**
	 * All arguments are strings, in an order unlike the fields, so swapped arguments still
	 * compile. The three region ids are left null.
	 */
	public UserAddressListModel(String is_default, String telphone,
			String province_name, String district_name, String consignee,
			String city_name, String address_id, String address_detail) {
		this.is_default = is_default;
		this.telphone = telphone;
		this.province_name = province_name;
		this.district_name = district_name;
		this.consignee = consignee;
		this.city_name = city_name;
		this.address_id = address_id;
		this.address_detail = address_detail;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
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

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}
}
