package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Feed page payload: two banner lists plus article items. All three lists are null until set and
 * shared by reference; toString prints items under the name list.
 */
public class LikeFeed implements Serializable {
    private ArrayList<Banner> extensionBannerList;
    private ArrayList<Banner> bannerList;
    private ArrayList<Article> items;

    public void setExtensionBannerList(ArrayList<Banner> extensionBannerList) {
        this.extensionBannerList = extensionBannerList;
    }

    public ArrayList<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<Article> getItems() {
        return items;
    }

    public void setItems(ArrayList<Article> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "Like{" +
                "extensionBannerList=" + extensionBannerList +
                ", bannerList=" + bannerList +
                ", list=" + items +
                '}';
    }
}
