/*
 * Holds one wish for a second-hand book: the buyer, the wish's own title, description, price,
 * photos, area and counts, and details of the wanted book. Fields enter through setters, and most
 * are also read under a second name: getDesc returns description, getImages returns imgUrls,
 * getImageUrl returns bookCoverImgUrls, getName, getAuthor and getPublisher return the book
 * fields, getNum returns quantity, getLookCount returns accessCount, getArea returns areaCode and
 * getTime returns createTime. Apart from getUserId turning the buyer id into text, nothing is
 * derived or checked.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A book the reader wishes to buy second-hand.
 */
public class Wish implements Serializable {
    /**
     * The wish id, returned by getId; a primitive long, so it is 0 until setWishId is called.
     */
    private long wishId;
    private String userBusinessCardId;
    private String buyerNickname;
    private long buyerUserId;
    private String buyerHeadImg;
    private String title;
    private String description;
    /**
     * price and bookPrice are separate longs, one for the wish and one for the book, each returned
     * as set.
     */
    private long price;
    private String imgUrls;
    private String areaCode;
    private int accessCount;
    private boolean express;
    private boolean cancel;
    private boolean purchased;
    private long createTime;
    private int quantity;
    /**
     * An int, while wishId and buyerUserId are longs.
     */
    private int bookId;
    private String bookName;
    private String bookCoverImgUrls;
    private String bookIsbn;
    private String bookPublisher;
    private String bookAuthor;
    private long bookPrice;
    private String link;
    /**
     * Unlike price and bookPrice, basePrice is a String, and getBasePrice returns it as is.
     */
    private String basePrice;

    public void setWishId(long wishId) {
        this.wishId = wishId;
    }

    public void setUserBusinessCardId(String userBusinessCardId) {
        this.userBusinessCardId = userBusinessCardId;
    }

    public void setBuyerNickname(String buyerNickname) {
        this.buyerNickname = buyerNickname;
    }

    public void setBuyerUserId(long buyerUserId) {
        this.buyerUserId = buyerUserId;
    }

    public void setBuyerHeadImg(String buyerHeadImg) {
        this.buyerHeadImg = buyerHeadImg;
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

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String imgUrls) {
        this.imgUrls = imgUrls;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAccessCount(int accessCount) {
        this.accessCount = accessCount;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getBookId() {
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

    public void setBookCoverImgUrls(String bookCoverImgUrls) {
        this.bookCoverImgUrls = bookCoverImgUrls;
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

    public long getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(long bookPrice) {
        this.bookPrice = bookPrice;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getId() {
        return wishId;
    }

    /**
     * Returns link, the value passed to setLink.
     */
    public String getUrl() {
        return link;
    }

    /**
     * Returns the book's cover field, not imgUrls, which getImages and getImgUrls return.
     */
    public String getImageUrl() {
        return bookCoverImgUrls;
    }

    public String getDesc() {
        return description;
    }

    public String getImages() {
        return imgUrls;
    }

    public String getName() {
        return bookName;
    }

    public int getNum() {
        return quantity;
    }

    public int getLookCount() {
        return accessCount;
    }

    public String getAuthor() {
        return bookAuthor;
    }

    public String getArea() {
        return areaCode;
    }

    public long getTime() {
        return createTime;
    }

    public String getPublisher() {
        return bookPublisher;
    }

    public String getBasePrice() {
        return basePrice;
    }

    /**
     * Formats the long buyer id as decimal text: buyerUserId 77 gives "77", and an unset id gives
     * "0", never null.
     */
    public String getUserId() {
        return String.valueOf(buyerUserId);
    }
}
