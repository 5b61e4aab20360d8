package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ReadParty implements Serializable {
    private String link;
    private String topLink;
    private String bookName;
    private String description;
    private String coverImage;
    private String bookAuthor;
    private String bookPublisher;
    private String bookIsbn;
    private String title;
    private String reword;
    private String bookCoverImgUrls;
    private long readPartyId;
    private ArrayList<?> medias;
    private Integer bookId;

    public String getLink() {
        return link;
    }

    public String getTopLink() {
        return topLink;
    }

    public String getBookName() {
        return bookName;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookPublisher() {
        return bookPublisher;
    }

    public String getBookIsbn() {
        return bookIsbn;
    }

    public String getTitle() {
        return title;
    }

    public String getReword() {
        return reword;
    }

    public String getBookCoverImgUrls() {
        return bookCoverImgUrls;
    }

    public long getReadPartyId() {
        return readPartyId;
    }

    public ArrayList<?> getMedias() {
        return medias;
    }

    public Integer getBookId() {
        return bookId;
    }
}
