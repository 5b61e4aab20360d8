/*
 * Holds a ballot: its name, type, topic, end time, picture, detail text, vote options and three
 * flags. Most fields have a getter and a setter, but url has only a getter, and getFromJSONObject
 * is the only code in this class that sets it. That factory reads one JSON row through the text
 * and number helpers, which turn a missing key into an empty string or zero rather than null.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.simple.JSONObject;

/**
 * A ballot as its edit screen fills it.
 */
public class BallotInfo implements Serializable {
    private String id;
    private String name;
    private String type;
    private String topicId;
    private String topicName;
    /**
     * This is filled by number(), so it is zero when the row lacks the key or holds something that
     * is not a whole number.
     */
    private long endTime;
    private String imgUrl;
    private String detail;
    /**
     * The vote options as strings. getFromJSONObject never fills this, so it stays null on a
     * ballot built from a list row.
     */
    private ArrayList<String> votes;
    private boolean relMerchandise;
    private boolean forShare;
    private boolean forShow;
    private String url;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ArrayList<String> getVotes() {
        return votes;
    }

    public void setVotes(ArrayList<String> votes) {
        this.votes = votes;
    }

    public boolean isRelMerchandise() {
        return relMerchandise;
    }

    public void setRelMerchandise(boolean relMerchandise) {
        this.relMerchandise = relMerchandise;
    }

    public boolean isForShare() {
        return forShare;
    }

    public void setForShare(boolean forShare) {
        this.forShare = forShare;
    }

    public boolean isForShow() {
        return forShow;
    }

    public void setForShow(boolean forShow) {
        this.forShow = forShow;
    }

    public String getUrl() {
        return url;
    }

    /**
     * One row of the ballot list, read by the names of the fields. A row without an id is no
     * ballot and gives null.
     */
    public static BallotInfo getFromJSONObject(JSONObject object) {
        // object.get returns null both for an absent key and for an explicit JSON null, so either
        // case rejects the row.
        if (object == null || object.get("id") == null) {
            return null;
        }
        BallotInfo ballot = new BallotInfo();
        // Each text field comes back non-null, with an empty string when the key is absent. detail
        // and votes are not read here and stay null, and the three flags stay false.
        ballot.id = text(object, "id");
        ballot.name = text(object, "name");
        ballot.url = text(object, "url");
        ballot.imgUrl = text(object, "imgUrl");
        ballot.type = text(object, "type");
        ballot.topicId = text(object, "topicId");
        ballot.topicName = text(object, "topicName");
        ballot.endTime = number(object, "endTime");
        return ballot;
    }

    private static String text(JSONObject object, String key) {
        Object value = object.get(key);
        // String.valueOf gives the text of any other value, so a numeric id 12 becomes "12".
        return value == null ? "" : String.valueOf(value);
    }

    private static long number(JSONObject object, String key) {
        Object value = object.get(key);
        // A Number takes this branch, and longValue drops any fraction, so a Double 3.9 gives 3.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Text such as "1500" parses to 1500. A missing key makes the value null, whose text
            // "null" fails to parse and falls to zero, as "1.5" also does.
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
