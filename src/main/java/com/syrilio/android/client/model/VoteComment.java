/*
 * Holds one personality-vote entry: id, name, thumbnail, recommended and favourite flags, creation
 * and end times, publisher id and name, and a detail link. Each time is kept twice, once as a
 * string and once as a long in milliseconds. The setters store the two forms separately, so
 * nothing keeps them in step. toString prints all twelve fields, with the booleans under their
 * isRecommend and isFavorite names.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 性格投票-评论一条
 */
public class VoteComment implements Serializable {

    private int id;// 投票ID
    private String name;//名称
    private String img;//插图 - 缩略图
    private boolean isRecommend;//推荐 - 真 / 假
    private String createTime;//投票生成时间
    private String voteEndTime;// 投票截止时间
    private boolean isFavorite;// 是否已收藏
    private int shopId;// 发表人ID
    private String shopName;// 发表人-商户名
    private long longCreateTime;// 以毫秒为单位的时间
    private long longVoteEndTime;// 以毫秒为单位的时间
    private String detailUrl;// 详情地址

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * The boolean fields are named isRecommend and isFavorite, while their setters drop the is
     * prefix; for example setRecommend(true) sets isRecommend.
     */
    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setVoteEndTime(String voteEndTime) {
        this.voteEndTime = voteEndTime;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Setting longCreateTime leaves createTime unchanged, so a caller that updates one form must
     * also set the other for the two to agree.
     */
    public void setLongCreateTime(long longCreateTime) {
        this.longCreateTime = longCreateTime;
    }

    public void setLongVoteEndTime(long longVoteEndTime) {
        this.longVoteEndTime = longVoteEndTime;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    @Override
    public String toString() {
        return "VoteComment{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", isRecommend=" + isRecommend +
                ", createTime='" + createTime + '\'' +
                ", voteEndTime='" + voteEndTime + '\'' +
                ", isFavorite=" + isFavorite +
                ", shopId=" + shopId +
                ", shopName='" + shopName + '\'' +
                ", longCreateTime=" + longCreateTime +
                ", longVoteEndTime=" + longVoteEndTime +
                ", detailUrl='" + detailUrl + '\'' +
                '}';
    }
}
