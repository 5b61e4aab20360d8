/*
 * Describes one audio entry and implements MediaItem, so a list that takes any media can show it
 * through the getMedia methods. Several fields answer to more than one name: title is also getName
 * and is set by setAudioName, author is also getPerformer and getMediaSubtitle, detailUrl is also
 * getUrl, and imgUrl is also getImageUrl. setPrimaryImage writes both primaryImage and imgUrl,
 * while setImgUrl writes imgUrl alone, so the order of calls decides what the image getters
 * return.
 */
package com.syrilio.android.client.model;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * An audio entry of the listen pages and the audio editor. source tells the shop's own audio from
 * the audio platform's.
 */
public class AudioItem implements MediaItem, Serializable {
    private String id;
    private String title;
    private String primaryImage;
    private String detailUrl;
    private String content;
    private String author;
    private String imgUrl;
    /**
     * getItems returns this same list, which is null until setAudioList is called.
     */
    private ArrayList<AudioItem> audioList;
    private RelatedMedia media;
    private boolean relMerchandise;
    private boolean forShare;
    private boolean status;
    private String summary;
    private String categoryId;
    private String categoryName;
    private String player;
    /**
     * This is null until setSource is called. It is independent of sourceText, and neither setter
     * touches the other.
     */
    private Source source;
    /** The editors' "source" field: where a reprinted audio comes from, as the user typed it. */
    private String sourceText;
    private String topicId;
    private String topicName;
    private boolean published;
    /**
     * The Track is held as given. Nothing in this class reads its fields or fills the other fields
     * from it.
     */
    private Track track;
    private String type;

    public String getId() {
        return id;
    }

    /**
     * Stores the number as its decimal text, so setId(7) and setId("7") leave the same id, and
     * getId and getMediaId then both return "7".
     */
    public void setId(int id) {
        this.id = String.valueOf(id);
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
        // Keeps imgUrl in step with the new picture. A later setImgUrl replaces imgUrl but not
        // primaryImage, so getPrimaryImage can then differ from getImgUrl and getImageUrl.
        this.imgUrl = primaryImage;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAudioName(String audioName) {
        this.title = audioName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setAudioList(ArrayList<AudioItem> audioList) {
        this.audioList = audioList;
    }

    public RelatedMedia getMedia() {
        return media;
    }

    public void setMedia(RelatedMedia media) {
        this.media = media;
    }

    public boolean isRelMerchandise() {
        return relMerchandise;
    }

    public void setRelMerchandise(boolean relMerchandise) {
        this.relMerchandise = relMerchandise;
    }

    public boolean isForShare() {
        return forShare;
    }

    public void setForShare(boolean forShare) {
        this.forShare = forShare;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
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

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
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

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public String getUrl() {
        return detailUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public ArrayList<AudioItem> getItems() {
        return audioList;
    }

    public String getName() {
        return title;
    }

    public String getPerformer() {
        return author;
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
        // primaryImage wins whenever it is non-null, and imgUrl shows only after setImgUrl alone.
        // After setPrimaryImage("a") then setImgUrl("b"), this returns "a" while getImageUrl
        // returns "b".
        return primaryImage != null ? primaryImage : imgUrl;
    }

    @Override
    public String getMediaSubtitle() {
        return author;
    }

    @Override
    public String getMediaCaption() {
        return summary;
    }

    @Override
    public boolean isMediaAgent() {
        // Every audio entry answers false here, whatever its source.
        return false;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.AUDIO;
    }

    /**
     * The two values an entry's source can take. A new item's source stays null until setSource is
     * called.
     */
    public enum Source {
        MINE, XMLY
    }
}
