/*
 * Wraps each address and region endpoint. A method puts its arguments into a fresh map under the
 * server's key names and returns what ApiRequester.requestData gives back for that path. Callers
 * here run these from new threads and read the result code with JsonUtils.parseResultCode. Add and
 * edit share putAddressFields, so both send the same seven address keys.
 */
package com.zenvirix.baicaihui.base.address;

import com.zenvirix.baicaihui.api.ApiRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址和省市区的接口，返回服务器的原始 JSON
 */
public class AddressRequests {

	/**
	 * 地址列表；没有地址时返回 101
	 */
	public static String getAddressList(String userId) {
		// Each call builds a new map, so nothing carries over between requests.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		return ApiRequester.requestData("user/addresslist", params);
	}

	/**
	 * 删除地址
	 */
	public static String deleteAddress(String addressId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("address_id", addressId);
		return ApiRequester.requestData("user/deladdress", params);
	}

	/**
	 * 设为默认地址
	 */
	public static String setDefaultAddress(String userId, String addressId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("address_id", addressId);
		return ApiRequester.requestData("user/setdefaultaddress", params);
	}

	/**
	 * 省市区列表
	 * 
	 * @param parentId
	 *            上级区域id，省级为 "0"
	 * @param layerId
	 *            "1" 省，"2" 市，"3" 区县
	 */
	public static String getRegionList(String parentId, String layerId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", parentId);
		params.put("layer_id", layerId);
		return ApiRequester.requestData("user/regionlist", params);
	}

	/**
	 * 添加地址；result 为保存后的地址
	 * 
	 * @param isDefault
	 *            "1" 设为默认地址，"0" 否
	 */
	public static String addAddress(String userId, String consignee, String telphone,
			String provinceId, String cityId, String districtId, String addressDetail,
			String isDefault) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		putAddressFields(params, consignee, telphone, provinceId, cityId, districtId,
				addressDetail, isDefault);
		return ApiRequester.requestData("user/addaddress", params);
	}

	/**
	 * 编辑地址；result 为保存后的地址
	 */
	public static String editAddress(String addressId, String userId, String consignee,
			String telphone, String provinceId, String cityId, String districtId,
			String addressDetail, String isDefault) {
		Map<String, String> params = new HashMap<String, String>();
		// The only key edit sends beyond what addAddress sends.
		params.put("address_id", addressId);
		params.put("user_id", userId);
		putAddressFields(params, consignee, telphone, provinceId, cityId, districtId,
				addressDetail, isDefault);
		return ApiRequester.requestData("user/editaddress", params);
	}

	/**
	 * 地址详情
	 */
	public static String getAddressInfo(String addressId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("address_id", addressId);
		return ApiRequester.requestData("user/addressinfo", params);
	}

	/**
	 * Writes seven keys that never collide with user_id or address_id, so callers may put those
	 * before or after this call.
	 */
	private static void putAddressFields(Map<String, String> params, String consignee,
			String telphone, String provinceId, String cityId, String districtId,
			String addressDetail, String isDefault) {
		// Keys must match the server's spelling exactly, "telphone" included.
		params.put("consignee", consignee);
		params.put("telphone", telphone);
		params.put("province_id", provinceId);
		params.put("city_id", cityId);
		params.put("district_id", districtId);
		params.put("address_detail", addressDetail);
		// Passed through unchanged; the add screen sends "1" or "0" from its checkbox.
		params.put("is_default", isDefault);
	}
}
