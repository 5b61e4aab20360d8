/*
 * Bundles an extension banner list, a main banner list and a list of AudioItem entries. Each list
 * is held by reference and stays null until set. toString prints items under the name list, and
 * its output begins with Like.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LikeFeed implements Serializable {
    private ArrayList<BannerItem> extensionBannerList;
    private ArrayList<BannerItem> bannerList;
    private ArrayList<AudioItem> items;

    public void setExtensionBannerList(ArrayList<BannerItem> extensionBannerList) {
        this.extensionBannerList = extensionBannerList;
    }

    public ArrayList<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<AudioItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AudioItem> items) {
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
