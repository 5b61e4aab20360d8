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
    private String url;
    private String id;
    private String name;
    private String topicName;
    private String topicId;
    private long startTime;
    private long endTime;
    private long applyEndTime;
    private String province;
    private String city;
    private String county;
    private String areaText;
    private String address;
    private String peopleNum;
    private String organizers;
    private String organizersPhone;
    private String fee;
    private String publisher;
    private String imgUrl;
    private String activityDetail;
    private String type;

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

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicId() {
        return topicId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getApplyEndTime() {
        return applyEndTime;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAreaText() {
        return areaText;
    }

    public String getAddress() {
        return address;
    }

    public String getPeopleNum() {
        return peopleNum;
    }

    public String getOrganizers() {
        return organizers;
    }

    public String getOrganizersPhone() {
        return organizersPhone;
    }

    public String getFee() {
        return fee;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getActivityDetail() {
        return activityDetail;
    }

    public String getType() {
        return type;
    }

    /**
     * One row of the activity list, read by the names of the fields. A row without an id is no
     * activity and gives null.
     */
    public static Active getFromJSONObject(JSONObject object) {
        if (object == null || object.get("id") == null) {
            return null;
        }
        Active active = new Active();
        active.id = text(object, "id");
        active.name = text(object, "name");
        active.url = text(object, "url");
        active.imgUrl = text(object, "imgUrl");
        active.type = text(object, "type");
        active.topicId = text(object, "topicId");
        active.topicName = text(object, "topicName");
        active.address = text(object, "address");
        active.startTime = number(object, "startTime");
        active.endTime = number(object, "endTime");
        return active;
    }

    private static String text(JSONObject object, String key) {
        Object value = object.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static long number(JSONObject object, String key) {
        Object value = object.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
