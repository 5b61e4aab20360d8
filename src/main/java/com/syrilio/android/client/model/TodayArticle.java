/*
 * Holds one article entry: its name, images, detail link, author details and visit count, plus a
 * nested list of further TodayArticle entries. setImages keeps the raw string and also fills
 * imageList by splitting it, so getImageList has content only after setImages has run.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An article of the home page's reading section.
 */
public class TodayArticle implements Serializable {
    private int id;
    private String articleName;
    private String imgUrl;
    private String images;
    private String detailUrl;
    private String shopId;
    private String wemediaName;
    private String headImg;
    private int visitNum;
    /**
     * Starts as an empty list, so getList returns a non-null list until setList replaces it.
     * setList stores the caller's list object itself, so later changes to that list show here.
     */
    private ArrayList<TodayArticle> list = new ArrayList<TodayArticle>();
    /**
     * Null until setImages runs; each call replaces it with a fresh list built from the new
     * string.
     */
    private ArrayList<String> imageList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArticleName() {
        return articleName;
    }

    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * The split drops trailing empty pieces but keeps inner ones and does not trim spaces:
     * "a.jpg,,b.jpg," gives three entries with an empty one in the middle. Copying into a new
     * ArrayList makes imageList growable, which the fixed-size list from Arrays.asList is not.
     */
    public void setImages(String images) {
        this.images = images;
        // the parsers give the pictures as one comma-separated string
        this.imageList = new ArrayList<String>(Arrays.asList(images.split(",")));
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getWemediaName() {
        return wemediaName;
    }

    public void setWemediaName(String wemediaName) {
        this.wemediaName = wemediaName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    public ArrayList<TodayArticle> getList() {
        return list;
    }

    public void setList(ArrayList<TodayArticle> list) {
        this.list = list;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }
}
