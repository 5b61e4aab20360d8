/*
 * Groups the home-screen carousel data: a top BannerItem list, a middle BannerItem list and a list
 * of GamBean entries. Each list is stored and returned by reference with no copying, and stays
 * null until its setter runs. toString labels its output HomeRecommend and lists bannerList before
 * bannerTop.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页轮播数据，包括顶部滚动广告、中部滚动广告
 */
public class HomeBanners implements Serializable {
    /**
     * The getter returns this same list instance, so changes made through it show up in the
     * holder.
     */
    private ArrayList<BannerItem> bannerTop;//顶部轮播数据
    /**
     * items holds GamBean entries, unlike the two BannerItem lists around it; toString prints it under
     * the name beanArrayList.
     */
    private ArrayList<GamBean> items;//电影banner数据
    private ArrayList<BannerItem> bannerList;//中部轮播数据

    public ArrayList<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<BannerItem> getBannerTop() {
        return bannerTop;
    }

    public void setBannerTop(ArrayList<BannerItem> bannerTop) {
        this.bannerTop = bannerTop;
    }

    public ArrayList<GamBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<GamBean> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "HomeRecommend{" +
                "bannerList=" + bannerList +
                ", bannerTop=" + bannerTop +
                ", beanArrayList=" + items +
                '}';
    }
}
