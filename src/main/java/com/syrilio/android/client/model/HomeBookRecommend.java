package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页推荐包括banner、书架
 */
public class HomeBookRecommend implements Serializable {

    private ArrayList<BannerItem> bannerList;// 顶部轮播
    private ArrayList<BannerItem> bannerCenter;// 中部轮播
    /**
     * bookRecommendList is a list of BookRecommend and bookRecommend a single BookRecommend; the two are
     * set and read independently and never derived from each other.
     */
    private ArrayList<BookRecommend> bookRecommendList; // 书房推荐
    private BookRecommend bookRecommend; // 书房推荐
    /**
     * bookSetRecommend is a BookSetRecommend, not a list of BannerItem or BookRecommend.
     */
    private BookSetRecommend bookSetRecommend; // 热门书籍

    public ArrayList<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<BannerItem> getBannerCenter() {
        return bannerCenter;
    }

    public void setBannerCenter(ArrayList<BannerItem> bannerCenter) {
        this.bannerCenter = bannerCenter;
    }

    public ArrayList<BookRecommend> getBookRecommendList() {
        return bookRecommendList;
    }

    public void setBookRecommendList(ArrayList<BookRecommend> bookRecommendList) {
        this.bookRecommendList = bookRecommendList;
    }

    public BookSetRecommend getBookSetRecommend() {
        return bookSetRecommend;
    }

    public void setBookSetRecommend(BookSetRecommend bookSetRecommend) {
        this.bookSetRecommend = bookSetRecommend;
    }

    public BookRecommend getBookRecommend() {
        return bookRecommend;
    }

    public void setBookRecommend(BookRecommend bookRecommend) {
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
