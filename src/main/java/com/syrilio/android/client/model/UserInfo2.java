/*
 * Holds the reader's account details, and several getters and setters are other names for the same
 * field. userHead is written by setUserHead, setHeadUrl and setHeadImg and read by getHeadUrl,
 * getHeadImg, getAvatar, getAvatarUrl and getHeadImage. realName is set by setRealName or setName
 * and read by getName, and phone is set by setPhone or setMobile. Whichever setter runs last
 * decides what all the matching getters return.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The account of the reader.
 */
public class UserInfo2 implements Serializable {
    /**
     * A boxed Long, so it stays null until setUserId is called, unlike the int fields sex and
     * inviteCode, which start at 0.
     */
    private Long userId;
    private String nickName;
    private String realName;
    private String phone;
    private String userHead;
    private String userMembers;
    private String areaCode;
    private String signature;
    private int sex;
    private int inviteCode;
    private String areaName;
    private String shopName;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public void setUserMembers(String userMembers) {
        this.userMembers = userMembers;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setInviteCode(int inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getHeadUrl() {
        return userHead;
    }

    public void setHeadUrl(String headUrl) {
        this.userHead = headUrl;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getName() {
        return realName;
    }

    public void setName(String name) {
        this.realName = name;
    }

    public void setMobile(String mobile) {
        this.phone = mobile;
    }

    public String getHeadImg() {
        return userHead;
    }

    public void setHeadImg(String headImg) {
        this.userHead = headImg;
    }

    public String getAvatar() {
        return userHead;
    }

    /**
     * Returns signature, the same value that getSignature gives.
     */
    public String getDescription() {
        return signature;
    }

    public String getAvatarUrl() {
        return userHead;
    }

    public String getHeadImage() {
        return userHead;
    }

    /**
     * getUserName, getNickName and getNickname all return nickName.
     */
    public String getUserName() {
        return nickName;
    }

    public String getNickname() {
        return nickName;
    }

    public String getShopName() {
        return shopName;
    }
}
