/*
 * Serializable holder for one activity of the media studio, filled by setters from more than one
 * source. Several setters also write a second field: setActivityDetail fills content, setTopicName
 * fills columnName, and setCategoryName fills type when type is still null. So the order of setter
 * calls decides which value a getter returns. Several getters fall back or alias: getId uses
 * activityId when id is null, getFrom uses type when from is null, and getDetailUrl, getStatus,
 * getReadNumber, getPraise and getJoinNumber return url, statusText, visit, enjoy and applyNumber.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * An activity of the self-media studio.
 */
public class MediaActive implements Serializable {
    /**
     * Read only through the getId fallback; it has no getter of its own.
     */
    private String activityId;
    private String title;
    private String shareUrl;
    private String previewUrl;
    private String url;
    private int applyNumber;
    private int enjoy;
    private int visit;
    private int comments;
    private long createTime;
    private String activityDetail;
    private String topicName;
    private String userName;
    private String userHeadImg;
    private String categoryName;
    private String statusText;
    /**
     * Can come from setType or, when still null, from setCategoryName, and getFrom falls back to
     * it.
     */
    private String type;
    private boolean forShow;
    /**
     * When null, getId returns activityId instead.
     */
    private String id;
    private String columnId;
    private String columnName;
    private String imageUrl;
    private String province;
    private String city;
    private String county;
    private String address;
    private String detailAddress;
    private long startTime;
    private long endTime;
    private long applyTime;
    private String typeId;
    private float cost;
    private int limitNumber;
    private String organizer;
    private String organizerPhone;
    private String age;
    private String publisher;
    private String content;
    /**
     * When null, getFrom returns type instead.
     */
    private String from;
    private boolean visibleComment;
    private boolean visibleOut;
    private boolean visibleLib;
    private boolean visibleProduct;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setApplyNumber(int applyNumber) {
        this.applyNumber = applyNumber;
    }

    public void setEnjoy(int enjoy) {
        this.enjoy = enjoy;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Also overwrites content. A later setContent replaces content, while a setContent called
     * before this is lost.
     */
    public void setActivityDetail(String activityDetail) {
        this.activityDetail = activityDetail;
        this.content = activityDetail;
    }

    /**
     * Also overwrites columnName, so setColumnName must run after this for its value to stick.
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
        this.columnName = topicName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    /**
     * Fills type only when it is still null. For example, setCategoryName("A") on a fresh object
     * makes getType return "A". If setType("B") ran first, type stays "B". A setType call after
     * this always wins.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        if (this.type == null) {
            this.type = categoryName;
        }
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getType() {
        return type;
    }

    /**
     * Replaces any type that setCategoryName filled in, and a non-null value blocks
     * setCategoryName from setting type later.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setForShow(boolean forShow) {
        this.forShow = forShow;
    }

    /**
     * For example, with id null and activityId "7" this returns "7"; after setId("9") it returns
     * "9" whatever activityId holds. It returns null only when both are null.
     */
    public String getId() {
        // The activity list gives only activityId, and its source in type.
        return id != null ? id : activityId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Overwrites any value copied in by setTopicName, until setTopicName runs again.
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public int getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(int limitNumber) {
        this.limitNumber = limitNumber;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getOrganizerPhone() {
        return organizerPhone;
    }

    public void setOrganizerPhone(String organizerPhone) {
        this.organizerPhone = organizerPhone;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getContent() {
        return content;
    }

    /**
     * Replaces the copy that setActivityDetail put here, and leaves activityDetail itself
     * unchanged.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * For example, with from null and type "A" this returns "A"; once setFrom("B") runs it returns
     * "B".
     */
    public String getFrom() {
        return from != null ? from : type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isVisibleComment() {
        return visibleComment;
    }

    public void setVisibleComment(boolean visibleComment) {
        this.visibleComment = visibleComment;
    }

    public boolean isVisibleOut() {
        return visibleOut;
    }

    public void setVisibleOut(boolean visibleOut) {
        this.visibleOut = visibleOut;
    }

    public boolean isVisibleLib() {
        return visibleLib;
    }

    public void setVisibleLib(boolean visibleLib) {
        this.visibleLib = visibleLib;
    }

    public boolean isVisibleProduct() {
        return visibleProduct;
    }

    public void setVisibleProduct(boolean visibleProduct) {
        this.visibleProduct = visibleProduct;
    }

    /**
     * Returns the url given to setUrl.
     */
    public String getDetailUrl() {
        return url;
    }

    /**
     * Returns the statusText given to setStatusText, as a String rather than a code.
     */
    public String getStatus() {
        return statusText;
    }

    /**
     * The read count is the visit field.
     */
    public int getReadNumber() {
        return visit;
    }

    /**
     * The praise count is the enjoy field.
     */
    public int getPraise() {
        return enjoy;
    }

    /**
     * The join count is applyNumber, which defaults to 0 until setApplyNumber is called.
     */
    public int getJoinNumber() {
        return applyNumber;
    }
}
