/*
 * Holds one notice image (big and thumbnail strings plus notice_gallery_id) and serves it through
 * two image interfaces, like the goods gallery entry but with no is_main flag. Thumbnail-style
 * getters and getSourceImage return thumb_img, and big-image getters return big_img.
 */
package com.zenvirix.baicaihui.model.goods;

import com.albetia.hhbaseutils.imp.HHSmallBigImageImp;
import com.zenvirix.baicaihui.base.gallery.CommonGalleryImageImp;

import java.io.Serializable;

public class NoticeGalleryModel implements HHSmallBigImageImp,
		CommonGalleryImageImp, Serializable {
	private String thumb_img;
	private String notice_gallery_id;
	private String big_img;

	public String getNotice_gallery_id() {
		return notice_gallery_id;
	}

	public void setNotice_gallery_id(String notice_gallery_id) {
		this.notice_gallery_id = notice_gallery_id;
	}

	@Override
	public String getBig_img() {
		return big_img;
	}
	/**
	 * Returns null regardless of the stored images.
	 */
	@Override
	public String getSource_img() {
		return null;
	}

	public void setBig_img(String big_img) {
		this.big_img = big_img;
	}

	/**
	 * Reads the id through getNotice_gallery_id rather than the field, so a subclass overriding
	 * that getter also changes the id reported here.
	 */
	@Override
	public String getId() {
		return getNotice_gallery_id();
	}

	@Override
	public String getThumb_img() {
		return thumb_img;
	}

	public void setThumb_img(String thumb_img) {
		this.thumb_img = thumb_img;
	}

	@Override
	public String getDefaultImage() {
		return thumb_img;
	}

	@Override
	public String getThumbImage() {
		return thumb_img;
	}

	@Override
	public String getBigImage() {
		return big_img;
	}

	@Override
	public String getSourceImage() {
		return thumb_img;
	}

}
