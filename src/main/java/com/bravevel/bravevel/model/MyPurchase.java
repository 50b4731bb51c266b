/*
 * Plain holder for one order in the user's purchase list. It stores identifier, number, title,
 * phone, price and time as strings, two count strings and an int state. A new object starts in the
 * reserved state, code 0. It does not implement Serializable, unlike Good and GoodGallery.
 */
package com.bravevel.bravevel.model;

/**
 * 我的订购
 */
public class MyPurchase {
    /**
     * The four state codes run from 0 to 3 with no duplicates, so each stored state maps to
     * exactly one label.
     */
    public static final int STATUE_RESERVED = 0;//已预定
    public static final int STATUE_SENT_OUT = 1;//已出团
    public static final int STATUE_COMPLETE = 2;//已完成
    public static final int STATUE_CANCEL = 3;//已取消

     /**
      * Identifier and display fields start as "", so a new object shows empty text rather than
      * null.
      */
     private String myPurchaseId="";//订单ID
     private String myPurchaseNo = "";//订单编号
     private String myPurchaseName = "";//订单标题
     private String myPurchaseTel = "";//订单电话
     private String myPurchasePrice = "";//订单价格
     private String myPurchaseTime = "";//订单时间
     /**
      * personNum and purchaseNum are counts kept as strings; "" means the value was never set.
      */
     private String personNum = "";//我的团（我的商品团的团员）
     private String purchaseNum = "";//我的商品（我的发布拼团的商品）
     private int myPurchaseState = STATUE_RESERVED;//状态（0预定，1出团团，2完成，3取消）

    public String getMyPurchaseId() {
        return myPurchaseId;
    }

    public void setMyPurchaseId(String myPurchaseId) {
        this.myPurchaseId = myPurchaseId;
    }

    public String getMyPurchaseNo() {
        return myPurchaseNo;
    }

    public void setMyPurchaseNo(String myPurchaseNo) {
        this.myPurchaseNo = myPurchaseNo;
    }

    public String getMyPurchaseName() {
        return myPurchaseName;
    }

    public void setMyPurchaseName(String myPurchaseName) {
        this.myPurchaseName = myPurchaseName;
    }

    public String getMyPurchaseTel() {
        return myPurchaseTel;
    }

    public void setMyPurchaseTel(String myPurchaseTel) {
        this.myPurchaseTel = myPurchaseTel;
    }

    public String getMyPurchasePrice() {
        return myPurchasePrice;
    }

    public void setMyPurchasePrice(String myPurchasePrice) {
        this.myPurchasePrice = myPurchasePrice;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public String getMyPurchaseTime() {
        return myPurchaseTime;
    }

    public void setMyPurchaseTime(String myPurchaseTime) {
        this.myPurchaseTime = myPurchaseTime;
    }

    public int getMyPurchaseState() {
        return myPurchaseState;
    }

    /**
     * Any int is stored; values outside 0 to 3 match none of the state constants.
     */
    public void setMyPurchaseState(int myPurchaseState) {
        this.myPurchaseState = myPurchaseState;
    }

    public String getPurchaseNum() {
        return purchaseNum;
    }

    public void setPurchaseNum(String purchaseNum) {
        this.purchaseNum = purchaseNum;
    }
}
