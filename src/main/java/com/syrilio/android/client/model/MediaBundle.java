package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The media an editor has linked, keyed by media id, as it travels to a picker screen and back.
 * The editors call the one map by three names.
 */
public class MediaBundle implements Serializable {
    private HashMap<Object,Object> mediaMap;

    public HashMap<Object,Object> getMediaMap() {
        return mediaMap;
    }

    public void setMediaMap(HashMap<Object,Object> mediaMap) {
        this.mediaMap = mediaMap;
    }

    public HashMap<Object,Object> getSelectedMap() {
        return mediaMap;
    }

    public HashMap<Object,Object> getMap() {
        return mediaMap;
    }

    public void setSelectedMap(HashMap<Object, Object> selectedMap) {
        this.mediaMap = selectedMap;
    }

    public void setMap(HashMap<Object, Object> map) {
        this.mediaMap = map;
    }
}
