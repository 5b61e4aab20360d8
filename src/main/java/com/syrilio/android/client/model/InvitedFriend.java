/*
 * Describes one invited friend: identity and contact fields, invitation time, avatar, commission
 * and level subsidy, and friendNum. It also holds qq, wechat and rongId strings, shopUrl and
 * mediaUrl, an activation flag and a selection flag. All text fields are strings stored as given,
 * so counts and amounts are not parsed here. checked is changed only through setChecked and has no
 * link to the other fields. Because checked is not transient, Java serialization writes it along
 * with the rest.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 邀请的好友
 */
public class InvitedFriend implements Serializable {

    private String id;
    private String shopId;
    private String name;
    private String phone;
    private String time;// 邀请时间
    private String headImg;
    private String reward;// 佣金
    private String levelReward;// 等级补贴
    /**
     * friendNum is a string, so sorting or comparing it as text differs from numeric order; for
     * example "12" sorts before "9".
     */
    private String friendNum;
    private String qq;
    private String wechat;
    private String rongId;
    private String shopUrl;// 身份二维码
    private String mediaUrl;// 媒体二维码
    /**
     * active and checked both default to false and have separate setters; changing one never
     * touches the other.
     */
    private boolean active;// 是否激活
    /**
     * checked is the only field toString leaves out, so two printed instances cannot be told apart
     * by selection state.
     */
    private boolean checked;// 是否选中

    public void setId(String id) {
        this.id = id;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getLevelReward() {
        return levelReward;
    }

    public void setLevelReward(String levelReward) {
        this.levelReward = levelReward;
    }

    public String getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(String friendNum) {
        this.friendNum = friendNum;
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

    public String getRongId() {
        return rongId;
    }

    public void setRongId(String rongId) {
        this.rongId = rongId;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "InvitedFriend{" +
                "id='" + id + '\'' +
                ", shopId='" + shopId + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", time='" + time + '\'' +
                ", headImg='" + headImg + '\'' +
                ", reward='" + reward + '\'' +
                ", levelReward='" + levelReward + '\'' +
                ", friendNum='" + friendNum + '\'' +
                ", qq='" + qq + '\'' +
                ", wechat='" + wechat + '\'' +
                ", rongId='" + rongId + '\'' +
                ", shopUrl='" + shopUrl + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", active=" + active +
                '}';
    }
}
