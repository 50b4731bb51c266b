/*
 * Holder for one points task. It stores id, name, reward amount, icon, required count and achieved
 * count as strings, plus an int task type and an int claim state. Type 0 is share and type 1 is
 * buying a product; claim state 0 means not yet claimed and 1 means claimed. A new task defaults
 * to share type, unclaimed.
 */
package com.bravevel.bravevel.model;

/**
 * 积分
 */
public class Points {
    public static final int TYPE_SHARE=0;
    public static final int TYPE_BOOK=1;//购买产品获得积分

    public static final int RECEIVE_STATE_NO=0;
    public static final int RECEIVE_STATE_YES=1;

    private String pointsId = "";//积分任务ID
    private String pointsName = "";//任务名称
    private String pointsNum = "";//奖励积分
    private String pointsImg = "";//图表
    /**
     * needNum and haveNum are strings, so compare them only after parsing to numbers. As strings
     * "10" sorts before "3", which would wrongly make 10 look like less than 3.
     */
    private String needNum = "";//需要次数
    private String haveNum = "";//已有次数
    private int pointsType = TYPE_SHARE;//任务类型
    private int receivedState=RECEIVE_STATE_NO;//领取状态(0未领,1,已领)

    public String getPointsId() {
        return pointsId;
    }

    public void setPointsId(String pointsId) {
        this.pointsId = pointsId;
    }

    public String getPointsName() {
        return pointsName;
    }

    public void setPointsName(String pointsName) {
        this.pointsName = pointsName;
    }

    public String getPointsNum() {
        return pointsNum;
    }

    public void setPointsNum(String pointsNum) {
        this.pointsNum = pointsNum;
    }

    public String getPointsImg() {
        return pointsImg;
    }

    public void setPointsImg(String pointsImg) {
        this.pointsImg = pointsImg;
    }

    public String getNeedNum() {
        return needNum;
    }

    public void setNeedNum(String needNum) {
        this.needNum = needNum;
    }

    public String getHaveNum() {
        return haveNum;
    }

    public void setHaveNum(String haveNum) {
        this.haveNum = haveNum;
    }

    public int getPointsType() {
        return pointsType;
    }

    /**
     * Any int is accepted; nothing checks it against TYPE_SHARE or TYPE_BOOK.
     */
    public void setPointsType(int pointsType) {
        this.pointsType = pointsType;
    }

    public int getReceivedState() {
        return receivedState;
    }

    /**
     * Any int is stored; only 0 and 1 match the claim-state constants.
     */
    public void setReceivedState(int receivedState) {
        this.receivedState = receivedState;
    }
}
