/*
 * Carries one group-buy record: the goods item, the group and leader identity, how many people
 * have joined against the maximum allowed, and the start and end instants. Setters store values as
 * given with no checks. So joinCount is not held at or below maxJoinCount, and endTime is not held
 * after startTime. toString lists every field, including the nested good through its own toString.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 团购记录
 */
public class GroupOnRecord implements Serializable {


    private Good good;//商品
    private String groupId;
    private String leaderName;
    private String leaderHeadImg;

    /**
     * Both counts default to 0 until set, and neither setter bounds the other; for example
     * maxJoinCount 10 with joinCount 12 is stored exactly as given.
     */
    private int maxJoinCount;//最大参与人数
    private int joinCount;//参与人数
    //团购开始时间    格式为时间戳
    private long startTime;
    //团购结束时间    格式为时间戳
    private long endTime;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public void setLeaderHeadImg(String leaderHeadImg) {
        this.leaderHeadImg = leaderHeadImg;
    }

    public int getMaxJoinCount() {
        return maxJoinCount;
    }

    public void setMaxJoinCount(int maxJoinCount) {
        this.maxJoinCount = maxJoinCount;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGood(Good good) {
        this.good = good;
    }

    @Override
    public String toString() {
        return "GroupOnRecord{" +
                "good=" + good +
                ", groupId='" + groupId + '\'' +
                ", leaderName='" + leaderName + '\'' +
                ", leaderHeadImg='" + leaderHeadImg + '\'' +
                ", maxJoinCount=" + maxJoinCount +
                ", joinCount=" + joinCount +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
