/*
 * Holds the title, text and link used for sharing as plain strings; nothing here checks that the
 * link is present or well formed.
 */
package com.zenvirix.baicaihui.base.setting.model;

/**
 * Title, text and link used when the app is shared.
 */
public class ShareModel {
	private String share_title;
	private String share_content;
	private String share_url;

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
}
