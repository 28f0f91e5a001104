/*
 * Carries one chat list entry as five string fields (consultation type and content, nick name,
 * admin name and head image), with plain getters and setters and no logic.
 */
package com.zenvirix.baicaihui.model.user;

public class ChatListModel {
    /**
     * Every field starts null and nothing here checks or converts it, so views reading these
     * values must handle null themselves.
     */
    private String consultation_type;
    private String consultation_content;
    private String nick_name;
    private String admin_name;
    private String head_img;

    public String getConsultation_type() {
        return consultation_type;
    }

    public void setConsultation_type(String consultation_type) {
        this.consultation_type = consultation_type;
    }

    public String getConsultation_content() {
        return consultation_content;
    }

    public void setConsultation_content(String consultation_content) {
        this.consultation_content = consultation_content;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAdmin_name() {
        return admin_name;
    }

    public void setAdmin_name(String admin_name) {
        this.admin_name = admin_name;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }
}
