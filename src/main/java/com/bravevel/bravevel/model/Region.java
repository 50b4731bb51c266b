/*
 * Serializable holder for a sharing region, with id, name, image and English name, all "" by
 * default. The one-argument constructor sets only the English name, so new Region("Asia") leaves
 * the other three fields as "".
 */
package com.bravevel.bravevel.model;

import java.io.Serializable;

/**
 * 分享区域
 */
public class Region implements Serializable {
    /**
     * The field names start with a capital letter while the setter parameters are lowercase. The
     * setters can therefore assign without "this." and no parameter shadows a field.
     */
    private String RegionId = "";
    private String RegionName = "";
    private String RegionImg = "";
    private String RegionEnName = "";

    public Region() {
    }

    public Region(String enName) {
        this.RegionEnName = enName;
    }

    public String getRegionId() {
        return RegionId;
    }

    public void setRegionId(String regionId) {
        RegionId = regionId;
    }

    public String getRegionName() {
        return RegionName;
    }

    public void setRegionName(String regionName) {
        RegionName = regionName;
    }

    public String getRegionImg() {
        return RegionImg;
    }

    public void setRegionImg(String regionImg) {
        RegionImg = regionImg;
    }

    public String getRegionEnName() {
        return RegionEnName;
    }

    public void setRegionEnName(String regionEnName) {
        RegionEnName = regionEnName;
    }
}
