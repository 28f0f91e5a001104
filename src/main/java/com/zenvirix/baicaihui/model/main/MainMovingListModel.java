/*
 * Holds one entry of a dynamic feed: id, author head image and nick name, add time, title, link,
 * text content and attached images. Every scalar is a string kept exactly as set, so add_time is
 * neither parsed nor formatted here.
 */
package com.zenvirix.baicaihui.model.main;

import java.util.ArrayList;

public class MainMovingListModel {
	private String dynamic_id;
	private String head_img;
	private String nick_name;
	private String add_time;
	private String dynamic_title;
	private String dynamic_url;
	private String dynamic_content;
	/**
	 * Each entry is a MainGalleryModel. The list is stored and returned by reference and stays
	 * null until setDynamic_gallery_list runs, so iterating it before then throws
	 * NullPointerException.
	 */
	private ArrayList<MainGalleryModel> dynamic_gallery_list;

	public ArrayList<MainGalleryModel> getDynamic_gallery_list() {
		return dynamic_gallery_list;
	}

	public void setDynamic_gallery_list(ArrayList<MainGalleryModel> dynamic_gallery_list) {
		this.dynamic_gallery_list = dynamic_gallery_list;
	}

	public String getDynamic_url() {
		return dynamic_url;
	}

	public void setDynamic_url(String dynamic_url) {
		this.dynamic_url = dynamic_url;
	}

	public String getDynamic_title() {
		return dynamic_title;
	}

	public void setDynamic_title(String dynamic_title) {
		this.dynamic_title = dynamic_title;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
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

	public String getDynamic_content() {
		return dynamic_content;
	}

	public void setDynamic_content(String dynamic_content) {
		this.dynamic_content = dynamic_content;
	}

	public String getDynamic_id() {
		return dynamic_id;
	}

	public void setDynamic_id(String dynamic_id) {
		this.dynamic_id = dynamic_id;
	}
}
