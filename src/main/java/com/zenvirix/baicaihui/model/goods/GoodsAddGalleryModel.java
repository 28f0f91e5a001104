/*
 * Holds one gallery entry of a goods item: big and thumbnail image strings, gallery_id and an
 * is_main flag string. It exposes these through two image interfaces. Thumbnail-style getters
 * return thumb_img, big-image getters return big_img, and getId returns gallery_id.
 */
package com.zenvirix.baicaihui.model.goods;

import com.albetia.hhbaseutils.imp.HHSmallBigImageImp;
import com.zenvirix.baicaihui.base.gallery.CommonGalleryImageImp;

import java.io.Serializable;

public class GoodsAddGalleryModel implements HHSmallBigImageImp,
		CommonGalleryImageImp, Serializable {
	private String big_img;
	private String thumb_img;
	private String gallery_id;
	private String is_main;

	public String getIs_main() {
		return is_main;
	}

	public void setIs_main(String is_main) {
		this.is_main = is_main;
	}

	@Override
	public String getBig_img() {
		return big_img;
	}
	/**
	 * Returns null whatever images are stored, while getSourceImage below returns thumb_img, so
	 * the two source getters give different values.
	 */
	@Override
	public String getSource_img() {
		return null;
	}

	public void setBig_img(String big_img) {
		this.big_img = big_img;
	}

	@Override
	public String getId() {
		return gallery_id;
	}

	@Override
	public String getThumb_img() {
		return thumb_img;
	}

	public void setThumb_img(String thumb_img) {
		this.thumb_img = thumb_img;
	}

	public String getGallery_id() {
		return gallery_id;
	}

	public void setGallery_id(String gallery_id) {
		this.gallery_id = gallery_id;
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
