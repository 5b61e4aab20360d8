/*
 * Aggregates everything shown on the today screen. That is function buttons, top and extension
 * banners, an application list, and six paginated sections for audio, books, read-party tracks,
 * video, articles and merchandise. Each setter replaces a reference and each getter hands back
 * that same instance, so lists and pagination objects are shared, not copied. Every field is null
 * until set. toString prints all ten fields in declaration order, calling each nested object's
 * toString.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TodayInfo implements Serializable {

    //功能按钮
    private ArrayList<BannerItem> functionBtnList;
    //顶部banner
    private ArrayList<BannerItem> topBannerList;
    //拓展banner
    private ArrayList<BannerItem> extensionBannerList;
    //应用列表
    private ArrayList<IApplication> applicationList;
    //精听
    private AudioPagination audioPagination;
    //书房
    private ListPagination bookSetPagination;
    //阅听
    private AudioTrackPagination readPartyPagination;
    //美片
    private VideoPagination videoPagination;
    //新闻
    private ArticlePagination articlePagination;
    //精品
    private MerchandisePagination merchandisePagination;

    public ArrayList<BannerItem> getTopBannerList() {
        return topBannerList;
    }

    public void setTopBannerList(ArrayList<BannerItem> topBannerList) {
        this.topBannerList = topBannerList;
    }

    public ArrayList<BannerItem> getExtensionBannerList() {
        return extensionBannerList;
    }

    public void setExtensionBannerList(ArrayList<BannerItem> extensionBannerList) {
        this.extensionBannerList = extensionBannerList;
    }

    public AudioPagination getAudioPagination() {
        return audioPagination;
    }

    public void setFunctionBtnList(ArrayList<BannerItem> functionBtnList) {
        this.functionBtnList = functionBtnList;
    }

    public VideoPagination getVideoPagination() {
        return videoPagination;
    }

    public void setApplicationList(ArrayList<IApplication> applicationList) {
        this.applicationList = applicationList;
    }

    public ArticlePagination getArticlePagination() {
        return articlePagination;
    }

    public MerchandisePagination getMerchandisePagination() {
        return merchandisePagination;
    }

    public ArrayList<BannerItem> getFunctionBtnList() {
        return functionBtnList;
    }

    /**
     * applicationList holds IApplication entries, while the function button and banner lists hold
     * BannerItem.
     */
    public ArrayList<IApplication> getApplicationList() {
        return applicationList;
    }

    /**
     * The book section uses the general ListPagination type. Each of the other five sections has a
     * pagination type of its own.
     */
    public ListPagination getBookSetPagination() {
        return bookSetPagination;
    }

    /**
     * The read-party section is typed AudioTrackPagination, separate from audioPagination's
     * AudioPagination, so the two audio sections are not interchangeable.
     */
    public AudioTrackPagination getReadPartyPagination() {
        return readPartyPagination;
    }

    public void setAudioPagination(AudioPagination audioPagination) {
        this.audioPagination = audioPagination;
    }

    public void setBookSetPagination(ListPagination bookSetPagination) {
        this.bookSetPagination = bookSetPagination;
    }

    public void setReadPartyPagination(AudioTrackPagination readPartyPagination) {
        this.readPartyPagination = readPartyPagination;
    }

    public void setVideoPagination(VideoPagination videoPagination) {
        this.videoPagination = videoPagination;
    }

    public void setArticlePagination(ArticlePagination articlePagination) {
        this.articlePagination = articlePagination;
    }

    public void setMerchandisePagination(MerchandisePagination merchandisePagination) {
        this.merchandisePagination = merchandisePagination;
    }

    @Override
    public String toString() {
        // Nested values are joined through their own toString, so a section that was never set
        // prints as null, and large lists make the result long.
        return "TodayInfo{" +
                "functionBtnList=" + functionBtnList +
                ", topBannerList=" + topBannerList +
                ", extensionBannerList=" + extensionBannerList +
                ", applicationList=" + applicationList +
                ", audioPagination=" + audioPagination +
                ", bookSetPagination=" + bookSetPagination +
                ", readPartyPagination=" + readPartyPagination +
                ", videoPagination=" + videoPagination +
                ", articlePagination=" + articlePagination +
                ", merchandisePagination=" + merchandisePagination +
                '}';
    }
}
