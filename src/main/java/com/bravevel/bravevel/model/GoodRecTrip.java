package com.bravevel.bravevel.model;

import java.io.Serializable;

/**
 * 推荐行程
 */
public class GoodRecTrip implements Serializable {
    private String goodId = "";//商品ID
    private String goodName = "";//商品名称
    private String goodImg = "";//商品图片
    private String goodPrice = "";//商品价格
    /**
     * The server's travel_date as sent: epoch seconds in a string.
     */
    private String goodTime = "";//出发时间（秒）

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodImg() {
        return goodImg;
    }

    public void setGoodImg(String goodImg) {
        this.goodImg = goodImg;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getGoodTime() {
        return goodTime;
    }

    public void setGoodTime(String goodTime) {
        this.goodTime = goodTime;
    }

    /**
     * A Good to open the recommended trip's detail page with: its id, image and price, and its
     * time in milliseconds like every other Good (travel_date seconds times 1000). A goodTime that
     * is not a whole number throws NumberFormatException.
     */
    public Good transToGood() {
        Good good = new Good();
        // goodName is not copied. The Good gets only the id, image, price and time.
        good.setGoodId(goodId);
        good.setGoodImg(goodImg);
        good.setGoodPrice(goodPrice);
        // For example, "1500" seconds becomes "1500000". A trip whose goodTime was never set still
        // holds "", which also throws NumberFormatException.
        good.setGoodTime(Long.parseLong(goodTime) * 1000 + "");
        return good;
    }
}
