package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Same shape as LikeFeed, but items holds ArticleItem rather than Article. Lists are null until
 * set and shared by reference; toString prints items as list.
 */
public class LikeRead implements Serializable {
    private ArrayList<Banner> extensionBannerList;
    private ArrayList<Banner> bannerList;
    private ArrayList<ArticleItem> items;

    public void setExtensionBannerList(ArrayList<Banner> extensionBannerList) {
        this.extensionBannerList = extensionBannerList;
    }

    public ArrayList<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<ArticleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ArticleItem> items) {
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
