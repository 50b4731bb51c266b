package com.bravevel.bravevel.model;

/**
 * 轮播图
 */
public class Banner {
    /**
     * A new Banner has an empty image, so it can stand in as the placeholder page until real
     * banners arrive.
     */
    private String bannerId = "";//轮播图ID
    private String bannerImg = "";//轮播图图片
    private String articleId = "";//对应文章ID

    /**
     * Unlike most models here, Banner is not Serializable, so it cannot be put in a Bundle or
     * Intent as a Serializable extra.
     */
    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
}
