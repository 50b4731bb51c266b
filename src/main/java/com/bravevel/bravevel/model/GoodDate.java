package com.bravevel.bravevel.model;

import java.io.Serializable;

/**
 * 出发日期
 */
public class GoodDate implements Serializable {
    /**
     * Serializable because it travels inside a Good's date list and on its own as a
     * "transport_data"/"return_data" extra of the day picker.
     */
    private String goodDateId = "";//日期价格ID
    /**
     * Departure instant in milliseconds (the server's seconds times 1000); day, month, year and
     * week are that instant's calendar fields as the caller computed them.
     */
    private long time;//出发时间（毫秒）
    /**
     * time and the four calendar fields are 0 until set. Nothing here keeps them in step, so
     * setting one leaves the others as they were.
     */
    private int day;//日
    /**
     * This field is 1-based, unlike Calendar.MONTH, which counts from 0. January is 1 here, so a
     * Calendar.MONTH value needs + 1, e.g. 0 becomes 1.
     */
    private int month;//月（1-12）
    private int year;//年
    private int week;//星期（Calendar.DAY_OF_WEEK，1周日...7周六）
    /**
     * Price, profit and the two counts are kept as the server's text.
     */
    private String price = "";//价格
    private String profit = "";//利润
    private String purchaseNum = "";//已购人数
    private String totalNum = "";//总人数
    /**
     * A new date starts unselected (0). Any int is stored, but only 0 and 1 have a meaning.
     */
    private int selectState;//选中状态（0未选中，1选中）

    public String getGoodDateId() {
        return goodDateId;
    }

    public void setGoodDateId(String goodDateId) {
        this.goodDateId = goodDateId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getPurchaseNum() {
        return purchaseNum;
    }

    public void setPurchaseNum(String purchaseNum) {
        this.purchaseNum = purchaseNum;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public int getSelectState() {
        return selectState;
    }

    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }
}
