/*
 * Keeps one self-media video that can be filled from two JSON shapes: the studio lists (wemediaId,
 * title, primaryImage, content, topic and wemediaUrl fields) and a shop's relations (id, name,
 * imgUrl, videoUrl and column fields). Several list setters also write the matching relation
 * field, so either shape can be read through the relation getters. The getters for id, name,
 * detail URL and source type fall back to the other shape when their own field is null. The
 * MediaItem methods expose the same data to the shared media lists, always as a VIDEO that is
 * never an agent's.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A video of the self-media studio as a media item.
 */
public class MediaVideo implements MediaItem, Serializable {
    private String id;
    private String name;
    private String imgUrl;
    private String author;
    private String detailUrl;
    private String wemediaId;
    private String title;
    private String summary;
    private String content;
    private String primaryImage;
    private String categoryId;
    private String categoryName;
    private String topicId;
    private String topicName;
    private String wemediaUrl;
    private String wemediaType;
    private boolean status;
    private String createTime;
    private int pageVisit;
    private String source;
    private int enjoy;
    private int comments;
    private Book mediaSet;
    private String columnId;
    private String column;
    private String videoUrl;
    private boolean visibleComment;
    private boolean visibleOut;
    private boolean visibleLib;
    private boolean visibleProduct;
    /**
     * Starts as empty text, so getSourceType gives "" rather than null when wemediaType was never
     * set.
     */
    private String sourceType = "";

    public String getId() {
        // The lists give only a wemediaId; the screens send it as the media's id.
        return id != null ? id : wemediaId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        // The lists give a title; a shop's relations give a name.
        return name != null ? name : title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDetailUrl() {
        return detailUrl != null ? detailUrl : wemediaUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getWemediaId() {
        return wemediaId;
    }

    public void setWemediaId(String wemediaId) {
        this.wemediaId = wemediaId;
    }

    /**
     * Also copies the title into name, so getName sees it; a later setName overwrites name alone.
     * Example: setTitle("A") then setName("B") gives getName "B" but getMediaTitle "A".
     */
    public void setTitle(String title) {
        this.title = title;
        this.name = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The list's content is taken as the video address: it also goes into videoUrl, which a later
     * setVideoUrl replaces.
     */
    public void setContent(String content) {
        this.content = content;
        this.videoUrl = content;
    }

    /**
     * Copies into imgUrl as well, but getCoverUrl still reads primaryImage alone, so a video
     * filled only through setImgUrl has a null cover and a non-null getMediaImage.
     */
    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
        this.imgUrl = primaryImage;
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

    /**
     * The list's topic doubles as the column: topicId goes to columnId here and topicName to
     * column below, so getColumnId and getColumn answer for either shape.
     */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
        this.columnId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
        this.column = topicName;
    }

    /**
     * Also fills detailUrl, so the wemediaUrl fallback in getDetailUrl comes into play only when a
     * later setDetailUrl(null) cleared it.
     */
    public void setWemediaUrl(String wemediaUrl) {
        this.wemediaUrl = wemediaUrl;
        this.detailUrl = wemediaUrl;
    }

    public String getWemediaType() {
        return wemediaType;
    }

    public void setWemediaType(String wemediaType) {
        this.wemediaType = wemediaType;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPageVisit(int pageVisit) {
        this.pageVisit = pageVisit;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEnjoy(int enjoy) {
        this.enjoy = enjoy;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public Book getMediaSet() {
        return mediaSet;
    }

    public void setMediaSet(Book mediaSet) {
        this.mediaSet = mediaSet;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isVisibleComment() {
        return visibleComment;
    }

    public void setVisibleComment(boolean visibleComment) {
        this.visibleComment = visibleComment;
    }

    public boolean isVisibleOut() {
        return visibleOut;
    }

    public void setVisibleOut(boolean visibleOut) {
        this.visibleOut = visibleOut;
    }

    public boolean isVisibleLib() {
        return visibleLib;
    }

    public void setVisibleLib(boolean visibleLib) {
        this.visibleLib = visibleLib;
    }

    public boolean isVisibleProduct() {
        return visibleProduct;
    }

    public void setVisibleProduct(boolean visibleProduct) {
        this.visibleProduct = visibleProduct;
    }

    public String getCoverUrl() {
        return primaryImage;
    }

    public String getTypeName() {
        return categoryName;
    }

    public String getSourceType() {
        // The lists give the source (1 self-built, 2 reposted, 3 quoted) as wemediaType.
        return wemediaType != null ? wemediaType : sourceType;
    }

    public String getTime() {
        return createTime;
    }

    /**
     * The counters are ints turned into text, so an unset count shows as "0" rather than as empty;
     * the praise and comment counts below work the same way.
     */
    public String getBrowseNum() {
        return String.valueOf(pageVisit);
    }

    public String getPraiseNum() {
        return String.valueOf(enjoy);
    }

    public String getCommentNum() {
        return String.valueOf(comments);
    }

    @Override
    public String getMediaId() {
        // Entries listed from a shop's relations carry that relation's id; the others are known
        // by their wemediaId.
        return id != null ? id : wemediaId;
    }

    /**
     * Prefers title where getName prefers name; the two give different results only when setName
     * stored a different value after setTitle.
     */
    @Override
    public String getMediaTitle() {
        return title != null ? title : name;
    }

    /**
     * Falls back to imgUrl for entries filled only through setImgUrl; for list entries both fields
     * hold the same address.
     */
    @Override
    public String getMediaImage() {
        return primaryImage != null ? primaryImage : imgUrl;
    }

    @Override
    public String getMediaSubtitle() {
        return author;
    }

    /**
     * The caption is the creation time as it was set; it is kept as text and is not formatted
     * here.
     */
    @Override
    public String getMediaCaption() {
        return createTime;
    }

    @Override
    public boolean isMediaAgent() {
        return false;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.VIDEO;
    }
}
