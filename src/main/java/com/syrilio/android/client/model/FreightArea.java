/*
 * Pairs a freight price with an area code and a list of area names. The list setter keeps the
 * caller's ArrayList and the getter hands back that same object, so changes made through either
 * reference show in the bean.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FreightArea implements Serializable{

    /**
     * A long rather than a float; an unset price reads 0.
     */
    private long price;
    private long createTime;
    private String areaCode;
    private ArrayList<String> areaNameList;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * createTime can be set but has no getter; only toString reads it.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public ArrayList<String> getAreaNameList() {
        return areaNameList;
    }

    public void setAreaNameList(ArrayList<String> areaNameList) {
        this.areaNameList = areaNameList;
    }

    @Override
    public String toString() {
        return "FreightArea{" +
                "price=" + price +
                ", createTime=" + createTime +
                ", areaCode='" + areaCode + '\'' +
                ", areaNameList=" + areaNameList +
                '}';
    }
}
