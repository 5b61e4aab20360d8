/*
 * Holds what the order detail screen shows for one order: its number, price parts as text, the
 * times of ordering, payment, delivery and receipt, both parties' comments, buyer and delivery
 * contacts, carrier and tracking number, supplier data, the refund and the ordered goods. It is
 * filled field by field through setters, and the getters return each field unchanged; no value is
 * computed from another. Unlike Order, its goods list starts null, and its haveOptFunc setter
 * takes a boxed Boolean.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The details of one order as its detail screen shows them.
 */
public class OrderDetail implements Serializable {
    private String no;
    /**
     * Price, discounts, commission, delivery fee, total and chain price are all text as received,
     * so comparing or adding them means parsing them first.
     */
    private String price;
    private String previewImg;
    private String discountFee;
    private String couponDiscountFee;
    private String commissionPrice;
    private String distributor;
    private String orderSource;
    private String createTime;
    /**
     * The times are text too; one that was never set stays null.
     */
    private String paymentTime;
    private String deliverTime;
    private String takeGoodsTime;
    private String shopComment;
    private String buyerComment;
    private String agentShopName;
    private String supplierShopName;
    private String buyerUsername;
    private String buyerMobile;
    private String deliverContact;
    private String deliverMobile;
    private String deliverAddress;
    private String deliverPrice;
    private String deliverCompany;
    private String deliverNo;
    /**
     * Primitive flags start false, so until their setter runs they read as no group buy and no
     * operations.
     */
    private boolean groupBuy;
    private boolean haveOptFunc;
    private String totalPrice;
    private String chainPrice;
    private String supplierId;
    private String billInfo;
    private String supplierPhone;
    /**
     * Null until setRefund runs; getRefund hands back the same object.
     */
    private OrderRefund refund;
    /**
     * No initial list, so getGoods returns null until setGoods runs, unlike Order, whose goods
     * list starts empty.
     */
    private ArrayList<OrderGood> goods;

    /**
     * The order number is kept here in the field no, where Order keeps it as orderNo.
     */
    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }

    public String getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(String discountFee) {
        this.discountFee = discountFee;
    }

    public String getCouponDiscountFee() {
        return couponDiscountFee;
    }

    public void setCouponDiscountFee(String couponDiscountFee) {
        this.couponDiscountFee = couponDiscountFee;
    }

    public String getCommissionPrice() {
        return commissionPrice;
    }

    public void setCommissionPrice(String commissionPrice) {
        this.commissionPrice = commissionPrice;
    }

    public void setDistributor(String distributor) {
        this.distributor = distributor;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    }

    public String getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
    }

    public String getTakeGoodsTime() {
        return takeGoodsTime;
    }

    public void setTakeGoodsTime(String takeGoodsTime) {
        this.takeGoodsTime = takeGoodsTime;
    }

    public String getShopComment() {
        return shopComment;
    }

    public void setShopComment(String shopComment) {
        this.shopComment = shopComment;
    }

    public String getBuyerComment() {
        return buyerComment;
    }

    public void setBuyerComment(String buyerComment) {
        this.buyerComment = buyerComment;
    }

    public void setAgentShopName(String agentShopName) {
        this.agentShopName = agentShopName;
    }

    public String getSupplierShopName() {
        return supplierShopName;
    }

    public void setSupplierShopName(String supplierShopName) {
        this.supplierShopName = supplierShopName;
    }

    public void setBuyerUsername(String buyerUsername) {
        this.buyerUsername = buyerUsername;
    }

    /**
     * The buyer's mobile and the delivery mobile are separate fields, each written only by its own
     * setter.
     */
    public String getBuyerMobile() {
        return buyerMobile;
    }

    public void setBuyerMobile(String buyerMobile) {
        this.buyerMobile = buyerMobile;
    }

    public String getDeliverContact() {
        return deliverContact;
    }

    public void setDeliverContact(String deliverContact) {
        this.deliverContact = deliverContact;
    }

    public String getDeliverMobile() {
        return deliverMobile;
    }

    public void setDeliverMobile(String deliverMobile) {
        this.deliverMobile = deliverMobile;
    }

    public String getDeliverAddress() {
        return deliverAddress;
    }

    public void setDeliverAddress(String deliverAddress) {
        this.deliverAddress = deliverAddress;
    }

    /**
     * The delivery fee as text, kept apart from price and totalPrice.
     */
    public String getDeliverPrice() {
        return deliverPrice;
    }

    public void setDeliverPrice(String deliverPrice) {
        this.deliverPrice = deliverPrice;
    }

    public String getDeliverCompany() {
        return deliverCompany;
    }

    public void setDeliverCompany(String deliverCompany) {
        this.deliverCompany = deliverCompany;
    }

    public String getDeliverNo() {
        return deliverNo;
    }

    public void setDeliverNo(String deliverNo) {
        this.deliverNo = deliverNo;
    }

    /**
     * Reads the group-buy flag; Order gives the same fact through isOrderGroup.
     */
    public boolean isGroupBuy() {
        return groupBuy;
    }

    public void setGroupBuy(boolean groupBuy) {
        this.groupBuy = groupBuy;
    }

    public boolean isHaveOptFunc() {
        return haveOptFunc;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setHaveOptFunc(Boolean haveOptFunc) {
        this.haveOptFunc = haveOptFunc;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getChainPrice() {
        return chainPrice;
    }

    public void setChainPrice(String chainPrice) {
        this.chainPrice = chainPrice;
    }

    /**
     * supplierId, supplierShopName and supplierPhone are separate fields set one by one; none is
     * derived from another.
     */
    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getBillInfo() {
        return billInfo;
    }

    public void setBillInfo(String billInfo) {
        this.billInfo = billInfo;
    }

    public String getSupplierPhone() {
        return supplierPhone;
    }

    public void setSupplierPhone(String supplierPhone) {
        this.supplierPhone = supplierPhone;
    }

    public OrderRefund getRefund() {
        return refund;
    }

    public void setRefund(OrderRefund refund) {
        this.refund = refund;
    }

    public ArrayList<OrderGood> getGoods() {
        return goods;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getGoods.
     */
    public void setGoods(ArrayList<OrderGood> goods) {
        this.goods = goods;
    }
}
