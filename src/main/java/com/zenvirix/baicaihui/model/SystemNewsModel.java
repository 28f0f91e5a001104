/*
 * Holds one message row as strings with matching getters and setters. Nothing is parsed or
 * validated, so add_time keeps the server's text format and every field stays null until set.
 */
package com.zenvirix.baicaihui.model;

/**
 * One system message row. is_read is "1" once the message was opened.
 */
public class SystemNewsModel {
	private String info_id;
	private String info_url;
	/**
	 * A string, not a boolean: the read state is whatever text the server sends. Only a caller's
	 * comparison against "1" turns it into a flag.
	 */
	private String is_read;
	private String type_img;
	private String title;
	private String add_time;
	private String content;

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getInfo_url() {
		return info_url;
	}

	public void setInfo_url(String info_url) {
		this.info_url = info_url;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getType_img() {
		return type_img;
	}

	public void setType_img(String type_img) {
		this.type_img = type_img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
