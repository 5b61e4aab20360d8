/*
 * Holds a logistics record: a tracking number, a carrier and a nested list of further
 * LogisticDetail entries, so records can nest to any depth.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 物流
 */
public class LogisticDetail implements Serializable {

    private String no;//物流号
    private String company;//物流公司
    /**
     * toString prints this list, so each element's toString runs in turn. An instance placed
     * inside its own details list would recurse until the stack overflows.
     */
    private ArrayList<LogisticDetail> details;//物流详情

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public ArrayList<LogisticDetail> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<LogisticDetail> details) {
        this.details = details;
    }

    @Override
    public String toString() {
        return "LogisticDetail{" +
                "no='" + no + '\'' +
                ", company='" + company + '\'' +
                ", mList=" + details +
                '}';
    }
}
