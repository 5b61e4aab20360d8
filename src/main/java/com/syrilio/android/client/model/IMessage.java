/*
 * Models one message between shops: id, title, body, detail link, last update time, sender and
 * receiver ids and names, business type, avatar, unread count and three flags. getTitle and
 * getFromShopName return "" whenever StringUtils.isEmpty reports the stored value empty. Every
 * other getter returns its field unchanged. toString reads the fields directly, so it can show a
 * value that those two getters replace.
 */
package com.syrilio.android.client.model;

import com.syrilio.android.client.utils.StringUtils;

import java.io.Serializable;

/**
 * 消息
 */
public class IMessage implements Serializable {
    private String id ;  //就是消息id
    private String title ;  // "标题",
    private String content ;  //"内容",
    private String detailUrl ;  //"详情url"
    private String lastUpdateTime ; // 最近更新时间
    private String fromShopId ;  // 发送人
    private String fromShopName ; // 发送人名字
    private String toShopId ;  // 接受人
    private String toShopName ; // 接受人名字
    private String type ; //  消息业务类型
    private String headImg ; // 头像
    /**
     * Defaults to 0 and is stored as given; no lower or upper bound is applied by the setter.
     */
    private int noReadNum ;  // 未读消息数量
    /**
     * toString prints read, supplier and system as isRead, isSupplier and isSystem, which differ
     * from the field names.
     */
    private boolean read ;  // 是否已读
    private boolean supplier ; //是否同一区域
    private boolean system ;  // 是否是系统消息

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        // The substitution affects only the returned value. The field keeps what was stored, so
        // toString and later reads through the field see it unchanged.
        return StringUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getFromShopId() {
        return fromShopId;
    }

    public void setFromShopId(String fromShopId) {
        this.fromShopId = fromShopId;
    }

    public String getFromShopName() {
        // Same rule as getTitle, applied to the sender name. getToShopName has no such
        // substitution and returns its field as stored.
        return StringUtils.isEmpty(fromShopName) ? "":fromShopName;
    }

    public void setFromShopName(String fromShopName) {
        this.fromShopName = fromShopName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getNoReadNum() {
        return noReadNum;
    }

    public void setNoReadNum(int noReadNum) {
        this.noReadNum = noReadNum;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSupplier(boolean supplier) {
        this.supplier = supplier;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setToShopId(String toShopId) {
        this.toShopId = toShopId;
    }

    public String getToShopName() {
        return toShopName;
    }

    public void setToShopName(String toShopName) {
        this.toShopName = toShopName;
    }

    @Override
    public String toString() {
        return "IMessage{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", detailUrl='" + detailUrl + '\'' +
                ", lastUpdateTime='" + lastUpdateTime + '\'' +
                ", fromShopId='" + fromShopId + '\'' +
                ", fromShopName='" + fromShopName + '\'' +
                ", toShopId='" + toShopId + '\'' +
                ", toShopName='" + toShopName + '\'' +
                ", type='" + type + '\'' +
                ", headImg='" + headImg + '\'' +
                ", noReadNum=" + noReadNum +
                ", isRead=" + read +
                ", isSupplier=" + supplier +
                ", isSystem=" + system +
                '}';
    }
}
