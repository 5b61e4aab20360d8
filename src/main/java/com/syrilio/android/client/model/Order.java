/*
 * Holds one order as the shop's and the buyer's order lists show it: its number, title, prices as
 * text, status, shop names, consignee, ordered goods, review and refund. Most fields have a plain
 * setter, and many are also readable under a second getter name that returns the same field. The
 * consignee exists twice: as text through setConsignee(String) and getConsignee, and as a
 * Consignees object through setConsignee(Consignees) and getConsignees.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order of the shop or of the buyer, with its goods, consignee and refund.
 */
public class Order implements Serializable {
    private String orderNo;
    private String title;
    /**
     * Prices are kept as the text that was set; the class does no arithmetic, so totalPrice is not
     * worked out from price and deliverPrice here.
     */
    private String totalPrice;
    private String consignee;
    private String distributor;
    private String status;
    private String createTime;
    private String previewImg;
    private String haveOptFunc;
    private String agentShopName;
    private String supplierShopName;
    private String orderSource;
    private boolean groupBuy;
    private String shopName;
    private String shopId;
    private String servicePhone;
    /**
     * Starts as an empty list, so getGoods and getGoodsList give a non-null list until setGoods
     * replaces it; after setGoods(null) they return null.
     */
    private ArrayList<OrderGood> goods = new ArrayList<OrderGood>();
    private String deliver;
    private String deliverPrice;
    private String comment;
    private String price;
    private boolean haveRefundApply;
    private boolean haveRefundAssure;
    private boolean haveReview;
    private String reviewContent;
    /**
     * An int, so an order whose rating was never set reads 0 rather than null.
     */
    private int reviewRating;
    private String invoiceTitle;
    private String rongCloudId;
    private String payUrl;
    private OrderRefund refundTimeline;
    private Consignees consignees;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setDistributor(String distributor) {
        this.distributor = distributor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }

    public void setHaveOptFunc(String haveOptFunc) {
        this.haveOptFunc = haveOptFunc;
    }

    public String getAgentShopName() {
        return agentShopName;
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

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setGroupBuy(boolean groupBuy) {
        this.groupBuy = groupBuy;
    }

    /**
     * getNo and setNo read and write orderNo, the same field as getOrderNo, getOrderNumber and
     * setOrderNo; whichever setter runs last wins.
     */
    public String getNo() {
        return orderNo;
    }

    public void setNo(String no) {
        this.orderNo = no;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public ArrayList<OrderGood> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<OrderGood> goods) {
        this.goods = goods;
    }

    public String getDeliver() {
        return deliver;
    }

    public void setDeliver(String deliver) {
        this.deliver = deliver;
    }

    public String getDeliverPrice() {
        return deliverPrice;
    }

    public void setDeliverPrice(String deliverPrice) {
        this.deliverPrice = deliverPrice;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setHaveRefundApply(boolean haveRefundApply) {
        this.haveRefundApply = haveRefundApply;
    }

    public void setHaveRefundAssure(boolean haveRefundAssure) {
        this.haveRefundAssure = haveRefundAssure;
    }

    public boolean isHaveReview() {
        return haveReview;
    }

    public void setHaveReview(boolean haveReview) {
        this.haveReview = haveReview;
    }

    public void setReviewContent(String reviewContent) {
        this.reviewContent = reviewContent;
    }

    public int getReviewRating() {
        return reviewRating;
    }

    public void setReviewRating(int reviewRating) {
        this.reviewRating = reviewRating;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getRongCloudId() {
        return rongCloudId;
    }

    public void setRongCloudId(String rongCloudId) {
        this.rongCloudId = rongCloudId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setRefundTimeline(OrderRefund refundTimeline) {
        this.refundTimeline = refundTimeline;
    }

    public Consignees getConsignees() {
        return consignees;
    }

    /**
     * The same list object as getGoods, so a change made through either one shows in both.
     */
    public ArrayList<OrderGood> getGoodsList() {
        return goods;
    }

    public String getPaymentUrl() {
        return payUrl;
    }

    /**
     * Returns the timeline stored by setRefundTimeline, or null when none was set.
     */
    public OrderRefund getRefund() {
        return refundTimeline;
    }

    public String getOrderNumber() {
        return orderNo;
    }

    public String getName() {
        return title;
    }

    public String getTotalAmount() {
        return totalPrice;
    }

    /**
     * The seller id handed out is the rongCloudId field, not shopId.
     */
    public String getSellerId() {
        return rongCloudId;
    }

    /**
     * The group-buy flag is written through setGroupBuy but read back only under this name.
     */
    public boolean isOrderGroup() {
        return groupBuy;
    }

    /**
     * This overload takes the Consignees object: it fills consignees, which getConsignees returns,
     * and leaves the consignee text read by getConsignee untouched. Java picks the overload by the
     * argument's static type, so a bare null literal needs a cast.
     */
    public void setConsignee(Consignees consignees) {
        this.consignees = consignees;
    }

    /**
     * hasRefund and isHaveRefundApply both read haveRefundApply; an order with only
     * haveRefundAssure set gives false here.
     */
    public boolean hasRefund() {
        return haveRefundApply;
    }

    public boolean isHaveRefundApply() {
        return haveRefundApply;
    }

    public boolean isHaveRefundAssure() {
        return haveRefundAssure;
    }
}
