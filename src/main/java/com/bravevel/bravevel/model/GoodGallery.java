/*
 * Serializable holder for one gallery image of a product, linked back to its product by goodId.
 * All four fields are strings that start as "", and the setters store their values unchanged.
 */
package com.bravevel.bravevel.model;

import java.io.Serializable;

/**
 * 作品图库
 */
public class GoodGallery implements Serializable {
    private String galleryId = "";//图库ID
    private String goodId = "";//商品ID
    /**
     * The full image and the thumbnail are independent fields; nothing here derives one from the
     * other.
     */
    private String galleryImg = "";//图片
    private String galleryThumb = "";//图片缩略图

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getGalleryImg() {
        return galleryImg;
    }

    public void setGalleryImg(String galleryImg) {
        this.galleryImg = galleryImg;
    }

    public String getGalleryThumb() {
        return galleryThumb;
    }

    public void setGalleryThumb(String galleryThumb) {
        this.galleryThumb = galleryThumb;
    }
}
