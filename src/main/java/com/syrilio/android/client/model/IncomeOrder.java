/*
 * Holds one order in the income module as seven strings: order number, seller, buyer, goods image,
 * price, creation time and a commission marker. Setters store values as given, so amounts and
 * times are not parsed or checked here. toString prints the commission marker under the name
 * isCommission.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 模块中订单业务的实体类
 */
public class IncomeOrder implements Serializable {

    private String orderNo;// 订单号
    private String seller;// 卖家
    private String buyer;// 买家
    private String img;// 商品图片
    /**
     * The price is a string, so any arithmetic on it needs parsing first. A value that is not a
     * number is found only at that point.
     */
    private String optMoney;// 商品价格
    private String createTime;// 订单创建时间
    private String commission;// 是否有佣金

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public String getOptMoney() {
        return optMoney;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setOptMoney(String optMoney) {
        this.optMoney = optMoney;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    @Override
    public String toString() {
        return "IncomeOrder{" +
                "orderNo='" + orderNo + '\'' +
                ", seller='" + seller + '\'' +
                ", buyer='" + buyer + '\'' +
                ", img='" + img + '\'' +
                ", optMoney='" + optMoney + '\'' +
                ", createTime='" + createTime + '\'' +
                ", isCommission='" + commission + '\'' +
                '}';
    }
}
