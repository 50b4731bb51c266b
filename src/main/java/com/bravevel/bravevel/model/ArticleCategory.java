package com.bravevel.bravevel.model;

import java.io.Serializable;

/**
 * 文章类型
 */
public class ArticleCategory implements Serializable {
    /**
     * categoryId is sent back as cat_id when listing the category's articles; categoryName is the
     * tab title.
     */
    private String categoryId = "";//类型ID
    /**
     * Serializable so that each NewsFragment can receive its category in its arguments Bundle
     * under Constant.TRANSPORT_DATA.
     */
    private String categoryName = "";//类型名称

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
