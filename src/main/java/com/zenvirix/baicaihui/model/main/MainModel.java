/*
 * Holds one notice with its poster's user_id, nick_name and head_img, the notice text, times as
 * strings and a gallery of MainGalleryModel entries. Two Ignore-marked longs sit beside the server
 * fields and hold the local countdown state.
 */
package com.zenvirix.baicaihui.model.main;

import com.albetia.hhbaseutils.imp.Ignore;

import java.util.ArrayList;

/**
 * One notice row of the home lists. end_time (in progress) and start_time (upcoming) are seconds
 * left as text; millis is the client-side countdown set from them.
 */
public class MainModel {
	private String user_id;
	private String nick_name;
	private String head_img;
	private String notice_detail;
	private String add_time;
	private String start_time;
	private String end_time;
	/**
	 * Null when the notice carries no gallery, since this class never creates the list.
	 */
	private ArrayList<MainGalleryModel> notice_gallery_list;
	@Ignore
	private long millis;
	@Ignore
	private long countDownInterval = 1000;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getNotice_detail() {
		return notice_detail;
	}

	public void setNotice_detail(String notice_detail) {
		this.notice_detail = notice_detail;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public ArrayList<MainGalleryModel> getNotice_gallery_list() {
		return notice_gallery_list;
	}

	public void setNotice_gallery_list(ArrayList<MainGalleryModel> notice_gallery_list) {
		this.notice_gallery_list = notice_gallery_list;
	}

	public long getMillis() {
		return millis;
	}

	public void setMillis(long millis) {
		this.millis = millis;
	}

	public long getCountDownInterval() {
		return countDownInterval;
	}

	public void setCountDownInterval(long countDownInterval) {
		this.countDownInterval = countDownInterval;
	}
}
