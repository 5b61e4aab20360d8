package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Same shape as LikeFeed, but items holds TodayArticle rather than AudioItem. Lists are null until
 * set and shared by reference; toString prints items as list.
 */
public class LikeRead implements Serializable {
    private ArrayList<BannerItem> extensionBannerList;
    private ArrayList<BannerItem> bannerList;
    private ArrayList<TodayArticle> items;

    public void setExtensionBannerList(ArrayList<BannerItem> extensionBannerList) {
        this.extensionBannerList = extensionBannerList;
    }

    public ArrayList<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<TodayArticle> getItems() {
        return items;
    }

    public void setItems(ArrayList<TodayArticle> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "LikeRead{" +
                "extensionBannerList=" + extensionBannerList +
                ", bannerList=" + bannerList +
                ", list=" + items +
                '}';
    }
}
