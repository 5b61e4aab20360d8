/*
 * Models one merchandise entry with shop, pricing, commission, agent, group-buy and contact data,
 * and exposes it to list code through the MediaItem interface. Most members are plain accessors
 * that store and return values as given. The MediaItem overrides at the end derive display values:
 * the id from shopGoodId, the title from bookName or else name, the image from the first array
 * entry, subtitle and caption from price and costPrice as text, and the media type from mGoodType.
 */
package com.syrilio.android.client.model;

import com.syrilio.android.client.utils.StringUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Default serialization writes every field, including the Discount, the GroupOn and each MediaItem
 * in mMediaList. Each of those objects must itself be serializable, or writeObject throws
 * NotSerializableException.
 */
public class Good implements MediaItem, Serializable {
    /**
     * Separate from shopGoodId; getMediaId reports shopGoodId, not this field.
     */
    private String id;
    private String shopId;
    private String shopName;
    /**
     * Backs getMediaId, so two goods with the same shopGoodId report the same media id, and an
     * unset value yields null.
     */
    private String shopGoodId;
    private String url;
    private String desc;
    private String name;
    private String category;
    private String categoryId;
    private String onlineTime;
    private String offlineTime;
    private String agentTime;
    private String markCode;//微信分享编码(处方推荐)
    private String recruitLink;//代理招募链接
    private String bookName;//书名
    private String bookContent;//书简介/内容
    /**
     * getImage returns the stored array itself, so writing into an element changes the bean;
     * getMediaImage reads only index 0.
     */
    private String[] image;
    private long sales;
    private long store;
    /**
     * Prices are floats, so decimal amounts are approximate; for example 0.1f prints as 0.1 but is
     * not exactly one tenth.
     */
    private float costPrice;
    /**
     * Has a getter but no setter; an unset value reads 0.
     */
    private int basePriceFlag;
    private float price;
    private float groupPrice;//拼团价
    private float freight;
    private float commPrice;
    /**
     * Commission amounts are strings, unlike the float prices, so they are kept as text and never
     * parsed in this class.
     */
    private String commission;//自己赚取
    private String levelOneCommission;//一级代理返利
    private String levelTwoCommission;//二级代理返利
    private boolean saleOff;
    private boolean isOnline;
    /**
     * Backs both isAgent and isMediaAgent, so a change made through setAgent also changes what the
     * MediaItem view reports.
     */
    private boolean isAgent;
    private boolean isPinkage;
    private boolean isDiscount;
    private boolean isCheck;
    private boolean isGroupBuy;//当前是否是拼团
    /**
     * Independent of the isDiscount flag; setting one does not update the other.
     */
    private Discount mDiscount;
    private int agentNum;//代理人数
    private String rongUserId;//发布商品的用户在融云中的id
    private String mobile;//商品管理员手机
    private String weChat;//商品代理人微信号
    private String qq;
    private int isFavorite;//当前滑动删除的商品是否被收藏
    /**
     * Only the value 2 selects SERVICE in getMediaType; 1, the unset default 0 and any other value
     * all map to GOOD.
     */
    private int mGoodType;//商品类型  1:普通图书  2:服务

    /**
     * Typed as MediaItem, so it can hold other Good objects or any other MediaItem implementation;
     * the getter returns the live list.
     */
    private ArrayList<MediaItem> mMediaList;

    //拼团商品
    private GroupOn groupOn;
    private int favouriteTotal;

    private String recommendLink;//分享处方的Url
    private float originPrice;//团购商品原价

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Returns the value stored by setUrl.
     */
    public String getUrl2() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAgent() {
        return isAgent;
    }

    /**
     * The parameter shadows the field, so the this prefix is needed for the assignment to reach
     * the field.
     */
    public void setAgent(boolean isAgent) {
        this.isAgent = isAgent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopGoodId() {
        return this.shopGoodId;
    }

    public void setShopGoodId(String shopGoodId) {
        this.shopGoodId = shopGoodId;
    }

    public String[] getImage() {
        return this.image;
    }

    public void setImage(String[] image) {
        this.image = image;
    }

    public float getCostPrice() {
        return this.costPrice;
    }

    public void setCostPrice(float costPrice) {
        this.costPrice = costPrice;
    }

    public int getBasePriceFlag() {
        return basePriceFlag;
    }

    public float getPrice() {
        return this.price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getFreight() {
        return this.freight;
    }

    public void setFreight(float freight) {
        this.freight = freight;
    }

    public String getCommission() {
        return this.commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getLevelOneCommission() {
        return levelOneCommission;
    }

    public void setLevelOneCommission(String levelOneCommission) {
        this.levelOneCommission = levelOneCommission;
    }

    public String getLevelTwoCommission() {
        return levelTwoCommission;
    }

    public void setLevelTwoCommission(String levelTwoCommission) {
        this.levelTwoCommission = levelTwoCommission;
    }

    public void setCommPrice(float commPrice) {
        this.commPrice = commPrice;
    }

    public float getCommPrice() {
        return this.commPrice;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public long getSales() {
        return this.sales;
    }

    public void setSales(long sales) {
        this.sales = sales;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public long getStore() {
        return store;
    }

    public void setStore(long store) {
        this.store = store;
    }

    public String getOnlineTime() {
        return this.onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getOfflineTime() {
        return this.offlineTime;
    }

    public void setOfflineTime(String offlineTime) {
        this.offlineTime = offlineTime;
    }

    public String getAgentTime() {
        return this.agentTime;
    }

    public void setAgentTime(String agentTime) {
        this.agentTime = agentTime;
    }

    public void setGroupPrice(float groupPrice) {
        this.groupPrice = groupPrice;
    }

    public boolean isGroupBuy() {
        return isGroupBuy;
    }

    public void setGroupBuy(boolean isGroupBuy) {
        this.isGroupBuy = isGroupBuy;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isPinkage() {
        return isPinkage;
    }

    public void setPinkage(boolean isPinkage) {
        this.isPinkage = isPinkage;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public String getMarkCode() {
        return markCode;
    }

    public void setMarkCode(String markCode) {
        this.markCode = markCode;
    }

    public String getRecruitLink() {
        return recruitLink;
    }

    public void setRecruitLink(String recruitLink) {
        this.recruitLink = recruitLink;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public void setDiscount(boolean isDiscount) {
        this.isDiscount = isDiscount;
    }


    public Discount getMDiscount() {
        return mDiscount;
    }

    public void setMDiscount(Discount mDiscount) {
        this.mDiscount = mDiscount;
    }

    public String getBookContent() {
        return bookContent;
    }

    public void setBookContent(String bookContent) {
        this.bookContent = bookContent;
    }

    public int getAgentNum() {
        return agentNum;
    }

    public void setAgentNum(int agentNum) {
        this.agentNum = agentNum;
    }

    public String getRongUserId() {
        return rongUserId;
    }

    public void setRongUserId(String rongUserId) {
        this.rongUserId = rongUserId;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getMGoodType() {
        return mGoodType;
    }

    public void setMGoodType(int mGoodType) {
        this.mGoodType = mGoodType;
    }

    public ArrayList<MediaItem> getMMediaList() {
        return mMediaList;
    }

    public void setMMediaList(ArrayList<MediaItem> mMediaList) {
        this.mMediaList = mMediaList;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public GroupOn getGroupOn() {
        return groupOn;
    }

    public void setGroupOn(GroupOn groupOn) {
        this.groupOn = groupOn;
    }

    public int getFavouriteTotal() {
        return favouriteTotal;
    }

    public void setFavouriteTotal(int favouriteTotal) {
        this.favouriteTotal = favouriteTotal;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getRecommendLink() {
        return recommendLink;
    }

    public void setRecommendLink(String recommendLink) {
        this.recommendLink = recommendLink;
    }

    public float getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(float originPrice) {
        this.originPrice = originPrice;
    }

    @Override
    public String toString() {
        // Prints the image array element by element through Arrays.toString, e.g. [a.jpg, b.jpg],
        // and prints nested objects through their own toString.
        return "Good{" +
                "id='" + id + '\'' +
                ", shopId='" + shopId + '\'' +
                ", shopName='" + shopName + '\'' +
                ", shopGoodId='" + shopGoodId + '\'' +
                ", url='" + url + '\'' +
                ", desc='" + desc + '\'' +
                ", name='" + name + '\'' +
                ", category='" + category + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", onlineTime='" + onlineTime + '\'' +
                ", offlineTime='" + offlineTime + '\'' +
                ", agentTime='" + agentTime + '\'' +
                ", markCode='" + markCode + '\'' +
                ", recruitLink='" + recruitLink + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookContent='" + bookContent + '\'' +
                ", image=" + Arrays.toString(image) +
                ", sales=" + sales +
                ", store=" + store +
                ", costPrice=" + costPrice +
                ", price=" + price +
                ", groupPrice=" + groupPrice +
                ", freight=" + freight +
                ", commPrice=" + commPrice +
                ", commission='" + commission + '\'' +
                ", LevelOneCommission='" + levelOneCommission + '\'' +
                ", LevelTwoCommission='" + levelTwoCommission + '\'' +
                ", saleOff=" + saleOff +
                ", isOnline=" + isOnline +
                ", isAgent=" + isAgent +
                ", isPinkage=" + isPinkage +
                ", isDiscount=" + isDiscount +
                ", isCheck=" + isCheck +
                ", isGroupBuy=" + isGroupBuy +
                ", mDiscount=" + mDiscount +
                ", agentNum=" + agentNum +
                ", rongUserId='" + rongUserId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", weChat='" + weChat + '\'' +
                ", qq='" + qq + '\'' +
                ", isFavorite=" + isFavorite +
                ", mGoodType=" + mGoodType +
                ", mMediaList=" + mMediaList +
                ", groupOn=" + groupOn +
                ", favouriteTotal=" + favouriteTotal +
                ", recommendLink='" + recommendLink + '\'' +
                '}';
    }

    @Override
    public String getMediaId() {
        return getShopGoodId();
    }

    @Override
    public String getMediaTitle() {
        // Uses bookName when StringUtils.isEmpty says it has text, and name otherwise. For
        // example, bookName "" with name "Pen" gives "Pen", and bookName "Dune" gives "Dune".
        return !StringUtils.isEmpty(getBookName()) ? getBookName() : getName();
    }

    @Override
    public String getMediaImage() {
        // A null or empty image array yields "" and otherwise the first
        // entry is returned.
        return getImage() != null && getImage().length > 0 ? getImage()[0] : "";
    }

    @Override
    public String getMediaSubtitle() {
        // String.valueOf on a float always shows a decimal part, so a price of 12 gives "12.0" and
        // 12.5f gives "12.5". No currency sign or rounding is added.
        return String.valueOf(getPrice());
    }

    @Override
    public String getMediaCaption() {
        // Same formatting as the subtitle but taken from costPrice; for example 8f gives "8.0".
        return String.valueOf(getCostPrice());
    }

    @Override
    public boolean isMediaAgent() {
        return isAgent();
    }

    @Override
    public MediaType getMediaType() {
        // For example, mGoodType 2 gives SERVICE and 1 gives GOOD.
        return mGoodType == 2 ? MediaType.SERVICE : MediaType.GOOD;
    }
}
