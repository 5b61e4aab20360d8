/*
 * Holds one discussion topic as plain fields: who created it, its title, text and cover, the book
 * it concerns, and counters for users, visits and replies. Values enter only through the setters
 * and leave through the getters, and getUrl and getSummary read the same fields as getLink and
 * getContent. Because the class is Serializable and declares no serialVersionUID, the runtime
 * derives that id from the class's shape, so adding or removing a field changes it.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A discussion topic about a book.
 */
public class Subject implements Serializable {
    /**
     * A primitive long, so it reads 0 until setSubjectId is called, never null.
     */
    private long subjectId;
    private long creatorUserId;
    private String creatorNickname;
    private String creatorHeadImg;
    private String title;
    private String content;
    private String coverImage;
    private long createTime;
    private long bookId;
    private String bookName;
    private String bookCoverImgUrls;
    private String link;
    /**
     * userNum, visit and replyNum are int counts kept exactly as set; nothing here checks or
     * derives them.
     */
    private int userNum;
    private int visit;
    private int replyNum;
    private boolean leader;

    public long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public void setCreatorUserId(long creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public String getCreatorNickname() {
        return creatorNickname;
    }

    public void setCreatorNickname(String creatorNickname) {
        this.creatorNickname = creatorNickname;
    }

    public String getCreatorHeadImg() {
        return creatorHeadImg;
    }

    public void setCreatorHeadImg(String creatorHeadImg) {
        this.creatorHeadImg = creatorHeadImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookCoverImgUrls(String bookCoverImgUrls) {
        this.bookCoverImgUrls = bookCoverImgUrls;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    /**
     * Another name for getLink: both return the link field, so a value from setLink shows through
     * either.
     */
    public String getUrl() {
        return link;
    }

    /**
     * Another name for getContent: returns the whole content field unchanged, not a shortened
     * text.
     */
    public String getSummary() {
        return content;
    }
}
