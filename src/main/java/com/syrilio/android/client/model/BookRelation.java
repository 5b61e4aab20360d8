/*
 * Holds one reader's standing toward a book as a serializable value: counts of favourites, reads
 * and likes, a flag for whether this reader has done each, a score string and the sales channels.
 * Each count is a long and its matching flag an int.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The reader's relation to a book and the channels that sell it.
 */
public class BookRelation implements Serializable {
    private int bookId;
    private long favoriteNum;
    /**
     * The favourite, read and like flags are ints rather than booleans and are read back as
     * stored.
     */
    private int isFavorite;
    private long readNum;
    private int isRead;
    private long likeNum;
    private int isLike;
    /**
     * The score is kept as a string as received, so it is neither parsed nor range-checked here.
     */
    private String doubanScore;
    /**
     * Channels are set through setChannels and read through getChannelList; both refer to the same
     * list object.
     */
    private ArrayList<BuyerChannel> channels;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public long getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(long favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public long getReadNum() {
        return readNum;
    }

    public void setReadNum(long readNum) {
        this.readNum = readNum;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(long likeNum) {
        this.likeNum = likeNum;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public String getDoubanScore() {
        return doubanScore;
    }

    public void setDoubanScore(String doubanScore) {
        this.doubanScore = doubanScore;
    }

    public void setChannels(ArrayList<BuyerChannel> channels) {
        this.channels = channels;
    }

    public ArrayList<BuyerChannel> getChannelList() {
        return channels;
    }
}
