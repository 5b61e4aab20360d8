/*
 * Holds one day's figures: the day as text, commission and total as whole-number longs, and the
 * order count as text, each with a getter and setter.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The sales and commission of one day.
 */
public class SalesReport implements Serializable {
    private String createDay;
    private long commissionPrice;
    private long totalPrice;
    /**
     * A String although it counts orders, so summing it over several days needs parsing first.
     */
    private String orderNum;

    public String getCreateDay() {
        return createDay;
    }

    public void setCreateDay(String createDay) {
        this.createDay = createDay;
    }

    public long getCommissionPrice() {
        return commissionPrice;
    }

    public void setCommissionPrice(long commissionPrice) {
        this.commissionPrice = commissionPrice;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
}
