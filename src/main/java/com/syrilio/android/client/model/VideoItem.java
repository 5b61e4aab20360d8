/*
 * Holds one video entry and also exposes it through the MediaItem methods, so code written against
 * MediaItem can read a video's id, title, image, subtitle and caption. The id is kept as a string
 * whether it is set from an int or a string. title is shared by setVideoName and setTitle and read
 * by getTitle, getName and getMediaTitle. Getters return fields unchanged, except that
 * getMediaImage chooses between two image fields and isMediaAgent and getMediaType return
 * constants.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video entry of the watch pages and the video editor.
 */
public class VideoItem implements MediaItem, Serializable {
    private String id;
    private String imgUrl;
    private String detailUrl;
    /**
     * Null until setVideoList runs; getList returns this same field, so a caller gets the very
     * list object that was set.
     */
    private ArrayList<VideoItem> videoList;
    private String categoryId;
    private String categoryName;
    private String title;
    private String author;
    private String source;
    private String summary;
    private String topicId;
    private String topicName;
    private String content;
    private String primaryImage;
    private boolean open;
    private boolean forShare;
    private boolean relMerchandise;
    private String type;
    private String wemediaId;

    public String getId() {
        return id;
    }

    /**
     * Turns an int id into its decimal text, so 305 is stored as "305", and getId and getMediaId
     * then return that string; the String overload stores its argument as is.
     */
    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Writes title, so a later setTitle overwrites it and the other way round.
     */
    public void setVideoName(String videoName) {
        this.title = videoName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setVideoList(ArrayList<VideoItem> videoList) {
        this.videoList = videoList;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isForShare() {
        return forShare;
    }

    public void setForShare(boolean forShare) {
        this.forShare = forShare;
    }

    public boolean isRelMerchandise() {
        return relMerchandise;
    }

    public void setRelMerchandise(boolean relMerchandise) {
        this.relMerchandise = relMerchandise;
    }

    /**
     * Returns detailUrl, the same value as getDetailUrl.
     */
    public String getUrl() {
        return detailUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWemediaId() {
        return wemediaId;
    }

    public void setWemediaId(String wemediaId) {
        this.wemediaId = wemediaId;
    }

    /**
     * Returns imgUrl, the same value as getImgUrl.
     */
    public String getImageUrl() {
        return imgUrl;
    }

    public ArrayList<VideoItem> getList() {
        return videoList;
    }

    public String getName() {
        return title;
    }

    @Override
    public String getMediaId() {
        return id;
    }

    @Override
    public String getMediaTitle() {
        return title;
    }

    @Override
    public String getMediaImage() {
        // Uses primaryImage whenever it is non-null, even if imgUrl is also set, and falls back to
        // imgUrl only when primaryImage is null.
        return primaryImage != null ? primaryImage : imgUrl;
    }

    /**
     * Through MediaItem, the subtitle is the author field.
     */
    @Override
    public String getMediaSubtitle() {
        return author;
    }

    /**
     * The caption is summary, not content.
     */
    @Override
    public String getMediaCaption() {
        return summary;
    }

    @Override
    public boolean isMediaAgent() {
        // Always false for a video, whatever the fields hold.
        return false;
    }

    @Override
    public MediaType getMediaType() {
        // Always reports MediaType.VIDEO, whatever the type field holds; that field is a separate
        // string set through setType.
        return MediaType.VIDEO;
    }
}
