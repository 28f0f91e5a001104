/*
 * Holds one advertisement as snake_case string fields: type, title, id, key id, link URL and three
 * image URLs, each with a plain getter and setter. It also serves its images through
 * HHSmallBigImageImp, mapping the thumbnail, big and source methods to thumb_img, big_img and
 * source_img.
 */
package com.zenvirix.baicaihui.model;

import com.albetia.hhbaseutils.imp.HHSmallBigImageImp;

public class BaseAdModel implements HHSmallBigImageImp {
    private String advert_type;
    private String advert_title;
    private String advert_id;
    private String big_img;
    private String key_id;
    private String link_url;

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getKey_id() {
        return key_id;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public String getAdvert_type() {

        return advert_type;
    }

    public void setAdvert_type(String advert_type) {
        this.advert_type = advert_type;
    }

    private String source_img;

    public String getSource_img() {
        return source_img;
    }

    public void setSource_img(String source_img) {
        this.source_img = source_img;
    }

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

    private String thumb_img;

    public String getAdvert_title() {
        return advert_title;
    }

    public void setAdvert_title(String advert_title) {
        this.advert_title = advert_title;
    }

    public String getAdvert_id() {
        return advert_id;
    }

    public void setAdvert_id(String advert_id) {
        this.advert_id = advert_id;
    }

    /**
     * Returns the same big_img value as getBigImage, so both are null when big_img is unset.
     */
    @Override
    public String getDefaultImage() {
        return big_img;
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
        return source_img;
    }
}
