/*
 * Holds one page of AudioItem entries with the server's page counters. Only pages and the list
 * have getters. page, size, total and totalPages are kept by their setters but are never read in
 * this class. The list stays null until setList is called, and getList returns that same list.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the home page's audio section.
 */
public class AudioPagination implements Serializable {
    private int page;
    private int pages;
    private int size;
    private int total;
    private int totalPages;
    private ArrayList<AudioItem> list;

    public void setPage(int page) {
        this.page = page;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public ArrayList<AudioItem> getList() {
        return list;
    }

    public void setList(ArrayList<AudioItem> list) {
        this.list = list;
    }
}
