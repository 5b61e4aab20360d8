/*
 * Holds the home-screen square section as eight string entries: mall, headlines, magazine, radio,
 * video, activity, myCore and qa. Setters assign without checks, so an entry that was never set
 * reads back as null. toString quotes all eight in declaration order.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 首页广场数据
 */
public class HomeSquare implements Serializable {

    private String mall;// 商城
    private String headlines;// 资讯
    private String magazine;// 杂志
    private String radio;// 电台
    private String video;// 视频
    private String activity;// 活动
    private String myCore;// 我的核心
    private String qa;// 问答


    public String getMall() {
        return mall;
    }

    public void setMall(String mall) {
        this.mall = mall;
    }

    public void setMagazine(String magazine) {
        this.magazine = magazine;
    }

    public String getHeadlines() {
        return headlines;
    }

    public void setRadio(String radio) {
        this.radio = radio;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setMyCore(String myCore) {
        this.myCore = myCore;
    }

    public String getMyCore() {
        return myCore;
    }


    public void setQa(String qa) {
        this.qa = qa;
    }

    public void setHeadlines(String headlines) {
        this.headlines = headlines;
    }

    @Override
    public String toString() {
        // Fields print in declaration order rather than setter order. Each value is quoted, so a
        // null value appears as 'null' inside quotes.
        return "HomeSquare{" +
                "mall='" + mall + '\'' +
                ", headlines='" + headlines + '\'' +
                ", magazine='" + magazine + '\'' +
                ", radio='" + radio + '\'' +
                ", video='" + video + '\'' +
                ", activity='" + activity + '\'' +
                ", myCore='" + myCore + '\'' +
                ", qa='" + qa + '\'' +
                '}';
    }
}
