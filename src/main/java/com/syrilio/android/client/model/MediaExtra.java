package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The media an editor has linked, keyed by media id, as it travels to a picker screen and back.
 */
public class MediaExtra implements Serializable {
    private HashMap<Object,Object> extras;

    public HashMap<Object,Object> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<Object,Object> extras) {
        this.extras = extras;
    }
}
