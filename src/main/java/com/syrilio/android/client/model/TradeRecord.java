/*
 * Holds one trade record: a type string, a total amount and a creation time, with both numbers
 * held as long. Values are stored unchanged, and toString labels its output Record.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 交易记录
 */
public class TradeRecord implements Serializable {

    private String tradeType ;// 交易类型
    /**
     * money is a whole number with no unit or scale recorded here, so conversion is left to
     * whoever reads it.
     */
    private long money ;// 总金额
    private long createTime ;// 创建时间

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        return "Record{" +
                "tradeType='" + tradeType + '\'' +
                ", money=" + money +
                ", createTime=" + createTime +
                '}';
    }
}
