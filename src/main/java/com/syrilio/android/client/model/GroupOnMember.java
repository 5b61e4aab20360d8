/*
 * Records one member of a group through plain accessors: group and user ids, nickname, avatar,
 * paid state, join and pay times and an order number, all stored unchanged.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

public class GroupOnMember implements Serializable {

    private String groupId;

    private String userId;

    private String nickname;

    private String headImg;

    // 支付状态  1: 已支付 0: 未支付
    private int isPaid;

    private long joinTime;

    /**
     * joinTime and payTime are raw longs; nothing here checks that payTime follows joinTime, and
     * an unset payTime reads 0.
     */
    private long payTime;

    private String orderNo;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * Takes any int, not only 1 or 0; an unset value stays 0, which the field's note reads as not
     * paid.
     */
    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public String toString() {
        return "GroupOnMember{" +
                "groupId='" + groupId + '\'' +
                ", userId='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headImg='" + headImg + '\'' +
                ", isPaid=" + isPaid +
                ", joinTime=" + joinTime +
                ", payTime=" + payTime +
                ", orderNo='" + orderNo + '\'' +
                '}';
    }
}
