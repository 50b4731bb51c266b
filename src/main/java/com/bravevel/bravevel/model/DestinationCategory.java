package com.bravevel.bravevel.model;

import java.io.Serializable;

/**
 * 目的地分类（商城分类）
 */
public class DestinationCategory implements Serializable {
    /**
     * The same four fields as Region: regionId is sent as dest_cat and regionEnName is the tab
     * title.
     */
    private String regionId = "";//分类ID
    /**
     * regionName and regionEnName are kept separately, and neither falls back to the other here.
     */
    private String regionName = "";//名称
    private String regionImg = "";//图片
    private String regionEnName = "";//英文名称

    /**
     * Getters hand back the stored text unchanged. Nothing here ensures regionId is non-empty
     * before it is sent as dest_cat.
     */
    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionImg() {
        return regionImg;
    }

    public void setRegionImg(String regionImg) {
        this.regionImg = regionImg;
    }

    public String getRegionEnName() {
        return regionEnName;
    }

    public void setRegionEnName(String regionEnName) {
        this.regionEnName = regionEnName;
    }
}
