/*
 * Holds the logged-in user as Serializable strings, so the whole object can be passed between
 * pages as an Intent extra. UserBindPhoneActivity receives it that way in its "model" extra before
 * anything is saved.
 */
package com.zenvirix.baicaihui.model;

import java.io.Serializable;

/**
 * Login result of user/login and user/thirdpartylogin. SessionPrefs.saveLoginModel stores every
 * declared field under its own name, so the field names are the preference keys the app reads
 * (user_id, user_role, login_name, nick_name, head_img, purchasing_no).
 */
public class LoginModel implements Serializable {
	private String user_id;
	private String user_role;
	/**
	 * Both login pages overwrite login_name with the phone number typed on the page before the
	 * model is saved. The server's value is therefore not the one that ends up stored.
	 */
	private String login_name;
	private String nick_name;
	private String head_img;
	private String purchasing_no;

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

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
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

	public String getPurchasing_no() {
		return purchasing_no;
	}

	public void setPurchasing_no(String purchasing_no) {
		this.purchasing_no = purchasing_no;
	}
}
