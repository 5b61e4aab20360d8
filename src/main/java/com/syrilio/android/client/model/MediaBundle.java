package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The media an editor has linked, keyed by media id, as it travels to a picker screen and back.
 * The editors call the one map by three names; the pickers read it as a {@link MediaExtra}.
 */
public class MediaBundle extends MediaExtra {

    public HashMap<Object,Object> getMediaMap() {
        return getExtras();
    }

    public void setMediaMap(HashMap<Object,Object> mediaMap) {
        setExtras(mediaMap);
    }

    public HashMap<Object,Object> getSelectedMap() {
        return getExtras();
    }

    public HashMap<Object,Object> getMap() {
        return getExtras();
    }

    public void setSelectedMap(HashMap<Object, Object> selectedMap) {
        setExtras(selectedMap);
    }

    public void setMap(HashMap<Object, Object> map) {
        setExtras(map);
    }
}
