/*
 * Carries one article of the studio as strings plus a list of MediaItem entries, with plain
 * getters and setters. Flags such as status, forShare and relMerchandise are kept as text, not
 * booleans. getId and getMediaId return wemediaId whenever their own field is null, so an article
 * known only by wemediaId reports that one value under three getters. relMerchandise and
 * relMershandise are separate fields with their own accessors, and setting one leaves the other
 * unchanged.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An article of the self-media studio; the reprint screen fills it from the server's JSON by name.
 */
public class ArticleInfo implements Serializable {
    private String title;
    private String author;
    private String type;
    private String source;
    private String topicName;
    private String topicId;
    private String categoryName;
    private String categoryId;
    private String primaryImage;
    /**
     * Kept as text like the other flags, so any comparison a caller makes is on the string as the
     * server sent it.
     */
    private String status;
    private String relMerchandise;
    private String forShare;
    private String summary;
    private String content;
    /**
     * This is stored by reference: getMediaList returns the same ArrayList that was set, so a
     * change through either side shows in the other. It is null until setMediaList is called.
     */
    private ArrayList<MediaItem> mediaList;
    private String id;
    private String mediaId;
    /**
     * This is separate from url, and neither setter writes the other, so an article can hold both
     * or just one.
     */
    private String detailUrl;
    private String wemediaType;
    /**
     * This field is apart from relMerchandise. Nothing here copies one into the other, so code
     * that reads one never sees what was written to the other.
     */
    private String relMershandise;
    /**
     * This is the fallback read by getId and getMediaId when their own fields are null.
     */
    private String wemediaId;
    private String url;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRelMerchandise() {
        return relMerchandise;
    }

    public void setRelMerchandise(String relMerchandise) {
        this.relMerchandise = relMerchandise;
    }

    public String getForShare() {
        return forShare;
    }

    public void setForShare(String forShare) {
        this.forShare = forShare;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<MediaItem> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MediaItem> mediaList) {
        this.mediaList = mediaList;
    }

    public String getId() {
        // The lists give only a wemediaId; the screens send it as the media's id.
        return id != null ? id : wemediaId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaId() {
        // This falls back the same way as getId. With id and mediaId both null and wemediaId "42",
        // getId, getMediaId and getWemediaId all return "42". Setting mediaId alone changes only
        // this getter.
        return mediaId != null ? mediaId : wemediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getWemediaType() {
        return wemediaType;
    }

    public void setWemediaType(String wemediaType) {
        this.wemediaType = wemediaType;
    }

    public String getRelMershandise() {
        return relMershandise;
    }

    public void setRelMershandise(String relMershandise) {
        this.relMershandise = relMershandise;
    }

    public String getWemediaId() {
        return wemediaId;
    }

    public void setWemediaId(String wemediaId) {
        this.wemediaId = wemediaId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
