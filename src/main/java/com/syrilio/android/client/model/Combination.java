/*
 * Describes one supplier as a serializable value: its id and name, a head image, counts of goods
 * and users, the highest commission, a creation time, an agent flag and a detail link.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A supplier as the look-for-supply list shows it.
 */
public class Combination implements Serializable {
    private String id;
    private String name;
    private String headImg;
    /**
     * The goods total and user count are strings, while the highest commission is an int, so the
     * counts come back as the exact text that was set.
     */
    private String merchandiseTotal;
    private String userCount;
    private int maxCommission;
    private long createTime;
    /**
     * The agent flag is an int rather than a boolean, and getIsAgent returns it as stored.
     */
    private int isAgent;
    private String detailUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The head image and creation time can be set but have no getter in this class.
     */
    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getMerchandiseTotal() {
        return merchandiseTotal;
    }

    public void setMerchandiseTotal(String merchandiseTotal) {
        this.merchandiseTotal = merchandiseTotal;
    }

    public String getUserCount() {
        return userCount;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public int getMaxCommission() {
        return maxCommission;
    }

    public void setMaxCommission(int maxCommission) {
        this.maxCommission = maxCommission;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIsAgent() {
        return isAgent;
    }

    public void setIsAgent(int isAgent) {
        this.isAgent = isAgent;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
