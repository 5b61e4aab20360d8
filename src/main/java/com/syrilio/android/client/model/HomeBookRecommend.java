package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页推荐包括banner、书架
 */
public class HomeBookRecommend implements Serializable {

    private ArrayList<Banner> bannerList;// 顶部轮播
    private ArrayList<Banner> bannerCenter;// 中部轮播
    /**
     * bookRecommendList is a list of BookGroup and bookRecommend a single BookGroup; the two are
     * set and read independently and never derived from each other.
     */
    private ArrayList<BookGroup> bookRecommendList; // 书房推荐
    private BookGroup bookRecommend; // 书房推荐
    /**
     * bookSetRecommend is a RecommendedList, not a list of Banner or BookGroup.
     */
    private RecommendedList bookSetRecommend; // 热门书籍

    public ArrayList<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<Banner> getBannerCenter() {
        return bannerCenter;
    }

    public void setBannerCenter(ArrayList<Banner> bannerCenter) {
        this.bannerCenter = bannerCenter;
    }

    public ArrayList<BookGroup> getBookRecommendList() {
        return bookRecommendList;
    }

    public void setBookRecommendList(ArrayList<BookGroup> bookRecommendList) {
        this.bookRecommendList = bookRecommendList;
    }

    public RecommendedList getBookSetRecommend() {
        return bookSetRecommend;
    }

    public void setBookSetRecommend(RecommendedList bookSetRecommend) {
        this.bookSetRecommend = bookSetRecommend;
    }

    public BookGroup getBookRecommend() {
        return bookRecommend;
    }

    public void setBookRecommend(BookGroup bookRecommend) {
        this.bookRecommend = bookRecommend;
    }

    @Override
    public String toString() {
        // The label printed is HomeRecommend, the same one HomeBanners uses.
        return "HomeRecommend{" +
                "bannerList=" + bannerList +
                ", bannerCenter=" + bannerCenter +
                ", bookRecommendList=" + bookRecommendList +
                ", bookRecommend=" + bookRecommend +
                ", bookSetRecommend=" + bookSetRecommend +
                '}';
    }
}
