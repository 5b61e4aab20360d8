/*
 * Stores six pairs of a link string and a BannerItem list, each read and written through its own
 * accessors with no coupling between fields. Getters return the stored ArrayList itself, not a
 * copy, so adding to or clearing a returned list changes the bean.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Six sections (read party, day21, subject, drift, book list, activity), each with a link string
 * and a list of BannerItem entries. A link and its list are set separately, so either may be null
 * while the other is filled.
 */
public class GamBanner implements Serializable{

    /**
     * Links are plain strings stored as given; nothing here checks that they parse as URLs or that
     * a link matches its list.
     */
    private String readPartyLink;
    /**
     * An unset list stays null rather than empty, so readers must handle both null and zero
     * entries. Default serialization also writes each BannerItem held here, which then must be
     * serializable or writeObject throws NotSerializableException.
     */
    private ArrayList<BannerItem> readPartyBanners;
    private String day21Link;
    private ArrayList<BannerItem> day21Banners;
    private String subjectLink;
    private ArrayList<BannerItem> subjectBanners;
    private String driftLink;
    private ArrayList<BannerItem> driftBanners;
    private String bookListLink;
    private ArrayList<BannerItem> bookListBanners;
    private String activityLink;
    private ArrayList<BannerItem> activityBanners;

    public String getReadPartyLink() {
        return readPartyLink;
    }

    public void setReadPartyLink(String readPartyLink) {
        this.readPartyLink = readPartyLink;
    }

    public ArrayList<BannerItem> getReadPartyBanners() {
        return readPartyBanners;
    }

    /**
     * Stores the reference passed in, so the caller's later edits to that list show here; passing
     * null clears this section's list.
     */
    public void setReadPartyBanners(ArrayList<BannerItem> readPartyBanners) {
        this.readPartyBanners = readPartyBanners;
    }

    public String getDay21Link() {
        return day21Link;
    }

    public void setDay21Link(String day21Link) {
        this.day21Link = day21Link;
    }

    public ArrayList<BannerItem> getDay21Banners() {
        return day21Banners;
    }

    /**
     * An empty list passed here stays an empty list; it is not turned into null, so the two states
     * remain distinct.
     */
    public void setDay21Banners(ArrayList<BannerItem> day21Banners) {
        this.day21Banners = day21Banners;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public void setSubjectLink(String subjectLink) {
        this.subjectLink = subjectLink;
    }

    public ArrayList<BannerItem> getSubjectBanners() {
        return subjectBanners;
    }

    public void setSubjectBanners(ArrayList<BannerItem> subjectBanners) {
        this.subjectBanners = subjectBanners;
    }

    public String getDriftLink() {
        return driftLink;
    }

    public void setDriftLink(String driftLink) {
        this.driftLink = driftLink;
    }

    public ArrayList<BannerItem> getDriftBanners() {
        return driftBanners;
    }

    public void setDriftBanners(ArrayList<BannerItem> driftBanners) {
        this.driftBanners = driftBanners;
    }

    public String getBookListLink() {
        return bookListLink;
    }

    public void setBookListLink(String bookListLink) {
        this.bookListLink = bookListLink;
    }

    public ArrayList<BannerItem> getBookListBanners() {
        return bookListBanners;
    }

    public void setBookListBanners(ArrayList<BannerItem> bookListBanners) {
        this.bookListBanners = bookListBanners;
    }

    public String getActivityLink() {
        return activityLink;
    }

    public void setActivityLink(String activityLink) {
        this.activityLink = activityLink;
    }

    public ArrayList<BannerItem> getActivityBanners() {
        return activityBanners;
    }

    public void setActivityBanners(ArrayList<BannerItem> activityBanners) {
        this.activityBanners = activityBanners;
    }

    @Override
    public String toString() {
        // Lists print through ArrayList.toString, which calls each BannerItem's own toString. The
        // output nests and can grow long for full lists.
        return "GamBanner{" +
                "readPartyLink='" + readPartyLink + '\'' +
                ", readPartyBanners=" + readPartyBanners +
                ", day21Link='" + day21Link + '\'' +
                ", day21Banners=" + day21Banners +
                ", subjectLink='" + subjectLink + '\'' +
                ", subjectBanners=" + subjectBanners +
                ", driftLink='" + driftLink + '\'' +
                ", driftBanners=" + driftBanners +
                ", bookListLink='" + bookListLink + '\'' +
                ", bookListBanners=" + bookListBanners +
                ", activityLink='" + activityLink + '\'' +
                ", activityBanners=" + activityBanners +
                '}';
    }

}
