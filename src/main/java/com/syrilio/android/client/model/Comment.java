/*
 * Holds one reader's review of a book as a serializable value: the book's id, name, cover and
 * author, the review's title and short text, a grade, vote counts, a visit count, a creation time
 * and a detail link. Several getters are second names over the same fields, such as getContent for
 * the short text and getImageUrl for the cover, and getRating derives a number from the grade.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A reader's review of a book.
 */
public class Comment implements Serializable {
    private long id;
    private long bookId;
    private String bookName;
    private String bookCoverImg;
    private String author;
    private String title;
    private String headImg;
    private String briefComment;
    /**
     * Only a setter is shown for the grade, which is read back only through getRating.
     */
    private int grade;
    private int usefulCount;
    private int uselessCount;
    /**
     * The leader flag, source and useless count can be set but have no getter in this class.
     */
    private int isLeader;
    private int comeFrom;
    private int visit;
    private long createTime;
    private String detailUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getBookCoverImg() {
        return bookCoverImg;
    }

    public void setBookCoverImg(String bookCoverImg) {
        this.bookCoverImg = bookCoverImg;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getBriefComment() {
        return briefComment;
    }

    public void setBriefComment(String briefComment) {
        this.briefComment = briefComment;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getUsefulCount() {
        return usefulCount;
    }

    public void setUsefulCount(int usefulCount) {
        this.usefulCount = usefulCount;
    }

    public void setUselessCount(int uselessCount) {
        this.uselessCount = uselessCount;
    }

    public void setIsLeader(int isLeader) {
        this.isLeader = isLeader;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public int getVisit() {
        return visit;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * Stars out of five: the grade is sent as the rating times ten.
     */
    public float getRating() {
        // Dividing by 10.0f rather than 10 keeps the fraction: 45 / 10 would give 4, while 45 /
        // 10.0f gives 4.5.
        return grade / 10.0f;
    }

    public String getContent() {
        return briefComment;
    }

    /**
     * getUrl and getDetailUrl return the same link, and getImageUrl returns the book cover, not
     * the reviewer's head image.
     */
    public String getUrl() {
        return detailUrl;
    }

    public String getImageUrl() {
        return bookCoverImg;
    }
}
