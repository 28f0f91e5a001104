/*
 * Describes one merchant goods item offered for purchase: ids and numbers, detail, price and fee
 * strings, an end time, share text and link, specifications and gallery images. Alongside these
 * plain fields it keeps three @Ignore-marked countdown values: defaultTime, countDownInterval and
 * millis. The constructor fills millis by passing end_time through getTime and getLong, falling
 * back to defaultTime. After that, millis changes only through setMillis.
 */
package com.zenvirix.baicaihui.model.shops;

import com.albetia.hhbaseutils.imp.Ignore;

import java.util.ArrayList;

public class ShopsMerchantGoodsModel {
	private String goods_id;
	private String goods_name;
	private String goods_no;
	private String style_no;
	private String goods_detail;
	private String goods_price;
	private String buy_price;
	private String purchase_fee;
	private String logistics_fee;
	/**
	 * This is the string getTime returns and the constructor tries to parse into millis.
	 */
	private String end_time;
	private String share_url;
	private String share_content;
	private String share_title;
	private ArrayList<ShopsMerchantGoodsSpecificationModel> specification_list;
	private ArrayList<ShopsMerchantGoodsGalleryModel> gallery_list;

	public ArrayList<ShopsMerchantGoodsGalleryModel> getGallery_list() {
		return gallery_list;
	}

	public void setGallery_list(
			ArrayList<ShopsMerchantGoodsGalleryModel> gallery_list) {
		this.gallery_list = gallery_list;
	}

	public ArrayList<ShopsMerchantGoodsSpecificationModel> getSpecification_list() {
		return specification_list;
	}

	public void setSpecification_list(
			ArrayList<ShopsMerchantGoodsSpecificationModel> specification_list) {
		this.specification_list = specification_list;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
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

	public String getPurchase_fee() {
		return purchase_fee;
	}

	public void setPurchase_fee(String purchase_fee) {
		this.purchase_fee = purchase_fee;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public void setBuy_price(String buy_price) {
		this.buy_price = buy_price;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_detail() {
		return goods_detail;
	}

	public void setGoods_detail(String goods_detail) {
		this.goods_detail = goods_detail;
	}

	public String getStyle_no() {
		return style_no;
	}

	public void setStyle_no(String style_no) {
		this.style_no = style_no;
	}

	public String getGoods_no() {
		return goods_no;
	}

	public void setGoods_no(String goods_no) {
		this.goods_no = goods_no;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	/**
	 * Its initializer runs before the constructor body, so the constructor's fallback is this 0.
	 * Changing it later with setDefaultTime does not recompute millis.
	 */
	@Ignore
	private long defaultTime = 0;
	/**
	 * Starts at 1000; this class only stores and returns it and uses it in no calculation.
	 */
	@Ignore
	private long countDownInterval = 1000;
	/**
	 * Written once by the constructor and afterwards only by setMillis; changing end_time or
	 * defaultTime leaves it as it was.
	 */
	@Ignore
	private long millis;

	public ShopsMerchantGoodsModel() {
		// Field initializers have run but no setter has, so getTime returns null and
		// Long.parseLong(null) throws NumberFormatException. getLong then returns defaultTime, so
		// a new instance starts with millis 0. defaultTime is boxed to Long for the call.
		millis = getLong(getTime(), defaultTime);
	}

	/**
	 * Parses value as a long: "1500" gives 1500, while null, "12.5" or an out-of-range number
	 * gives defaultValue. A null defaultValue throws NullPointerException on that fallback.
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

	/**
	 * Returns end_time unchanged; this is the input the constructor parses for millis.
	 */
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

}
