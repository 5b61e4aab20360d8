/*
 * Holds one review of a merchandise item: rating, text, an optional shop reply, an image string,
 * the shop and item ids and a detail link. All accessors store and return values as given, with no
 * checks.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

public class GoodComment implements Serializable {
    private String username;
    /**
     * Rating is an int with no range check; an unset rating reads 0.
     */
    private int rating;
    private String content;
    private String createTime;
    private String replyComment;
    private String replyTime;
    /**
     * An int rather than a boolean, and it has only a setter. replyComment and replyTime are set
     * separately, so nothing ties them to isReply.
     */
    private int isReply;
    /**
     * A single string, not a list; this class does no splitting of it.
     */
    private String images;
    private String shopMerchandisName;
    private int shopId;
    private int shopMerchandiseId;
    private String detailUrl;


    public void setUsername(String username) {
        this.username = username;
    }

    public int getRating() {
        return this.rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public String getImages() {
        return this.images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getShopMerchandisName() {
        return shopMerchandisName;
    }

    public void setShopMerchandisName(String shopMerchandisName) {
        this.shopMerchandisName = shopMerchandisName;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setShopMerchandiseId(int shopMerchandiseId) {
        // Stores the int id. Ids here are ints, while createTime and replyTime are strings.
        this.shopMerchandiseId = shopMerchandiseId;

    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    @Override
    public String toString() {
        // Prints detailUrl before shopId and shopMerchandiseId, so the output order differs from
        // the field order.
        return "GoodComment{" +
                "username='" + username + '\'' +
                ", rating=" + rating +
                ", content='" + content + '\'' +
                ", createTime='" + createTime + '\'' +
                ", replyComment='" + replyComment + '\'' +
                ", replyTime='" + replyTime + '\'' +
                ", isReply=" + isReply +
                ", images='" + images + '\'' +
                ", shopMerchandisName='" + shopMerchandisName + '\'' +
                ", detailUrl='" + detailUrl + '\'' +
                ", shopId=" + shopId +
                ", shopMerchandiseId=" + shopMerchandiseId +
                '}';
    }
}
