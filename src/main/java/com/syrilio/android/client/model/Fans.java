/*
 * Serializable holder for one follower of the page, filled through setters. Only userId, nickname,
 * headImg and createTime have getters; the remaining fields can be set but not read back through
 * this class. createTime is a long while the other fields are text, except status, which is an
 * int.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A follower of the self-media page.
 */
public class Fans implements Serializable {
    /**
     * The user id is a String here, unlike the int user ids in the coupon records.
     */
    private String userId;
    private String username;
    private String password;
    private String nickname;
    private String headImg;
    private int status;
    /**
     * A long that defaults to 0, so a follower built without setCreateTime reports 0.
     */
    private long createTime;
    private long lastUpdateTime;
    private String fromTerminal;
    private String fromSource;
    /**
     * The group name and group id are set separately and nothing keeps them consistent.
     */
    private String groupName;
    private String groupId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setFromTerminal(String fromTerminal) {
        this.fromTerminal = fromTerminal;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
