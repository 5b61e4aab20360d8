/*
 * Groups a titled set of recommended book lists as a serializable value, written through its
 * long-named setters and read back only through getId, getTitle and getList.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recommended book lists of the home page.
 */
public class BookSetRecommend implements Serializable {
    private int recommendId;
    private String recommendTitle;
    /**
     * getList returns this same list object, not a copy.
     */
    private ArrayList<BookSet> bookSetList;

    public void setRecommendId(int recommendId) {
        this.recommendId = recommendId;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    public void setBookSetList(ArrayList<BookSet> bookSetList) {
        this.bookSetList = bookSetList;
    }

    public int getId() {
        return recommendId;
    }

    public String getTitle() {
        return recommendTitle;
    }

    public ArrayList<BookSet> getList() {
        return bookSetList;
    }
}
