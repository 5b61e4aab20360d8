/*
 * Describes one item with its own title, images, author fields and join count. It can also carry a
 * GamType tag, a single BannerItem and a nested list of further GamBean items, so one bean can act
 * as a group of children. Plain accessors store and return values unchanged; getFirstImage is the
 * only member that derives a value.
 */
package com.syrilio.android.client.model;

import com.syrilio.android.client.utils.StringUtils;
import java.io.Serializable;
import java.util.ArrayList;

public class GamBean implements Serializable {

    private int id;

    private String title;

    private BannerItem banner;

    /**
     * Written whole through setImage but read back only through getFirstImage, which splits it on
     * commas, and through toString.
     */
    private String image;

    private String summary;

    private String userImage;

    private String userName;

    private String bookName;

    private String url;

    private int joinNum;

    private GamType type;

    /**
     * Each nested bean has its own gamList. toString walks them recursively, so the nesting must
     * never loop back to an ancestor, or printing recurses until the stack overflows.
     */
    private ArrayList<GamBean> gamList;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public ArrayList<GamBean> getGamList() {
        return gamList;
    }

    public void setGamList(ArrayList<GamBean> gamList) {
        this.gamList = gamList;
    }

    public GamType getType() {
        return type;
    }

    public void setType(GamType type) {
        this.type = type;
    }

    public BannerItem getBanner() {
        return banner;
    }

    public void setBanner(BannerItem banner) {
        this.banner = banner;
    }

    // image holds a comma-separated list; only the first entry is returned
    public String getFirstImage() {
        // Trace: "cover.jpg,back.jpg" gives "cover.jpg", and "a.jpg" with no comma gives "a.jpg".
        // A leading comma as in ",b.jpg" gives "". When StringUtils.isEmpty reports image as
        // empty, the stored value is returned without splitting.
        return StringUtils.isEmpty(image)?image:image.split(",")[0];
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    @Override
    public String toString() {
        return "GamBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", banner=" + banner +
                ", image='" + image + '\'' +
                ", summary='" + summary + '\'' +
                ", userImage='" + userImage + '\'' +
                ", userName='" + userName + '\'' +
                ", bookName='" + bookName + '\'' +
                ", url='" + url + '\'' +
                ", joinNum=" + joinNum +
                ", type=" + type +
                ", gamList=" + gamList +
                '}';
    }

    /**
     * A bean whose type was never set holds null rather than any of these five constants.
     */
    public enum GamType{
        READ,PLAN21,SUBJECT,ACTIVE,DRIFT
    }
}
