/*
 * Serializable holder for a buyer's rating of a good and the shop's reply, filled through setters.
 * The ids are boxed Integers that may be null, while rating and isReply are primitive ints that
 * default to 0. The reply flag has two setters, and getId returns the rating id under a shorter
 * name.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A buyer's rating of a good and the shop's reply.
 */
public class Evaluate implements Serializable {
    /**
     * Integer, not int, so it can be null when not set, and getId then returns null.
     */
    private Integer merchandiseRatingId;
    private Integer buyerUserId;
    private String buyerMobile;
    /**
     * A bare int with no range check, defaulting to 0.
     */
    private int rating;
    private String comment;
    private String createTime;
    private Integer shopMerchandiseId;
    private String imgUrl;
    private String replyComment;
    private String replyTime;
    /**
     * Written by both setReply and setIsReply; whichever runs last wins.
     */
    private int isReply;

    public void setMerchandiseRatingId(Integer merchandiseRatingId) {
        this.merchandiseRatingId = merchandiseRatingId;
    }

    public void setBuyerUserId(Integer buyerUserId) {
        this.buyerUserId = buyerUserId;
    }

    public String getBuyerMobile() {
        return buyerMobile;
    }

    public void setBuyerMobile(String buyerMobile) {
        this.buyerMobile = buyerMobile;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setShopMerchandiseId(Integer shopMerchandiseId) {
        this.shopMerchandiseId = shopMerchandiseId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException, whereas setIsReply takes a primitive.
     */
    public void setReply(Integer reply) {
        this.isReply = reply;
    }

    public String getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    /**
     * Returns merchandiseRatingId, which stays null until setMerchandiseRatingId is called.
     */
    public Integer getId() {
        return merchandiseRatingId;
    }
}
