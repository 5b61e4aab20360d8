/*
 * Holds one comment on a piece of shop media as a serializable bean. It keeps the comment text and
 * its time as a long, along with the title, image, type, status and link of the media it belongs
 * to. The rating, relation, shop and type ids are ints that can be set but not read back.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A comment on a piece of the shop's media.
 */
public class MediaComment implements Serializable {
    private int ratingId;
    private int relationId;
    private int relationType;
    private String wemediaTitle;
    private String primaryImage;
    private int wemediaType;
    private int shopId;
    private String shopWemediaName;
    private long createTime;
    private String comment;
    /**
     * An int returned exactly as set; it is not mapped to any name.
     */
    private int wemediaStatus;
    /**
     * A link kept as given. It is separate from the shareable links held by the media beans.
     */
    private String detailUrl;

    public void setRatingId(int ratingId) {
        this.ratingId = ratingId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getWemediaTitle() {
        return wemediaTitle;
    }

    public void setWemediaTitle(String wemediaTitle) {
        this.wemediaTitle = wemediaTitle;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
    }

    public void setWemediaType(int wemediaType) {
        this.wemediaType = wemediaType;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopWemediaName() {
        return shopWemediaName;
    }

    public void setShopWemediaName(String shopWemediaName) {
        this.shopWemediaName = shopWemediaName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getWemediaStatus() {
        return wemediaStatus;
    }

    public void setWemediaStatus(int wemediaStatus) {
        this.wemediaStatus = wemediaStatus;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
