/*
 * Holds one sign-up as a serializable bean: the sign-up and activity ids, the applicant's name and
 * phone, and the sign-up time as a long. Only the name, phone and time can be read back.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * One sign-up to an activity.
 */
public class MediaActiveJoin implements Serializable {
    private String applyId;
    private String activityId;
    private String name;
    private String phone;
    private long applyTime;

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    /**
     * Returns applyTime. No getter carries that field's own name.
     */
    public long getTime() {
        return applyTime;
    }
}
