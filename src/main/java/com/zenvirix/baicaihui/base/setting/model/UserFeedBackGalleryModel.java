/*
 * Feedback image bean implementing the gallery image contract, so the gallery adapter and
 * submitFeedback can read its big image string, including the "add" placeholder value.
 */
package com.zenvirix.baicaihui.base.setting.model;

import com.zenvirix.baicaihui.base.gallery.CommonGalleryImageImp;

/**
 * 功能说明: 用户意见反馈中的图片model
 */
public class UserFeedBackGalleryModel implements CommonGalleryImageImp{

    /**
     * source_img : 原图
     * big_img : 大图
     * thumb_img : 缩略图
     */

    private String source_img;
    private String big_img;
    private String thumb_img;

    @Override
    public String getSource_img() {
        return source_img;
    }

    public void setSource_img(String source_img) {
        this.source_img = source_img;
    }

    @Override
    public String getBig_img() {
        return big_img;
    }

    public void setBig_img(String big_img) {
        this.big_img = big_img;
    }

    @Override
    public String getId() {
        // There is no id field, so this always returns null and callers cannot tell images apart
        // by id.
        return null;
    }

    @Override
    public String getThumb_img() {
        return thumb_img;
    }

    public void setThumb_img(String thumb_img) {
        this.thumb_img = thumb_img;
    }
}
