/*
 * Gathers user-center values in one object: login name, id, role, nick name and head image, a
 * system count, counts for five order states, a purchasing number, and day and month fee and
 * payment figures. Every value is a String with a matching getter and setter. Nothing is computed,
 * and a field holds a value only after its setter is called, so each one starts null.
 */
package com.zenvirix.baicaihui.model.user;

public class UserCenterModel {
    /**
     * The five order-state counts (cancelled, complete, take_delivery, wait_delivery, no_pay) are
     * text, so showing them as numbers needs a parse that tolerates null and non-numeric values.
     */
    private String cancelled;
    private String system_num;
    private String complete;
    private String take_delivery;
    private String wait_delivery;
    private String no_pay;
    private String login_name;
    /**
     * user_id is a String, so comparisons with it must use equals rather than ==.
     */
    private String user_id;
    private String user_role;
    private String purchasing_no;
    /**
     * Fee and amount values are kept as text, so formatting, summing and handling a missing value
     * are left to the caller.
     */
    private String day_purchase_fee;
    private String day_pay_amount;
    private String month_purchase_fee;
    private String nick_name;
    private String head_img;

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getSystem_num() {
        return system_num;
    }

    public void setSystem_num(String system_num) {
        this.system_num = system_num;
    }

    public String getCancelled() {
        return cancelled;
    }

    public void setCancelled(String cancelled) {
        this.cancelled = cancelled;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getTake_delivery() {
        return take_delivery;
    }

    public void setTake_delivery(String take_delivery) {
        this.take_delivery = take_delivery;
    }

    public String getWait_delivery() {
        return wait_delivery;
    }

    public void setWait_delivery(String wait_delivery) {
        this.wait_delivery = wait_delivery;
    }

    public String getNo_pay() {
        return no_pay;
    }

    public void setNo_pay(String no_pay) {
        this.no_pay = no_pay;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public String getMonth_purchase_fee() {
        return month_purchase_fee;
    }

    public void setMonth_purchase_fee(String month_purchase_fee) {
        this.month_purchase_fee = month_purchase_fee;
    }

    public String getDay_purchase_fee() {
        return day_purchase_fee;
    }

    public void setDay_purchase_fee(String day_purchase_fee) {
        this.day_purchase_fee = day_purchase_fee;
    }

    public String getDay_pay_amount() {
        return day_pay_amount;
    }

    public void setDay_pay_amount(String day_pay_amount) {
        this.day_pay_amount = day_pay_amount;
    }

    public String getPurchasing_no() {
        return purchasing_no;
    }

    public void setPurchasing_no(String purchasing_no) {
        this.purchasing_no = purchasing_no;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }
}
