/*
 * Plain bean holding customer-service time and phone strings, with getters and setters and no
 * other logic.
 */
package com.zenvirix.baicaihui.base.setting.model;

/**
 * 功能说明: 客服信息
 */
public class CustomerInfoModel {

    /**
     * custom_time : 服务时间
     * custom_tel : 客服电话
     */

    private String custom_time;
    private String custom_tel;

    public String getCustom_time() {
        return custom_time;
    }

    public void setCustom_time(String custom_time) {
        this.custom_time = custom_time;
    }

    public String getCustom_tel() {
        return custom_tel;
    }

    public void setCustom_tel(String custom_tel) {
        this.custom_tel = custom_tel;
    }
}
