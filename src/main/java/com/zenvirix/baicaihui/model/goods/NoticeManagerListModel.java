/*
 * Holds one row of a notice list: id, detail text, a single thumbnail string and an is_operation
 * flag string. Unlike NoticeInfoModel, it keeps one image and no time range. Every field is null
 * until set.
 */
package com.zenvirix.baicaihui.model.goods;

public class NoticeManagerListModel {

	private String notice_id;
	private String notice_detail;
	private String thumb_img;
	private String is_operation;
	public String getIs_operation() {
		return is_operation;
	}

	public void setIs_operation(String is_operation) {
		this.is_operation = is_operation;
	}

	public String getThumb_img() {
		return thumb_img;
	}

	public void setThumb_img(String thumb_img) {
		this.thumb_img = thumb_img;
	}

	public String getNotice_detail() {
		return notice_detail;
	}

	public void setNotice_detail(String notice_detail) {
		this.notice_detail = notice_detail;
	}

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

}
