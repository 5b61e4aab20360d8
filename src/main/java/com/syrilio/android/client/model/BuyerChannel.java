/*
 * Describes one sales channel for a book as a serializable value: its number and name, a price,
 * the agent's commission, the buy link and a commission type.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A channel that sells a book, with its price and the agent's commission.
 */
public class BuyerChannel implements Serializable {
    private int channelNo;
    private String channelName;
    private long agentCommission;
    private long price;
    private String buyerUrl;
    /**
     * A getter but no setter is shown for the commission type, so on a new object it reads 0.
     */
    private int commissionType;

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public long getAgentCommission() {
        return agentCommission;
    }

    public void setAgentCommission(long agentCommission) {
        this.agentCommission = agentCommission;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getBuyerUrl() {
        return buyerUrl;
    }

    public void setBuyerUrl(String buyerUrl) {
        this.buyerUrl = buyerUrl;
    }

    /**
     * getUrl and getBuyerUrl return the same link, and getName returns the channel name.
     */
    public String getUrl() {
        return buyerUrl;
    }

    public String getName() {
        return channelName;
    }

    public int getCommissionType() {
        return commissionType;
    }

    /**
     * The long commission becomes its decimal text with no unit or scaling, so 250 gives "250".
     */
    public String getCommission() {
        return String.valueOf(agentCommission);
    }
}
