/*
 * Bundles an extension banner list, a main banner list and a list of VideoItem entries. Lists are
 * shared by reference, so changes made through a getter affect this holder, and each list stays
 * null until set. toString prints items under the name list.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LikeVideo implements Serializable {
    private ArrayList<BannerItem> extensionBannerList;
    private ArrayList<BannerItem> bannerList;
    private ArrayList<VideoItem> items;

    public void setExtensionBannerList(ArrayList<BannerItem> extensionBannerList) {
        this.extensionBannerList = extensionBannerList;
    }

    public ArrayList<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<VideoItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<VideoItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "LikeVideo{" +
                "extensionBannerList=" + extensionBannerList +
                ", bannerList=" + bannerList +
                ", list=" + items +
                '}';
    }
}
