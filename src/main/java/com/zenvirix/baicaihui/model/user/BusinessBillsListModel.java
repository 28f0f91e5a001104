/*
 * Holds a bill summary, a total goods count and a total price kept as strings, beside a list of
 * BusinessBillsModel rows.
 */
package com.zenvirix.baicaihui.model.user;

import java.util.ArrayList;

public class BusinessBillsListModel {
    private String total_goods_num;
    private String total_good_sprice;
    /**
     * Stored and returned as the same reference, and null until setReconciliations_list is called,
     * so callers must check it before iterating.
     */
    private ArrayList<BusinessBillsModel>reconciliations_list;


    public String getTotal_goods_num() {
        return total_goods_num;
    }

    public void setTotal_goods_num(String total_goods_num) {
        this.total_goods_num = total_goods_num;
    }

    public String getTotal_good_sprice() {
        return total_good_sprice;
    }

    public void setTotal_good_sprice(String total_good_sprice) {
        this.total_good_sprice = total_good_sprice;
    }

    public ArrayList<BusinessBillsModel> getReconciliations_list() {
        return reconciliations_list;
    }

    public void setReconciliations_list(ArrayList<BusinessBillsModel> reconciliations_list) {
        this.reconciliations_list = reconciliations_list;
    }
}
