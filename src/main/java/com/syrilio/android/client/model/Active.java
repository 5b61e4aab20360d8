/*
 * Carries one activity's fields for its edit screen through plain getters and setters, and builds
 * a partly filled instance from one json-simple JSONObject row. getFromJSONObject rejects a row
 * without an id, then reads ten fields through two helpers: text turns each value into a string,
 * with a missing key as the empty string, and number turns it into a long, with anything
 * unreadable as 0. Fields the parser does not read keep Java defaults, so a parsed instance has a
 * null category, fee and people count 0, and false flags.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import org.json.simple.JSONObject;

/**
 * An activity as its edit screen shows it: type, place, dates, fee and who runs it.
 */
public class Active implements Serializable {
    private String categoryId;
    private String fitAge;
    private boolean forShow;
    private boolean forShare;
    private boolean relMerchandise;
    private String categoryName;
    private String id;
    private String name;
    private String topicId;
    private String topicName;
    private String imgUrl;
    private String province;
    private String city;
    private String county;
    private String areaText;
    private String address;
    /**
     * startTime and endTime come from JSON through number(), so a bad or missing value gives 0;
     * applyEndTime is not parsed and stays 0 on a parsed instance.
     */
    private long startTime;
    private long endTime;
    private long applyEndTime;
    /**
     * Not read from JSON, so a parsed instance has fee 0 and peopleNum 0 until set.
     */
    private float fee;
    private int peopleNum;
    private String organizers;
    private String organizersPhone;
    private String publisher;
    private String activityDetail;
    private String type;
    private String url;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getFitAge() {
        return fitAge;
    }

    public void setFitAge(String fitAge) {
        this.fitAge = fitAge;
    }

    public boolean isForShow() {
        return forShow;
    }

    public void setForShow(boolean forShow) {
        this.forShow = forShow;
    }

    public boolean isForShare() {
        return forShare;
    }

    public void setForShare(boolean forShare) {
        this.forShare = forShare;
    }

    public boolean isRelMerchandise() {
        return relMerchandise;
    }

    public void setRelMerchandise(boolean relMerchandise) {
        this.relMerchandise = relMerchandise;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAreaText() {
        return areaText;
    }

    public void setAreaText(String areaText) {
        this.areaText = areaText;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getApplyEndTime() {
        return applyEndTime;
    }

    public void setApplyEndTime(long applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public float getFee() {
        return fee;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getOrganizers() {
        return organizers;
    }

    public void setOrganizers(String organizers) {
        this.organizers = organizers;
    }

    public String getOrganizersPhone() {
        return organizersPhone;
    }

    public void setOrganizersPhone(String organizersPhone) {
        this.organizersPhone = organizersPhone;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getActivityDetail() {
        return activityDetail;
    }

    public void setActivityDetail(String activityDetail) {
        this.activityDetail = activityDetail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * One row of the activity list, read by the names of the fields. A row without an id is no
     * activity and gives null.
     */
    public static Active getFromJSONObject(JSONObject object) {
        // object.get returns null both for a missing key and for a JSON null, so either gives a
        // null result; an empty-string id still passes.
        if (object == null || object.get("id") == null) {
            return null;
        }
        Active active = new Active();
        // Values read through text are never null afterwards: a missing name, for example, becomes
        // the empty string.
        active.id = text(object, "id");
        active.name = text(object, "name");
        active.url = text(object, "url");
        active.imgUrl = text(object, "imgUrl");
        active.type = text(object, "type");
        active.topicId = text(object, "topicId");
        active.topicName = text(object, "topicName");
        active.address = text(object, "address");
        // A JSON integer such as 1500 arrives as a Number and is kept; a quoted "1500" is parsed
        // to the same 1500.
        active.startTime = number(object, "startTime");
        active.endTime = number(object, "endTime");
        return active;
    }

    private static String text(JSONObject object, String key) {
        Object value = object.get(key);
        // String.valueOf also turns non-string values into text, so a numeric type 3 becomes "3".
        return value == null ? "" : String.valueOf(value);
    }

    private static long number(JSONObject object, String key) {
        Object value = object.get(key);
        if (value instanceof Number) {
            // longValue drops any fraction, so 12.9 gives 12.
            return ((Number) value).longValue();
        }
        // Anything else is parsed as text: "12.5" or "abc" throw and give 0, and a missing key
        // gives String.valueOf(null), which is "null", so it also gives 0.
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
