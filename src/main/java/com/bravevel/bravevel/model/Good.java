/*
 * Serializable data holder for one travel product. It holds strings for route, text sections,
 * images, prices and counts, two int flags for hot and open state, and four child lists for
 * schedule, dates, gallery and recommended trips. Every field starts non-null: strings as "" and
 * lists as empty ArrayLists, so a new object can be read without null checks. A setter can still
 * store null. Serializing the object also serializes every list element, so those element types
 * must be serializable too.
 */
package com.bravevel.bravevel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 */
public class Good implements Serializable {
    /**
     * The two flag pairs share values: CLOSE and NORMAL are 0, OPEN and HOT are 1. A check such as
     * getOpenState()==STATE_HOT compiles and is true whenever purchase is open, so pair each
     * constant only with its own field.
     */
    public static final int STATE_CLOSE=0;//关闭
    public static final int STATE_OPEN=1;//开启
    public static final int STATE_HOT=1;//热门商品
    public static final int STATE_NORMAL=0;//普通商品

    /**
     * Counts, days and prices are kept as strings. Callers must parse them and must handle "" when
     * a value was never set.
     */
    private String goodId="";//商品ID
    private String origin="";//出发地
    private String destination="";//目的地
    private String praiseNum="";//点赞数
    private String shareNum="";//分享数
    private String goodDays="";//行程天数
    private String costInclusion="";//费用包含
    private String costExclusion="";//费用不包含
    private String notice="";//自由行须知
    private String note="";//定制说明
    private String remind="";//温馨提醒
    private String other="";//其它
    private String highlightsUrl="";//行程亮点
    private String visaUrl="";//签证
    private String goodImg="";//商品主图
    private String goodThumb="";//商品缩略图
    private String goodTime="";//商品时间
    /**
     * Price, cost and profit are separate strings. Nothing here derives profit from price minus
     * cost, so the three can disagree when set independently.
     */
    private String goodPrice="";//商品价格
    private String goodCost="";//商品成本
    private String goodProfit="";//商品利润
    private String purchaseNum="";//已购人数
    private String totalNum="";//总人数
    private String collectId="";//收藏ID
    /**
     * By default a new product is normal, not hot, and closed for purchase until a setter changes
     * these flags.
     */
    private int hotState=STATE_NORMAL;//热门标签（0否，1是）
    private int openState=STATE_CLOSE;//开启购买状态（0否，1是）

    /**
     * Each getter returns this same list object. Adding to or removing from the returned list
     * changes this product directly.
     */
    private List<GoodSchedule> goodScheduleList=new ArrayList<>();//行程日历，商品ID，类别ID
    private List<GoodDate> goodDateList=new ArrayList<>();//出发日期，商品ID
    private List<GoodGallery> goodGalleryList=new ArrayList<>();//作品图库，商品ID
    private List<GoodRecTrip> goodRecTripList=new ArrayList<>();//推荐行程，商品ID

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getGoodDays() {
        return goodDays;
    }

    public void setGoodDays(String goodDays) {
        this.goodDays = goodDays;
    }

    public String getCostInclusion() {
        return costInclusion;
    }

    public void setCostInclusion(String costInclusion) {
        this.costInclusion = costInclusion;
    }

    public String getCostExclusion() {
        return costExclusion;
    }

    public void setCostExclusion(String costExclusion) {
        this.costExclusion = costExclusion;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getGoodImg() {
        return goodImg;
    }

    public void setGoodImg(String goodImg) {
        this.goodImg = goodImg;
    }

    public String getGoodThumb() {
        return goodThumb;
    }

    public void setGoodThumb(String goodThumb) {
        this.goodThumb = goodThumb;
    }

    public String getGoodTime() {
        return goodTime;
    }

    public void setGoodTime(String goodTime) {
        this.goodTime = goodTime;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getGoodCost() {
        return goodCost;
    }

    public void setGoodCost(String goodCost) {
        this.goodCost = goodCost;
    }

    public String getGoodProfit() {
        return goodProfit;
    }

    public void setGoodProfit(String goodProfit) {
        this.goodProfit = goodProfit;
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

    public int getHotState() {
        return hotState;
    }

    /**
     * Any int is accepted; nothing checks it against STATE_NORMAL or STATE_HOT.
     */
    public void setHotState(int hotState) {
        this.hotState = hotState;
    }

    public int getOpenState() {
        return openState;
    }

    /**
     * Any int is stored, so values other than STATE_CLOSE and STATE_OPEN can get in.
     */
    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public List<GoodSchedule> getGoodScheduleList() {
        return goodScheduleList;
    }

    /**
     * Stores the given reference as is. Passing null replaces the empty default, and
     * getGoodScheduleList then returns null. The other list setters behave the same way.
     */
    public void setGoodScheduleList(List<GoodSchedule> goodScheduleList) {
        this.goodScheduleList = goodScheduleList;
    }

    public List<GoodDate> getGoodDateList() {
        return goodDateList;
    }

    public void setGoodDateList(List<GoodDate> goodDateList) {
        this.goodDateList = goodDateList;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public List<GoodGallery> getGoodGalleryList() {
        return goodGalleryList;
    }

    public void setGoodGalleryList(List<GoodGallery> goodGalleryList) {
        this.goodGalleryList = goodGalleryList;
    }

    public List<GoodRecTrip> getGoodRecTripList() {
        return goodRecTripList;
    }

    public void setGoodRecTripList(List<GoodRecTrip> goodRecTripList) {
        this.goodRecTripList = goodRecTripList;
    }

    public String getHighlightsUrl() {
        return highlightsUrl;
    }

    public void setHighlightsUrl(String highlightsUrl) {
        this.highlightsUrl = highlightsUrl;
    }

    public String getVisaUrl() {
        return visaUrl;
    }

    public void setVisaUrl(String visaUrl) {
        this.visaUrl = visaUrl;
    }
}
