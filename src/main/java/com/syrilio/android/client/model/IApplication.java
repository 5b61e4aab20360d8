/*
 * Describes one entry in an application list: id, title, content, web address, icon address, a
 * package name and a flag for native app versus web app. Values are stored as given, so url and
 * packageName can both be set or both be null, whatever the flag holds.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

public class IApplication implements Serializable {
    private String id;//该应用的id
    private String title;//名字
    private String content;//内容
    private String url;//网页地址
    private String imageUrl;//图标地址
    private String packageName;//跳转原生app时为app包名
    /**
     * Defaults to false until setApplication runs, and isApplication is its getter. toString
     * prints it quoted under isApplication, e.g. isApplication='true'.
     */
    private boolean application;//是原生app或者网络应用

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setApplication(boolean application) {
        this.application = application;
    }


    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isApplication() {
        return application;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "IApplication{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", isApplication='" + application + '\'' +
                '}';
    }
}
