/*
 * Serializable holder for one entry of the material library, filled through setters. Counts such
 * as references, visits, fans and favourites are kept as Strings, while type and the yes/no flags
 * are ints. setImages is the only setter that does more than store its argument: it also splits
 * the string into imageList, so imageList stays null until setImages runs.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An entry of the material library: a piece of media or the page that publishes it.
 */
public class Material implements Serializable {
    private String id;
    private String shopId;
    /**
     * type and wemediaType are two separate ints with no named values here, each defaulting to 0.
     */
    private int type;
    private int wemediaType;
    private String imgUrl;
    /**
     * The raw picture string; imageList is derived from it only at the moment setImages is called.
     */
    private String images;
    private String title;
    /**
     * Count fields such as this are text, so sorting or adding them needs parsing first.
     */
    private String referenceCount;
    private String visitCount;
    private String source;
    private long createTime;
    private String fansCount;
    private String wemediaCount;
    private String favoriteCount;
    /**
     * isReference, isFavorite and isFans are int flags defaulting to 0; isFans and favoriteCount
     * have setters but no getters.
     */
    private int isReference;
    private int isFavorite;
    private int isFans;
    private String qq;
    private String wechat;
    private String rongUserId;
    private String shopName;
    private String userId;
    private String headImg;
    private String shareUrl;
    private int activityStatus;
    private String intro;
    private String newShareUrl;
    private int isAttention;
    private String manifesto;
    /**
     * Built by setImages; nothing else writes it, and there is no setter for it.
     */
    private ArrayList<String> imageList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWemediaType() {
        return wemediaType;
    }

    public void setWemediaType(int wemediaType) {
        this.wemediaType = wemediaType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * The argument must not be null, because split is called on it at once and a null throws
     * NullPointerException before either field is usable. For "a.jpg,b.jpg" the list holds two
     * entries. For "a.jpg," it holds one, because split drops trailing empty pieces. Spaces are
     * kept, so "a.jpg, b.jpg" gives " b.jpg" with a leading space as its second entry.
     */
    public void setImages(String images) {
        this.images = images;
        // the parsers give the pictures as one comma-separated string
        this.imageList = new ArrayList<String>(Arrays.asList(images.split(",")));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReferenceCount() {
        return referenceCount;
    }

    public void setReferenceCount(String referenceCount) {
        this.referenceCount = referenceCount;
    }

    public String getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(String visitCount) {
        this.visitCount = visitCount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public String getWemediaCount() {
        return wemediaCount;
    }

    public void setWemediaCount(String wemediaCount) {
        this.wemediaCount = wemediaCount;
    }

    public void setFavoriteCount(String favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getIsReference() {
        return isReference;
    }

    public void setIsReference(int isReference) {
        this.isReference = isReference;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIsFans(int isFans) {
        this.isFans = isFans;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getRongUserId() {
        return rongUserId;
    }

    public void setRongUserId(String rongUserId) {
        this.rongUserId = rongUserId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * shareUrl and newShareUrl are separate fields; setting one leaves the other unchanged.
     */
    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getNewShareUrl() {
        return newShareUrl;
    }

    public void setNewShareUrl(String newShareUrl) {
        this.newShareUrl = newShareUrl;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public String getManifesto() {
        return manifesto;
    }

    public void setManifesto(String manifesto) {
        this.manifesto = manifesto;
    }

    /**
     * Returns the list built by setImages, or null if setImages was never called. It is the same
     * list object, so changes a caller makes show up on later calls, while the images string does
     * not change.
     */
    public ArrayList<String> getImageList() {
        return imageList;
    }
}
