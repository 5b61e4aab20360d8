/*
 * Holds one hot-word label: a numeric id, the id of the book it belongs to, and the keyword text.
 * Both ids default to 0 until set, and toString prints all three.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 书房热词标签
 */
public class HotLabel implements Serializable {
    private int id;
    private int bookId;
    private String hotKey;

    public void setId(int id) {
        this.id = id;
    }

    public String getHotKey() {
        return hotKey;
    }

    public void setHotKey(String hotKey) {
        this.hotKey = hotKey;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public String toString() {
        return "HotLabel{" +
                "id=" + id +
                ", bookId=" + bookId +
                ", hotKey='" + hotKey + '\'' +
                '}';
    }
}
