/*
 * Holds one page of Book entries and the page counters that came with it. pages and the list can
 * be read back, while page, total, totalPages and size are only written. getList gives the stored
 * list itself, or null when setList was never called.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the home page's reading-party section.
 */
public class AudioTrackPagination implements Serializable {
    private int page;
    private int pages;
    private int total;
    private int totalPages;
    private int size;
    private ArrayList<Book> list;

    public void setPage(int page) {
        this.page = page;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ArrayList<Book> getList() {
        return list;
    }

    public void setList(ArrayList<Book> list) {
        this.list = list;
    }
}
