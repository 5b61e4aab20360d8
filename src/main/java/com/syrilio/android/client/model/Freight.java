/*
 * Carries one freight rule as text: a default count with its price, an added count with its price,
 * and a note, each stored and returned unchanged through plain accessors.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

public class Freight implements Serializable {

    private String id;
    /**
     * Counts and prices are strings, so nothing here parses or validates them; null, empty or
     * non-numeric text is kept as given.
     */
    private String count;//默认个数
    private String price;//默认个价格
    private String addCount;//添加个数
    private String addPrice;//添加价格
    private String notice;//优惠说明

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAddCount() {
        return addCount;
    }

    public void setAddCount(String addCount) {
        this.addCount = addCount;
    }

    public String getAddPrice() {
        return addPrice;
    }

    public void setAddPrice(String addPrice) {
        this.addPrice = addPrice;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    @Override
    public String toString() {
        // Quotes every field, so a null field prints as 'null' inside quotes, e.g. price='null'.
        return "Freight{" +
                "id='" + id + '\'' +
                ", count='" + count + '\'' +
                ", price='" + price + '\'' +
                ", addCount='" + addCount + '\'' +
                ", addPrice='" + addPrice + '\'' +
                ", notice='" + notice + '\'' +
                '}';
    }
}
