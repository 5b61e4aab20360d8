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

    /** The id and agent flag under the names the older editors call them by. */
    default String getId() {
        return getMediaId();
    }

    default boolean isAgent() {
        return isMediaAgent();
    }

    enum MediaType {
        ARTICLE, AUDIO, VIDEO, IMAGE, GOOD, SERVICE
    }
}
