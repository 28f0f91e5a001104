/*
 * Describes one order in a shop order list: id, serial, state code and name, end and notice end
 * times, goods count, store, merchant, amount, logistics fee and its goods rows. It repeats the
 * countdown fields of the merchant goods model. The constructor parses end_time through getTime
 * and getLong into millis, falling back to defaultTime.
 */
package com.zenvirix.baicaihui.model.shops;

import com.albetia.hhbaseutils.imp.Ignore;

import java.util.ArrayList;

public class ShopsOrderListModel {
	private String order_id;
	private String order_sn;
	private String order_state;
	private String order_state_name;
	/**
	 * Only end_time feeds getTime; notice_end_time is stored and returned but never parsed here.
	 */
	private String end_time;
	private String notice_end_time;
	/**
	 * A plain string, not derived from the size of goods_list.
	 */
	private String count_goods;
	private String store_name;
	private String merchant_id;
	private String order_amount;
	private String logistics_fee;
	private ArrayList<ShopsOrderGoodsModel> goods_list;
	/**
	 * Initialized to 0 before the constructor body runs, so that is the fallback the constructor
	 * uses. Later changes do not recompute millis.
	 */
	@Ignore
	private long defaultTime = 0;
	/**
	 * Starts at 1000; it is only stored and returned, and nothing in this class reads it.
	 */
	@Ignore
	private long countDownInterval = 1000;
	/**
	 * Written by the constructor and then only through setMillis; setEnd_time does not update it.
	 */
	@Ignore
	private long millis;

	public String getOrder_state_name() {
		return order_state_name;
	}

	public void setOrder_state_name(String order_state_name) {
		this.order_state_name = order_state_name;
	}

	public ShopsOrderListModel() {
		// end_time is still null here, so parsing fails and millis becomes defaultTime, 0. An
		// order built with this no-argument constructor starts with millis 0 whatever end_time is
		// set to later.
		millis = getLong(getTime(), defaultTime);
	}

	/**
	 * Returns the parsed long, or defaultValue for null, non-numeric or out-of-range text. For
	 * example, "60000" gives 60000 and "abc" gives defaultValue. A null defaultValue throws when
	 * it is unboxed.
	 */
	public long getLong(String value, Long defaultValue) {
		long result;
		try {
			result = Long.parseLong(value);
		} catch (Exception e) {
			result = defaultValue;
		}
		return result;
	}

	public String getTime() {
		return end_time;
	}

	public long getDefaultTime() {
		return defaultTime;
	}

	public void setDefaultTime(long defaultTime) {
		this.defaultTime = defaultTime;
	}

	public long getCountDownInterval() {
		return countDownInterval;
	}

	public void setCountDownInterval(long countDownInterval) {
		this.countDownInterval = countDownInterval;
	}

	public long getMillis() {
		return millis;
	}

	public void setMillis(long millis) {
		this.millis = millis;
	}

	public ArrayList<ShopsOrderGoodsModel> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<ShopsOrderGoodsModel> goods_list) {
		this.goods_list = goods_list;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getCount_goods() {
		return count_goods;
	}

	public void setCount_goods(String count_goods) {
		this.count_goods = count_goods;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getLogistics_fee() {
		return logistics_fee;
	}

	public void setLogistics_fee(String logistics_fee) {
		this.logistics_fee = logistics_fee;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getNotice_end_time() {
		return notice_end_time;
	}

	public void setNotice_end_time(String notice_end_time) {
		this.notice_end_time = notice_end_time;
	}
}
