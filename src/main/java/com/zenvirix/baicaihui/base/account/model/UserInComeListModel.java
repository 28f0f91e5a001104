/*
 * Holds one row of the user's income and expense log as plain strings. Amounts, balance and time
 * are never parsed or formatted here.
 */
package com.zenvirix.baicaihui.base.account.model;

/**
 * One income/expense log row. is_income tells whether account_change_fees was added or taken.
 */
public class UserInComeListModel {
	private String log_title;
	private String log_desc;
	private String add_time;
	/**
	 * Text only, so any sum or comparison of balance or change has to parse these strings first.
	 */
	private String account_balance;
	private String is_income;
	private String account_change_fees;

	public String getLog_title() {
		return log_title;
	}

	public void setLog_title(String log_title) {
		this.log_title = log_title;
	}

	public String getLog_desc() {
		return log_desc;
	}

	public void setLog_desc(String log_desc) {
		this.log_desc = log_desc;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAccount_balance() {
		return account_balance;
	}

	public void setAccount_balance(String account_balance) {
		this.account_balance = account_balance;
	}

	public String getIs_income() {
		return is_income;
	}

	public void setIs_income(String is_income) {
		this.is_income = is_income;
	}

	public String getAccount_change_fees() {
		return account_change_fees;
	}

	public void setAccount_change_fees(String account_change_fees) {
		this.account_change_fees = account_change_fees;
	}
}
