/*
 * Holds one reading plan with its owner, timing, category and check-in state, filled through
 * setters. Several getters are second names for the same field, so different screens can read it
 * under their own terms: getUrl returns link, getRankUrl topLink, isSigned check, getSignDays
 * checkDays, getPrize reword, and getImage, getImgUrl and getCoverImage all return coverImage.
 * Changing one of those fields therefore changes what every matching getter returns.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A reading plan with its daily check-ins.
 */
public class ReadPlan implements Serializable {
    /**
     * Boxed, so getPlanId returns null until setPlanId stores a value; a caller unboxing it to
     * long before then throws a NullPointerException.
     */
    private Long planId;
    private String userName;
    private int userId;
    private String userHeadImg;
    private String title;
    private String description;
    private String link;
    private String topLink;
    private String checkLink;
    private String coverImage;
    private int memberCount;
    private long createTime;
    /**
     * A primitive long, 0 until set; it is stored independently of finish, and no method here
     * compares it with the current time.
     */
    private long endTime;
    private boolean finish;
    private boolean leader;
    private int checkDays;
    /**
     * Read back only through isSigned; there is no isCheck getter.
     */
    private boolean check;
    /**
     * Kept apart from checkDays and check; no method here derives either pair from the other, so
     * each pair must be set on its own.
     */
    private int landerCheckDays;
    private boolean landerIsCheck;
    private int categoryId;
    private String categoryName;
    private String reword;
    /**
     * No method in this class sets bookName, so getBookName returns null unless the field is
     * filled outside these setters.
     */
    private String bookName;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTopLink(String topLink) {
        this.topLink = topLink;
    }

    public void setCheckLink(String checkLink) {
        this.checkLink = checkLink;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * isFinish and isFinished both return finish.
     */
    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public int getCheckDays() {
        return checkDays;
    }

    public void setCheckDays(int checkDays) {
        this.checkDays = checkDays;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getLanderCheckDays() {
        return landerCheckDays;
    }

    public void setLanderCheckDays(int landerCheckDays) {
        this.landerCheckDays = landerCheckDays;
    }

    public boolean isLanderIsCheck() {
        return landerIsCheck;
    }

    public void setLanderIsCheck(boolean landerIsCheck) {
        this.landerIsCheck = landerIsCheck;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setReword(String reword) {
        this.reword = reword;
    }

    public String getUrl() {
        return link;
    }

    public boolean isSigned() {
        return check;
    }

    public boolean isFinished() {
        return finish;
    }

    public String getRankUrl() {
        return topLink;
    }

    public int getSignDays() {
        return checkDays;
    }

    public String getImage() {
        return coverImage;
    }

    public String getBookName() {
        return bookName;
    }

    public String getPrize() {
        return reword;
    }

    /**
     * Same field as getImage and getCoverImage, so all three always return the same value.
     */
    public String getImgUrl() {
        return coverImage;
    }
}
