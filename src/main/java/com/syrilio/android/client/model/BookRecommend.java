/*
 * Groups a titled set of recommended books as a serializable value. getId, getTitle and getList
 * are second names for getRecommendId, getRecommendTitle and getBookList and read the same fields.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of recommended books of the home page.
 */
public class BookRecommend implements Serializable {
    private int recommendId;
    private int recommendNum;
    private String recommendTitle;
    /**
     * The list is held by reference, so getBookList and getList both return the same list that was
     * set.
     */
    private ArrayList<Book> bookList;

    public int getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(int recommendId) {
        this.recommendId = recommendId;
    }

    public int getRecommendNum() {
        return recommendNum;
    }

    public void setRecommendNum(int recommendNum) {
        this.recommendNum = recommendNum;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    public ArrayList<Book> getBookList() {
        return bookList;
    }

    public void setBookList(ArrayList<Book> bookList) {
        this.bookList = bookList;
    }

    public int getId() {
        return recommendId;
    }

    public String getTitle() {
        return recommendTitle;
    }

    public ArrayList<Book> getList() {
        return bookList;
    }
}
