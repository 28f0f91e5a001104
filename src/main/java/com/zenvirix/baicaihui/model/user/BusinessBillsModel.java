/*
 * Plain holder for one bill row: goods count sum, purchase fee sum, goods price sum, style number
 * and payment time, each kept as a raw string with no parsing or checks.
 */
package com.zenvirix.baicaihui.model.user;

public class BusinessBillsModel {

/**
 * The three sum fields are strings, so any arithmetic on them needs the caller to parse them and
 * to handle null or non-numeric text.
 */
private String goods_num_sum;
  private String purchasefee_sum;
  private String goodspricesum;
    private String style_no;
    private String payment_time;

    public String getPayment_time() {
        return payment_time;
    }

    public void setPayment_time(String payment_time) {
        this.payment_time = payment_time;
    }

    public String getStyle_no() {
        return style_no;
    }

    public void setStyle_no(String style_no) {
        this.style_no = style_no;
    }

    public String getGoods_num_sum() {
        return goods_num_sum;
    }

    public void setGoods_num_sum(String goods_num_sum) {
        this.goods_num_sum = goods_num_sum;
    }

    public String getPurchasefee_sum() {
        return purchasefee_sum;
    }

    public void setPurchasefee_sum(String purchasefee_sum) {
        this.purchasefee_sum = purchasefee_sum;
    }

    public String getGoodspricesum() {
        return goodspricesum;
    }

    public void setGoodspricesum(String goodspricesum) {
        this.goodspricesum = goodspricesum;
    }
}
