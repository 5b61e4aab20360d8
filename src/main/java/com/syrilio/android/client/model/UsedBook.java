/*
 * Holds one second-hand listing: the seller, the listing's own title, description, condition,
 * price, photos, area and counts, and details of the book being sold. Setters fill the fields and
 * getters read them, many under a second name: getImage and getBookImage both return
 * bookCoverImgUrls, getAbrasion returns stateLevel, getName, getAuthor and getPublisher return the
 * book fields, getLookCount returns accessCount, getTime returns createTime, getNum returns
 * quantity and getArea returns areaCode. Apart from turning the seller id into text, the class
 * checks and derives nothing.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A second-hand book for sale.
 */
public class UsedBook implements Serializable {
    /**
     * The listing id, read back through getId; a primitive long, so it is 0 until set.
     */
    private long usedMerchandiseId;
    private String userBusinessCardId;
    private String sellerNickname;
    private long sellerUserId;
    private String sellerHeadImg;
    private String title;
    private String description;
    private String stateLevel;
    /**
     * price and bookPrice are separate longs, one for the listing and one for the book, each
     * returned exactly as set with no conversion here.
     */
    private long price;
    private String imgUrls;
    private String areaCode;
    private int accessCount;
    private boolean express;
    private boolean sellOut;
    private boolean cancel;
    private boolean release;
    private long createTime;
    private int quantity;
    /**
     * bookId is an int here, while usedMerchandiseId and sellerUserId are longs.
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
     * Unlike price and bookPrice, this is a String, and getBasePrice returns it as is.
     */
    private String basePrice;

    public void setUsedMerchandiseId(long usedMerchandiseId) {
        this.usedMerchandiseId = usedMerchandiseId;
    }

    public void setUserBusinessCardId(String userBusinessCardId) {
        this.userBusinessCardId = userBusinessCardId;
    }

    public void setSellerNickname(String sellerNickname) {
        this.sellerNickname = sellerNickname;
    }

    public void setSellerUserId(long sellerUserId) {
        this.sellerUserId = sellerUserId;
    }

    public void setSellerHeadImg(String sellerHeadImg) {
        this.sellerHeadImg = sellerHeadImg;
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

    public String getStateLevel() {
        return stateLevel;
    }

    public void setStateLevel(String stateLevel) {
        this.stateLevel = stateLevel;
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

    public boolean isExpress() {
        return express;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

    public void setSellOut(boolean sellOut) {
        this.sellOut = sellOut;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setRelease(boolean release) {
        this.release = release;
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

    /**
     * Reads the same field as getImage, the book's cover, not imgUrls, which getImages and
     * getImgUrls return.
     */
    public String getBookImage() {
        return bookCoverImgUrls;
    }

    public long getId() {
        return usedMerchandiseId;
    }

    /**
     * Turns the long seller id into decimal text: sellerUserId 1024 gives "1024", and before
     * setSellerUserId runs it gives "0", never null.
     */
    public String getUserId() {
        return String.valueOf(sellerUserId);
    }

    /**
     * Returns link, the value given to setLink.
     */
    public String getUrl() {
        return link;
    }

    public String getImage() {
        return bookCoverImgUrls;
    }

    public String getImages() {
        return imgUrls;
    }

    /**
     * Returns stateLevel under another name, the same string that getStateLevel returns.
     */
    public String getAbrasion() {
        return stateLevel;
    }

    public String getName() {
        return bookName;
    }

    public String getAuthor() {
        return bookAuthor;
    }

    public String getPublisher() {
        return bookPublisher;
    }

    public String getBasePrice() {
        return basePrice;
    }

    public int getLookCount() {
        return accessCount;
    }

    public long getTime() {
        return createTime;
    }

    public int getNum() {
        return quantity;
    }

    public String getArea() {
        return areaCode;
    }
}
