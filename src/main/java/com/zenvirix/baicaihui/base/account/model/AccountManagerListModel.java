/*
 * Carries one withdrawal account as the server sends it, with every field a string, codes
 * included. It is Serializable so the account list can return a whole account in an Intent extra.
 */
package com.zenvirix.baicaihui.base.account.model;

import java.io.Serializable;

/**
 * A withdrawal account of the user. account_type: "1" Alipay, "2" WeChat, "3" bank card;
 * is_default "1" marks the default account.
 */
public class AccountManagerListModel implements Serializable {
	/**
	 * Sent as the account id by the delete and set-default requests.
	 */
	private String user_account_id;
	private String account_type;
	private String user_account;
	private String card_master;
	/**
	 * Compared as text; the account list rewrites it to "1" for the new default and "0" for every
	 * other row.
	 */
	private String is_default;

	public String getUser_account_id() {
		return user_account_id;
	}

	public void setUser_account_id(String user_account_id) {
		this.user_account_id = user_account_id;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getUser_account() {
		return user_account;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	public String getCard_master() {
		return card_master;
	}

	public void setCard_master(String card_master) {
		this.card_master = card_master;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
}
