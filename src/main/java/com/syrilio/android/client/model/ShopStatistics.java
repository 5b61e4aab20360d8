/*
 * Holds three whole-number counts for the shop's home screen, each 0 until its setter runs.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The counts shown on the shop's home screen.
 */
public class ShopStatistics implements Serializable {
    /**
     * These are ints, unlike the String counts in Statistic and ShopInfo.Counts, so they can be
     * compared and summed directly.
     */
    private int orderNum;
    private int partnerNum;
    private int customerNum;

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getPartnerNum() {
        return partnerNum;
    }

    public void setPartnerNum(int partnerNum) {
        this.partnerNum = partnerNum;
    }

    public int getCustomerNum() {
        return customerNum;
    }

    public void setCustomerNum(int customerNum) {
        this.customerNum = customerNum;
    }
}
