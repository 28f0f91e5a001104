/*
 * Carries the content for HHShare, which builds its shared text from the title and the link URL
 * alone.
 */
package com.albetia.hhbaseutils.model;

import android.graphics.Bitmap;

/**
 * 分享的内容
 */
public class HHShareModel {
	private String title;
	private String description;
	private Bitmap thumpBitmap;
	private String imageUrl;
	private String linkUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setThumpBitmap(Bitmap thumpBitmap) {
		this.thumpBitmap = thumpBitmap;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Appended after the title and a newline; a null link appears in that text as the word null.
	 */
	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
