/*
 * Bundles one reading party for display and for passing between screens: its leader, the book it
 * reads, counts, links and the related media list. Fields are filled one by one through setters
 * and read through getters, with no checks or derived values. Because medias holds RelatedMedia
 * objects, which are Serializable, and ArrayList is too, a whole ReadBook can go through Java
 * serialization.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A reading party: the book read together, its leader and members.
 */
public class ReadBook implements Serializable {
    private long readPartyId;
    private String leaderNickname;
    private int leaderUserId;
    private String leaderHeadImg;
    private String title;
    private String description;
    /**
     * Boxed, so it is null until setBookId runs; getBookId hands out that Integer, and a caller
     * unboxing it to int before then gets a NullPointerException.
     */
    private Integer bookId;
    private String bookName;
    /**
     * One String despite the plural name; this class does not split it, so any list format inside
     * it is the caller's to read.
     */
    private String bookCoverImgUrls;
    private String bookIsbn;
    private String bookPublisher;
    private String bookAuthor;
    private String link;
    /**
     * memberCount and accessCount are plain ints that stay 0 until their setters run; nothing here
     * increments them.
     */
    private int memberCount;
    /**
     * Boxed like bookId: getCreateTime returns null until setCreateTime stores a value, while
     * setCreateTime itself takes a primitive long.
     */
    private Long createTime;
    private int accessCount;
    /**
     * Declared as ArrayList rather than List, so setMedias needs that concrete type; it keeps the
     * caller's list itself, and changes made through either reference show in both.
     */
    private ArrayList<RelatedMedia> medias;
    /**
     * Read through isLeader; false by default, and nothing here compares leaderUserId with any
     * current user to set it.
     */
    private boolean leader;
    private String topLink;
    private String coverImage;
    private String reword;

    public long getReadPartyId() {
        return readPartyId;
    }

    public void setReadPartyId(long readPartyId) {
        this.readPartyId = readPartyId;
    }

    public String getLeaderNickname() {
        return leaderNickname;
    }

    public void setLeaderNickname(String leaderNickname) {
        this.leaderNickname = leaderNickname;
    }

    public void setLeaderUserId(int leaderUserId) {
        this.leaderUserId = leaderUserId;
    }

    public String getLeaderHeadImg() {
        return leaderHeadImg;
    }

    public void setLeaderHeadImg(String leaderHeadImg) {
        this.leaderHeadImg = leaderHeadImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCoverImgUrls() {
        return bookCoverImgUrls;
    }

    public void setBookCoverImgUrls(String bookCoverImgUrls) {
        this.bookCoverImgUrls = bookCoverImgUrls;
    }

    public String getBookIsbn() {
        return bookIsbn;
    }

    public void setBookIsbn(String bookIsbn) {
        this.bookIsbn = bookIsbn;
    }

    public String getBookPublisher() {
        return bookPublisher;
    }

    public void setBookPublisher(String bookPublisher) {
        this.bookPublisher = bookPublisher;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(int accessCount) {
        this.accessCount = accessCount;
    }

    public ArrayList<RelatedMedia> getMedias() {
        return medias;
    }

    public void setMedias(ArrayList<RelatedMedia> medias) {
        this.medias = medias;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public String getTopLink() {
        return topLink;
    }

    public void setTopLink(String topLink) {
        this.topLink = topLink;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getReword() {
        return reword;
    }

    public void setReword(String reword) {
        this.reword = reword;
    }
}
