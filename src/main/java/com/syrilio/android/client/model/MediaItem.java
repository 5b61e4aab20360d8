package com.syrilio.android.client.model;

/**
 * An entry of the shared media lists (articles, audio, video, images, goods and services): the
 * lists show each entry through these getters and tell the kinds apart by getMediaType.
 */
public interface MediaItem {

    String getMediaId();

    String getMediaTitle();

    String getMediaImage();

    String getMediaSubtitle();

    String getMediaCaption();

    boolean isMediaAgent();

    MediaType getMediaType();

    enum MediaType {
        ARTICLE, AUDIO, VIDEO, IMAGE, GOOD, SERVICE
    }
}
