/*
 * Holds the home-screen summary: running counts for orders, visitors, customers, partners, goods
 * and merchants, plus followed shops and favourited goods. It also holds a banner list and nested
 * self-media and square sections. Most counts are long, but partnerTotal is an int, so its largest
 * value is 2,147,483,647. Setters assign as given with no range checks, and the nested objects and
 * list are held by reference. toString prints every field and delegates to HomeMedia and
 * HomeSquare for their parts.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页数据
 */
public class HomeData implements Serializable {

    private long orderTotal;// 订单总数
    private long visitorTotal;// 访客总数
    private long customerTotal;// 客户总数
    /**
     * Unlike the other totals this is an int, so a value above 2,147,483,647 cannot be stored.
     * Narrowing a long into it with a cast would wrap, for example 2,147,483,648 becomes
     * -2,147,483,648.
     */
    private int partnerTotal;// 合伙人总数
    private long merchandiseTotal;// 商品总数

    private long agentTotal;//代理商户总数
    private long supplierTotal;//供货商户总数

    private long attentionTotal;// 关注店铺总数
    private long favoriteTotal;// 收藏商品总数

    private ArrayList<BannerItem> bannerList;// 轮播数据

    /**
     * homeMedia and homeSquare start null, so toString prints null for either section that was
     * never set.
     */
    private HomeMedia homeMedia;// 自媒体
    private HomeSquare homeSquare;// 广场

    public void setOrderTotal(long orderTotal) {
        this.orderTotal = orderTotal;
    }

    public void setVisitorTotal(long visitorTotal) {
        this.visitorTotal = visitorTotal;
    }

    public void setCustomerTotal(long customerTotal) {
        this.customerTotal = customerTotal;
    }

    public void setPartnerTotal(int partnerTotal) {
        this.partnerTotal = partnerTotal;
    }

    public void setMerchandiseTotal(long merchandiseTotal) {
        this.merchandiseTotal = merchandiseTotal;
    }

    public ArrayList<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public HomeMedia getHomeMedia() {
        return homeMedia;
    }

    public void setHomeMedia(HomeMedia homeMedia) {
        this.homeMedia = homeMedia;
    }

    public HomeSquare getHomeSquare() {
        return homeSquare;
    }

    public void setHomeSquare(HomeSquare homeSquare) {
        this.homeSquare = homeSquare;
    }

    public void setAgentTotal(long agentTotal) {
        this.agentTotal = agentTotal;
    }

    public long getAttentionTotal() {
        return attentionTotal;
    }

    public void setSupplierTotal(long supplierTotal) {
        this.supplierTotal = supplierTotal;
    }

    public void setAttentionTotal(long attentionTotal) {
        this.attentionTotal = attentionTotal;
    }

    public long getFavoriteTotal() {
        return favoriteTotal;
    }

    public void setFavoriteTotal(long favoriteTotal) {
        this.favoriteTotal = favoriteTotal;
    }


    @Override
    public String toString() {
        return "HomeData{" +
                "orderTotal=" + orderTotal +
                ", visitorTotal=" + visitorTotal +
                ", customerTotal=" + customerTotal +
                ", partnerTotal=" + partnerTotal +
                ", merchandiseTotal=" + merchandiseTotal +
                ", agentTotal=" + agentTotal +
                ", supplierTotal=" + supplierTotal +
                ", attentionTotal=" + attentionTotal +
                ", favoriteTotal=" + favoriteTotal +
                ", bannerList=" + bannerList +
                ", homeMedia=" + homeMedia +
                ", homeSquare=" + homeSquare +
                '}';
    }
}
