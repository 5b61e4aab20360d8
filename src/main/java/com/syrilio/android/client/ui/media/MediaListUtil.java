/*
 * Collects the non-null values of a selection map into a new list, casting each one to MediaItem.
 * The order follows the HashMap's key iteration.
 */
package com.syrilio.android.client.ui.media;

import com.syrilio.android.client.model.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MediaListUtil {

    public static ArrayList<MediaItem> toMediaList(HashMap<Object, Object> selectedMedia) {
        ArrayList<MediaItem> list = new ArrayList<>();
        Iterator iterator = selectedMedia.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (selectedMedia.get(key) != null) {
                MediaItem mediaItem = (MediaItem) selectedMedia.get(key);
                list.add(mediaItem);
            }
        }
        return list;
    }
}
