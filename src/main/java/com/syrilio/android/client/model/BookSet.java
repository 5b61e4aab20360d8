/*
 * Describes one book list as a serializable value: its name and introduction, the author and their
 * head image, a cover image, a detail link, its category and fitting age, free-text tags and the
 * books it holds. Some fields, such as the favourite flag, owner id, creation time and visit
 * count, can be set but have no getter in this class.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A book list: its cover, author, tags and books.
 */
public class BookSet implements Serializable {
    private int bookListId;
    private String name;
    private String introduce;
    private long favoriteNum;
    /**
     * The favourite flag is an int, while favoriteNum counts favourites as a long.
     */
    private int isFavorite;
    private String author;
    private int userId;
    private String userHead;
    private String primaryImg;
    private long createTime;
    private String detailUrl;
    private int visite;
    private int categoryId;
    private String categoryName;
    /**
     * The fitting age is kept both as an id and as display text, and both are strings.
     */
    private String fitAgeId;
    private String fitAge;
    /**
     * Tags are set as a list of strings but read through getTag, which returns the same list typed
     * with an unknown element type, so each element must be cast back to String before use.
     */
    private ArrayList<String> tags;
    /**
     * The book list is held by reference, so getBooks returns the list passed to setBooks, or null
     * if none was set.
     */
    private ArrayList<Book> books;

    public int getBookListId() {
        return bookListId;
    }

    public void setBookListId(int bookListId) {
        this.bookListId = bookListId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public long getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(long favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getPrimaryImg() {
        return primaryImg;
    }

    public void setPrimaryImg(String primaryImg) {
        this.primaryImg = primaryImg;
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

    public void setVisite(int visite) {
        this.visite = visite;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getFitAgeId() {
        return fitAgeId;
    }

    public void setFitAgeId(String fitAgeId) {
        this.fitAgeId = fitAgeId;
    }

    public String getFitAge() {
        return fitAge;
    }

    public void setFitAge(String fitAge) {
        this.fitAge = fitAge;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    public ArrayList<?> getTag() {
        return tags;
    }
}
