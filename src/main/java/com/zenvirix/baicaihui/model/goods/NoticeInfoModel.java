/*
 * Carries one notice's id, detail text, start and end time strings, and its images as
 * NoticeGalleryModel entries. Times stay as the raw strings given to the setters; nothing here
 * parses them or checks that start precedes end. gallery_list is stored and returned by reference
 * and is null until set.
 */
package com.zenvirix.baicaihui.model.goods;

import java.util.ArrayList;

public class NoticeInfoModel {
	private String notice_id;
	private String notice_detail;
	private String start_time;
	private String end_time;
	private ArrayList<NoticeGalleryModel> gallery_list;

	public ArrayList<NoticeGalleryModel> getGallery_list() {
		return gallery_list;
	}

	public void setGallery_list(ArrayList<NoticeGalleryModel> gallery_list) {
		this.gallery_list = gallery_list;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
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
