/*
 * A plain string holder for the order fields of the order detail. Every value, including amounts
 * and times, is kept as the server's text, so nothing here parses, rounds or checks it.
 */
package com.zenvirix.baicaihui.model.shops;

/**
 * Order part of the order detail. end_time is the seconds left to pay, as text.
 */
public class OrderInfoModel {
	/**
	 * order_state and order_state_name are stored independently, and nothing here keeps the two in
	 * step.
	 */
	private String order_state;
	private String order_state_name;
	private String order_sn;
	private String add_time;
	private String end_time;
	/**
	 * The fee and the amount stay text, so adding them needs a parse first. Using + on the strings
	 * would join them instead of summing them.
	 */
	private String logistics_fee;
	private String order_memo;
	private String order_amount;

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getOrder_state_name() {
		return order_state_name;
	}

	public void setOrder_state_name(String order_state_name) {
		this.order_state_name = order_state_name;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getLogistics_fee() {
		return logistics_fee;
	}

	public void setLogistics_fee(String logistics_fee) {
		this.logistics_fee = logistics_fee;
	}

	public String getOrder_memo() {
		return order_memo;
	}

	public void setOrder_memo(String order_memo) {
		this.order_memo = order_memo;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}
}
