/*
 * Holds a single bank name, read and written only through its getter and setter.
 */
package com.zenvirix.baicaihui.base.account.model;

/**
 * A bank that can be chosen for a bank-card account.
 */
public class AccountManagerBankListModel {
	private String bank_name;

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}
}
