/*
 * Holds one note a reader left on a book as a serializable value: the comment, its timestamp, and
 * the area and address where it was written.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A note the reader left about a book: where and when.
 */
public class BookRecord implements Serializable {
    private int bookId;
    private long timestamp;
    private String comment;
    /**
     * The area can only be set; getAddress returns the address field, not the area.
     */
    private String area;
    private String address;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
