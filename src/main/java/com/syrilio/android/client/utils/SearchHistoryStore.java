/*
 * Each search box keeps its history as a list of strings under its own key, read and written
 * through PreferenceUtils.getList and putList; reads pass a fresh empty list as the default, and
 * saves replace the whole list and return the list they were given. Shop info is read and written
 * through UserSession and wrapped in ShopInfo on the way out. getUserInfo and getUser are other
 * names for getShopInfo.
 */
package com.syrilio.android.client.utils;

import android.content.Context;

import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.ShopInfo;

import java.util.ArrayList;

/**
 * 旧页面的本地存储：各搜索框的历史记录、店铺信息与 session。每组记录存在自己的键下；
 * 保存时整表替换，传 null 不改动已存的记录。店铺信息就是登录时 UserSession 存下的 Shop。
 */
public class SearchHistoryStore {

    /**
     * 登录时存下的 session，没有时为 ""
     */
    public static String getSessionId(Context context) {
        return PreferenceUtils.getStringOrDefault(context, "session", "");
    }

    /**
     * 退出登录后存的是 null，这时也返回 null
     */
    public static ShopInfo getShopInfo(Context context) {
        Shop shop = UserSession.getShopInfo(context);
        // Each call builds a new ShopInfo around the Shop that UserSession returns.
        return shop == null ? null : new ShopInfo(shop);
    }

    public static void saveShopInfo(Context context, ShopInfo shopInfo) {
        if (shopInfo != null) {
            UserSession.setShopInfo(context, shopInfo.getShop());
        }
    }

    public static ShopInfo getUserInfo(Context context) {
        return getShopInfo(context);
    }

    public static ShopInfo getUser(Context context) {
        return getShopInfo(context);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> getList(Context context, String key) {
        // The stored value is cast to ArrayList and its element types are not checked; a value of
        // another type under this key throws ClassCastException here.
        return (ArrayList<String>) PreferenceUtils.getList(context, key, new ArrayList<String>());
    }

    private static ArrayList<String> putList(Context context, String key, ArrayList<String> list) {
        // A null list is neither stored nor cleared, and null goes back to the caller.
        if (list != null) {
            PreferenceUtils.putList(context, key, list);
        }
        return list;
    }


    /**
     * 搜索记录（文章、代理、供应商）
     */
    public static ArrayList<String> getHistory(Context context) {
        return getList(context, "search_history_list");
    }

    public static ArrayList<String> saveHistory(Context context, ArrayList<String> list) {
        return putList(context, "search_history_list", list);
    }

    /**
     * 合作供应商搜索记录
     */
    public static ArrayList<String> getCooHistory(Context context) {
        return getList(context, "coo_supplier_history_list");
    }

    public static ArrayList<String> saveCooHistory(Context context, ArrayList<String> list) {
        return putList(context, "coo_supplier_history_list", list);
    }

    /**
     * 素材库搜索记录，按素材类别分开存
     */
    public static ArrayList<String> getMaterialHistory0(Context context) {
        // Material history uses five keys numbered 0 to 4, one per material category; renaming any
        // key leaves the history saved under the old one unread.
        return getList(context, "material_history_list_0");
    }

    public static ArrayList<String> saveMaterialHistory0(Context context, ArrayList<String> list) {
        return putList(context, "material_history_list_0", list);
    }

    public static ArrayList<String> getMaterialHistory1(Context context) {
        return getList(context, "material_history_list_1");
    }

    public static ArrayList<String> saveMaterialHistory1(Context context, ArrayList<String> list) {
        return putList(context, "material_history_list_1", list);
    }

    public static ArrayList<String> getMaterialHistory2(Context context) {
        return getList(context, "material_history_list_2");
    }

    public static ArrayList<String> saveMaterialHistory2(Context context, ArrayList<String> list) {
        return putList(context, "material_history_list_2", list);
    }

    public static ArrayList<String> getMaterialHistory3(Context context) {
        return getList(context, "material_history_list_3");
    }

    public static ArrayList<String> saveMaterialHistory3(Context context, ArrayList<String> list) {
        return putList(context, "material_history_list_3", list);
    }

    public static ArrayList<String> getMaterialHistory4(Context context) {
        return getList(context, "material_history_list_4");
    }

    public static ArrayList<String> saveMaterialHistory4(Context context, ArrayList<String> list) {
        return putList(context, "material_history_list_4", list);
    }

    /**
     * 订单搜索记录
     */
    public static ArrayList<String> getOrderSearchHistory(Context context) {
        return getList(context, "order_search_history_list");
    }

    public static ArrayList<String> saveOrderSearchHistory(Context context, ArrayList<String> list) {
        return putList(context, "order_search_history_list", list);
    }

    /**
     * 商品、佣金与图片搜索记录
     */
    public static ArrayList<String> getSearchHistory(Context context) {
        return getList(context, "goods_search_history_list");
    }

    public static ArrayList<String> saveSearchHistory(Context context, ArrayList<String> list) {
        return putList(context, "goods_search_history_list", list);
    }

    /**
     * 自媒体素材搜索记录
     */
    public static ArrayList<String> getSelfMediaHistory(Context context) {
        return getList(context, "self_media_history_list");
    }

    public static ArrayList<String> saveSelfMediaHistory(Context context, ArrayList<String> list) {
        return putList(context, "self_media_history_list", list);
    }

    /**
     * 视频搜索记录
     */
    public static ArrayList<String> load(Context context) {
        // load and save are the video search history pair, kept under their own key.
        return getList(context, "video_search_history_list");
    }

    public static ArrayList<String> save(Context context, ArrayList<String> list) {
        return putList(context, "video_search_history_list", list);
    }
}
