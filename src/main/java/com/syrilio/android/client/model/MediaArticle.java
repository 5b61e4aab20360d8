/*
 * Holds one studio article as a serializable bean that also answers MediaItem, so it can be shown
 * alongside audio and image items. Every field is a string or a reference, set one at a time, and
 * counts are kept as strings. Many fields are read through a second getter under another name; for
 * example, getVisible returns showShop and getShareUrl returns wemediaUrl. The MediaItem methods
 * map the title, primary image, author and create time into the common shape. Both id getters fall
 * back to wemediaId when id is unset.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An article of the self-media studio as a media item.
 */
public class MediaArticle implements MediaItem, Serializable {
    private String id;
    private String title;
    private String primaryImage;
    private String author;
    private String url;
    private String wemediaId;
    private String content;
    private String summary;
    private String categoryId;
    private String categoryName;
    private String topicId;
    private String topicName;
    private String wemediaUrl;
    private String wemediaType;
    private String status;
    private String createTime;
    private String previewWemediaUrl;
    /**
     * A string, not a boolean. getVisible returns it unchanged.
     */
    private String showShop;
    /**
     * The page-visit, enjoy and comment counts are strings and are returned as strings by
     * getBrowseNum, getLikeNum and getCommentNum. An unset count therefore reads as null, not "0",
     * unlike the int counts in MediaAudio.
     */
    private String pageVisit;
    private String source;
    private String enjoy;
    private String comments;
    private String shopId;
    private String relMerchandise;
    private String forShare;
    private String openComment;
    /**
     * Stored as the very list passed to setRelatedItems, and returned by getMediaList.
     */
    private ArrayList<MediaItem> relatedItems;
    private Book book;

    /**
     * Gives the same value as getMediaId. For example, with id null and wemediaId "42" it returns
     * "42". With both null it returns null.
     */
    public String getId() {
        // The lists give only a wemediaId; the screens send it as the media's id.
        return id != null ? id : wemediaId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWemediaId() {
        return wemediaId;
    }

    public void setWemediaId(String wemediaId) {
        this.wemediaId = wemediaId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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
     * The topic fields have no getters of their own. getColumnId returns topicId and getColumn
     * returns topicName.
     */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * Read back only through getShareUrl.
     */
    public void setWemediaUrl(String wemediaUrl) {
        this.wemediaUrl = wemediaUrl;
    }

    public String getWemediaType() {
        return wemediaType;
    }

    public void setWemediaType(String wemediaType) {
        this.wemediaType = wemediaType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Read back only through getPreviewUrl.
     */
    public void setPreviewWemediaUrl(String previewWemediaUrl) {
        this.previewWemediaUrl = previewWemediaUrl;
    }

    public void setShowShop(String showShop) {
        this.showShop = showShop;
    }

    public String getPageVisit() {
        return pageVisit;
    }

    public void setPageVisit(String pageVisit) {
        this.pageVisit = pageVisit;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEnjoy(String enjoy) {
        this.enjoy = enjoy;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Read back through getRelMershandise.
     */
    public void setRelMerchandise(String relMerchandise) {
        this.relMerchandise = relMerchandise;
    }

    public String getForShare() {
        return forShare;
    }

    public void setForShare(String forShare) {
        this.forShare = forShare;
    }

    public String getOpenComment() {
        return openComment;
    }

    public void setOpenComment(String openComment) {
        this.openComment = openComment;
    }

    public void setRelatedItems(ArrayList<MediaItem> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    /**
     * Returns the showShop string as given, with no conversion to a boolean.
     */
    public String getVisible() {
        return showShop;
    }

    public String getPreviewUrl() {
        return previewWemediaUrl;
    }

    public String getImageUrl() {
        return primaryImage;
    }

    /**
     * Returns categoryName, the same value as getCategoryName.
     */
    public String getTypeName() {
        return categoryName;
    }

    public String getSourceType() {
        return wemediaType;
    }

    /**
     * Returns the same createTime string as getCreateTime and getMediaCaption.
     */
    public String getUploadTime() {
        return createTime;
    }

    public String getBrowseNum() {
        return pageVisit;
    }

    /**
     * Returns the enjoy string; it has no getter under its own name.
     */
    public String getLikeNum() {
        return enjoy;
    }

    public String getCommentNum() {
        return comments;
    }

    public String getShareUrl() {
        return wemediaUrl;
    }

    public String getColumn() {
        return topicName;
    }

    public String getColumnId() {
        return topicId;
    }

    public String getRelMershandise() {
        return relMerchandise;
    }

    public ArrayList<MediaItem> getMediaList() {
        return relatedItems;
    }

    /**
     * Returns the Book given to setBook.
     */
    public Book getAttachment() {
        return book;
    }

    @Override
    public String getMediaId() {
        // Entries listed from a shop's relations carry that relation's id; the others are known
        // by their wemediaId.
        return id != null ? id : wemediaId;
    }

    /**
     * Returns title with no fallback, unlike MediaAudio and MediaImage, which fall back to name.
     */
    @Override
    public String getMediaTitle() {
        return title;
    }

    @Override
    public String getMediaImage() {
        return primaryImage;
    }

    @Override
    public String getMediaSubtitle() {
        return author;
    }

    /**
     * The caption is the create time, whereas MediaImage uses its content here.
     */
    @Override
    public String getMediaCaption() {
        return createTime;
    }

    /**
     * An article is never an agent item; this always returns false.
     */
    @Override
    public boolean isMediaAgent() {
        return false;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.ARTICLE;
    }
}
