package com.syrilio.android.client.model;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Parses the two lists that an edited activity, ballot, audio or video carries beside its own
 * fields: its goods ("shopMerchandiseList") and its linked media ("wemediaList"). The editors add
 * both into one list of MediaItem, goods first.
 */
public class MediaParser {

    public static ArrayList<Good> parseGoods(JSONArray array) {
        return JsonParser2.parseBanners(array);
    }

    public static ArrayList<Good> parseMerchandises(JSONArray array) {
        return JsonParser2.parseBanners(array);
    }

    public static ArrayList<Good> parseGoodsList(JSONArray array) {
        return JsonParser2.parseBanners(array);
    }

    public static ArrayList<Good> parseMerchandiseList(JSONArray array) {
        return JsonParser2.parseBanners(array);
    }

    public static ArrayList<MediaItem> parseWemedia(JSONArray array) {
        return JsonParser2.parseMixedItems(array);
    }

    public static ArrayList<MediaItem> parseWemedias(JSONArray array) {
        return JsonParser2.parseMixedItems(array);
    }

    public static ArrayList<MediaItem> parseMediaList(JSONArray array) {
        return JsonParser2.parseMixedItems(array);
    }

    public static ArrayList<MediaItem> parseWemediaList(JSONArray array) {
        return JsonParser2.parseMixedItems(array);
    }
}
