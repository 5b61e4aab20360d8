package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A book with the reader's relation to it (favourite, read, like, where to buy).
 */
public class BookDetail implements Serializable {
    private BookRelation bookRelation;
    private Book book;

    public void setBookRelation(BookRelation bookRelation) {
        this.bookRelation = bookRelation;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public BookRelation getRelation() {
        return bookRelation;
    }
}
