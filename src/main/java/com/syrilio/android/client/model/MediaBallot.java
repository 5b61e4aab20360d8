/*
 * Holds one studio ballot as a serializable bean; unlike the audio, image and article beans, it is
 * not a MediaItem. It carries two sets of fields for the same facts: pollId, type, enjoy,
 * applyNumber, pollDetail and topicName, and beside them id, from, praise, joinNumber, content and
 * columnName. Each getter on the second side falls back to its first-side partner when its own
 * field is null. setPollDetail and setTopicName copy their values into content and columnName, and
 * the later of two writes to those fields wins.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A ballot of the self-media studio.
 */
public class MediaBallot implements Serializable {
    private String pollId;
    private String title;
    /**
     * The int counts are read back only as text, through the fallbacks in getPraise and
     * getJoinNumber.
     */
    private int enjoy;
    private int applyNumber;
    private int visit;
    private int comments;
    private String shareUrl;
    private String previewUrl;
    private String url;
    /**
     * createTime and endTime are kept as longs, whereas MediaArticle and MediaAudio keep their
     * create time as a string.
     */
    private long createTime;
    private String pollDetail;
    private String topicName;
    private String statusText;
    private String type;
    private boolean forShow;
    private String id;
    private String from;
    private String columnId;
    private String columnName;
    private long endTime;
    private String imgUrl;
    private String content;
    /**
     * Stored as the very list passed to setOptions and returned unchanged.
     */
    private ArrayList<String> options;
    private boolean visibleComment;
    private boolean visibleProduct;
    private boolean visibleLib;
    private boolean visibleOut;
    /**
     * praise and joinNumber have no setters. While they are null, their getters turn the int
     * counts into text.
     */
    private String praise;
    private String joinNumber;

    public void setPollId(String pollId) {
        this.pollId = pollId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnjoy(int enjoy) {
        this.enjoy = enjoy;
    }

    public void setApplyNumber(int applyNumber) {
        this.applyNumber = applyNumber;
    }

    public int getVisit() {
        return visit;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Also overwrites content. setContent("a") followed by setPollDetail("b") leaves getContent
     * returning "b".
     */
    public void setPollDetail(String pollDetail) {
        this.pollDetail = pollDetail;
        this.content = pollDetail;
    }

    /**
     * Also overwrites columnName, which getColumnName returns. topicName has no getter of its own.
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
        this.columnName = topicName;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setForShow(boolean forShow) {
        this.forShow = forShow;
    }

    /**
     * For example, with id null and pollId "7" it returns "7".
     */
    public String getId() {
        // The poll list gives only activityPollId (pollId), its source in type, and its counts
        // in enjoy and applyNumber.
        return id != null ? id : pollId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns type when from is null. With both null it returns null.
     */
    public String getFrom() {
        return from != null ? from : type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public boolean isVisibleComment() {
        return visibleComment;
    }

    public void setVisibleComment(boolean visibleComment) {
        this.visibleComment = visibleComment;
    }

    public boolean isVisibleProduct() {
        return visibleProduct;
    }

    public void setVisibleProduct(boolean visibleProduct) {
        this.visibleProduct = visibleProduct;
    }

    public boolean isVisibleLib() {
        return visibleLib;
    }

    public void setVisibleLib(boolean visibleLib) {
        this.visibleLib = visibleLib;
    }

    public boolean isVisibleOut() {
        return visibleOut;
    }

    public void setVisibleOut(boolean visibleOut) {
        this.visibleOut = visibleOut;
    }

    /**
     * Returns statusText as set by setStatusText.
     */
    public String getStatus() {
        return statusText;
    }

    /**
     * For example, with praise null and enjoy 12 it returns "12". An unset enjoy gives "0".
     */
    public String getPraise() {
        return praise != null ? praise : String.valueOf(enjoy);
    }

    /**
     * For example, with joinNumber null and applyNumber 3 it returns "3".
     */
    public String getJoinNumber() {
        return joinNumber != null ? joinNumber : String.valueOf(applyNumber);
    }

    /**
     * Returns url as set by setUrl.
     */
    public String getDetailUrl() {
        return url;
    }
}
