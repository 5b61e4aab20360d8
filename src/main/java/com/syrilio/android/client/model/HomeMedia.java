/*
 * Holds the home-screen self-media section as five strings: the media name, share and promotion
 * entries, a QR code value and a manifesto. Each setter stores its argument unchanged, so null or
 * empty values pass through to the getters and to toString.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 首页自媒体数据
 */
public class HomeMedia implements Serializable {

    private String mediaName;// 媒体名称
    private String shareSelfMedia;// 分享自媒体
    private String mediaQrCode;// 媒体二维码
    private String extensionSelfMedia;// 推广自媒体
    private String manifesto;// 代表宣言

    public String getShareSelfMedia() {
        return shareSelfMedia;
    }

    public void setShareSelfMedia(String shareSelfMedia) {
        this.shareSelfMedia = shareSelfMedia;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaQrCode(String mediaQrCode) {
        this.mediaQrCode = mediaQrCode;
    }

    public String getManifesto() {
        return manifesto;
    }

    public void setExtensionSelfMedia(String extensionSelfMedia) {
        this.extensionSelfMedia = extensionSelfMedia;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public void setManifesto(String manifesto) {
        this.manifesto = manifesto;
    }

    /**
     * Each value is wrapped in single quotes, so a null field prints as 'null' and an empty one as
     * ''.
     */
    @Override
    public String toString() {
        return "HomeMedia{" +
                "mediaName='" + mediaName + '\'' +
                ", shareSelfMedia='" + shareSelfMedia + '\'' +
                ", mediaQrCode='" + mediaQrCode + '\'' +
                ", extensionSelfMedia='" + extensionSelfMedia + '\'' +
                ", manifesto='" + manifesto + '\'' +
                '}';
    }
}
