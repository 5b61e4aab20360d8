/*
 * Holds one studio image post as a serializable bean that also answers MediaItem. Like MediaAudio,
 * it pairs fields: setTitle also writes name, and setPrimaryImage also writes imageUrl. getName
 * and getImageUrl fall back to title and primaryImage, while the MediaItem getters prefer those
 * same fields. There is no summary field; setSummary writes into content. Unlike the article and
 * audio beans, createTime is a long, and the MediaItem caption is the content rather than the
 * time.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * An image post of the self-media studio as a media item.
 */
public class MediaImage implements MediaItem, Serializable {
    private String id;
    private String name;
    private String imageUrl;
    private String author;
    private String wemediaId;
    private String title;
    private String content;
    private String categoryId;
    private String categoryName;
    private String topicId;
    private String topicName;
    private String primaryImage;
    private String wemediaType;
    private long createTime;
    private String wemediaUrl;
    private int pageVisit;
    private String previewWemediaUrl;
    private String extra;
    private String source;

    public String getId() {
        // The lists give only a wemediaId; the screens send it as the media's id.
        return id != null ? id : wemediaId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Because setTitle also writes name, the fallback only matters after a later setName(null).
     * For example, setTitle("A") followed by setName(null) gives "A".
     */
    public String getName() {
        // The lists give a title; a shop's relations give a name.
        return name != null ? name : title;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setPrimaryImage fills imageUrl too, so this falls back only when imageUrl was later set to
     * null.
     */
    public String getImageUrl() {
        return imageUrl != null ? imageUrl : primaryImage;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getWemediaId() {
        return wemediaId;
    }

    public void setWemediaId(String wemediaId) {
        this.wemediaId = wemediaId;
    }

    /**
     * Also writes name. A later setName changes getName, but not getMediaTitle.
     */
    public void setTitle(String title) {
        this.title = title;
        this.name = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * Also overwrites imageUrl. Between this and setImageUrl, the later call decides getImageUrl.
     */
    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
        this.imageUrl = primaryImage;
    }

    public void setWemediaType(String wemediaType) {
        this.wemediaType = wemediaType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setWemediaUrl(String wemediaUrl) {
        this.wemediaUrl = wemediaUrl;
    }

    public void setPageVisit(int pageVisit) {
        this.pageVisit = pageVisit;
    }

    public String getPreviewWemediaUrl() {
        return previewWemediaUrl;
    }

    public void setPreviewWemediaUrl(String previewWemediaUrl) {
        this.previewWemediaUrl = previewWemediaUrl;
    }

    /**
     * Writes into content, so setContent and setSummary share one field and the later call wins.
     * setContent("a") followed by setSummary("b") makes getContent and getMediaCaption return "b".
     */
    public void setSummary(String summary) {
        this.content = summary;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTypeName() {
        return categoryName;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns the same long as getCreateTime.
     */
    public long getTime() {
        return createTime;
    }

    /**
     * pageVisit as text. An unset count reads as "0".
     */
    public String getBrowseNum() {
        return String.valueOf(pageVisit);
    }

    /**
     * Returns wemediaType, which has no getter under its own name.
     */
    public String getType() {
        return wemediaType;
    }

    /**
     * Returns wemediaUrl as set by setWemediaUrl.
     */
    public String getSharedUrl() {
        return wemediaUrl;
    }

    @Override
    public String getMediaId() {
        // Entries listed from a shop's relations carry that relation's id; the others are known
        // by their wemediaId.
        return id != null ? id : wemediaId;
    }

    /**
     * Prefers title over name, the reverse of getName. After setTitle("A") and then setName("B"),
     * getName gives "B" but this gives "A".
     */
    @Override
    public String getMediaTitle() {
        return title != null ? title : name;
    }

    /**
     * Prefers primaryImage over imageUrl, the reverse of getImageUrl.
     */
    @Override
    public String getMediaImage() {
        return primaryImage != null ? primaryImage : imageUrl;
    }

    @Override
    public String getMediaSubtitle() {
        return author;
    }

    /**
     * Returns content, which may have come from setSummary. The article and audio beans return
     * their create time here instead.
     */
    @Override
    public String getMediaCaption() {
        return content;
    }

    /**
     * An image post is never an agent item; this always returns false.
     */
    @Override
    public boolean isMediaAgent() {
        return false;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.IMAGE;
    }
}
