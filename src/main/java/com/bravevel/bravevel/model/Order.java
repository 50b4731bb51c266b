/*
 * Holds one order as the server describes it, with every text field starting as "" and orderState
 * as an int code. Being Serializable, a whole Order can travel as an Intent or Bundle extra.
 */
package com.bravevel.bravevel.model;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {
    private String orderId = "";//订单ID
    private String orderNo = "";//订单编号
    private String origin = "";//出发地
    private String destination = "";//目的地
    private String orderTel = "";//联系电话
    /**
     * Price and traveller count are kept as text, so any arithmetic on them needs parsing first,
     * and the "" default does not parse as a number.
     */
    private String orderPrice = "";//订单价格
    private String personNum = "";//出行人数
    /**
     * Milliseconds in text, so showing a date means Long.parseLong first; e.g. "1000" is one
     * second after the epoch.
     */
    private String orderTime = "";//下单时间（毫秒）
    private String orderUrl = "";//订单详情网页
    /**
     * The server's order_status as the list maps it: 0 booked, 1 completed, 2 cancelled; starts as
     * booked.
     */
    private int orderState = 0;//订单状态（0已预订，1已完成，2已取消）

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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

    public String getOrderTel() {
        return orderTel;
    }

    public void setOrderTel(String orderTel) {
        this.orderTel = orderTel;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public int getOrderState() {
        return orderState;
    }

    /**
     * Stores any int as given; only 0, 1 and 2 have a meaning in the field's mapping.
     */
    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }
}
