/*
 * Holds one merchant goods image: big and thumbnail strings plus gallery_id, exposed through
 * HHSmallBigImageImp. Default and thumbnail getters return thumb_img, while big and source getters
 * return big_img. gallery_id has only its own getter and setter and is not reported through the
 * interface.
 */
package com.zenvirix.baicaihui.model.shops;

import com.albetia.hhbaseutils.imp.HHSmallBigImageImp;

public class ShopsMerchantGoodsGalleryModel implements HHSmallBigImageImp {
	private String big_img;
	private String thumb_img;
	private String gallery_id;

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
		return big_img;
	}
}
