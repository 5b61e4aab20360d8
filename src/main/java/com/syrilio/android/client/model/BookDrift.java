/*
 * Holds one drifting book as a serializable value: the book and its cover, the user who sent it
 * with their avatar and message, two addresses and a position, and links to its detail and join
 * pages. Several getters are second names over the same fields, so a caller can use whichever name
 * its screen expects.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A book passed on from reader to reader, with where it is now.
 */
public class BookDrift implements Serializable {
    private int bookId;
    private int bookDriftId;
    private int userId;
    private int visit;
    private String userHead;
    private String bookName;
    private String bookCoverImg;
    private String userName;
    private String sendWord;
    private String address;
    private String currentAddress;
    /**
     * Both coordinates are kept as the strings that were set, and nothing here parses them.
     */
    private String positionX;
    private String positionY;
    private long createTime;
    private boolean original;
    private String detailUrl;
    private String joinUrl;
    /**
     * The count of people who took part is a long and is read back through getJoinCount.
     */
    private long partakeNum;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getBookDriftId() {
        return bookDriftId;
    }

    public void setBookDriftId(int bookDriftId) {
        this.bookDriftId = bookDriftId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookCoverImg(String bookCoverImg) {
        this.bookCoverImg = bookCoverImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSendWord(String sendWord) {
        this.sendWord = sendWord;
    }

    /**
     * getAddress returns the current address, not the one passed to setAddress, which is read
     * through getBookAddress instead.
     */
    public String getAddress() {
        return currentAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public void setPositionX(String positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(String positionY) {
        this.positionY = positionY;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setJoinUrl(String joinUrl) {
        this.joinUrl = joinUrl;
    }

    public void setPartakeNum(long partakeNum) {
        this.partakeNum = partakeNum;
    }

    public String getUrl() {
        return detailUrl;
    }

    public String getAvatar() {
        return userHead;
    }

    public long getJoinCount() {
        return partakeNum;
    }

    /**
     * getLink and getMarkUrl both return the join URL.
     */
    public String getLink() {
        return joinUrl;
    }

    public String getMarkUrl() {
        return joinUrl;
    }

    public String getTitle() {
        return bookName;
    }

    /**
     * getImageUrl and getCoverImg both return the cover image, while getAvatar and getUserImg both
     * return the sender's head image.
     */
    public String getImageUrl() {
        return bookCoverImg;
    }

    public String getCoverImg() {
        return bookCoverImg;
    }

    public String getUserImg() {
        return userHead;
    }

    public String getBookAddress() {
        return address;
    }

    /**
     * isLeader reports the flag set by setOriginal.
     */
    public boolean isLeader() {
        return original;
    }
}
