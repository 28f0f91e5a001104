/*
 * Pairs a big and a thumbnail image string and exposes them through HHSmallBigImageImp. Default
 * and thumbnail getters return thumb_img. Big and source getters both return big_img, unlike the
 * goods gallery models, whose source getter gives the thumbnail.
 */
package com.zenvirix.baicaihui.model.main;

import com.albetia.hhbaseutils.imp.HHSmallBigImageImp;

public class MainGalleryModel implements HHSmallBigImageImp {
	private String big_img;
	private String thumb_img;

	public String getBig_img() {
		return big_img;
	}

	public void setBig_img(String big_img) {
		this.big_img = big_img;
	}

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
		return big_img;
	}

}
