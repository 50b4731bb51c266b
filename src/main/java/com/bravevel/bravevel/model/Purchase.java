/*
 * Holds either an exchangeable points item or one of the user's exchange orders for it, together
 * with that order's delivery details. Every field is text and starts as "", so no getter returns
 * null unless a setter was given null.
 */
package com.bravevel.bravevel.model;

import java.io.Serializable;

/**
 * 积分商品（兑换）
 */
public class Purchase implements Serializable {
    /**
     * purchaseId is the exchange goods id; orderId is set only when the Purchase stands for one of
     * the user's exchange orders.
     */
    private String purchaseId = "";//商品ID
    private String orderId = "";//兑换订单ID
    private String purchaseName = "";//商品名称
    private String purchaseImg = "";//商品图片
    /**
     * Points needed, kept as text, so comparing it with a balance needs parsing, and "" does not
     * parse.
     */
    private String purchasePoints = "";//所需积分
    private String purchaseIntroduce = "";//商品介绍
    private String purchaseNum = "";//兑换数量
    /**
     * Recipient, address, phone and mail together form the delivery details; each stays "" until
     * its setter is called, so an empty one means it was not supplied.
     */
    private String addressee = "";//收件人
    private String address = "";//收货地址
    private String contact = "";//联系电话
    private String mail = "";//邮箱

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    /**
     * An empty result means no order id was set, which under the field's rule marks a plain item
     * rather than an order.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseName() {
        return purchaseName;
    }

    public void setPurchaseName(String purchaseName) {
        this.purchaseName = purchaseName;
    }

    public String getPurchaseImg() {
        return purchaseImg;
    }

    public void setPurchaseImg(String purchaseImg) {
        this.purchaseImg = purchaseImg;
    }

    public String getPurchasePoints() {
        return purchasePoints;
    }

    public void setPurchasePoints(String purchasePoints) {
        this.purchasePoints = purchasePoints;
    }

    public String getPurchaseIntroduce() {
        return purchaseIntroduce;
    }

    public void setPurchaseIntroduce(String purchaseIntroduce) {
        this.purchaseIntroduce = purchaseIntroduce;
    }

    public String getPurchaseNum() {
        return purchaseNum;
    }

    /**
     * The exchanged count, kept as the text it was set with.
     */
    public void setPurchaseNum(String purchaseNum) {
        this.purchaseNum = purchaseNum;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
