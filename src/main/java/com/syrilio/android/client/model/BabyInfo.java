/*
 * Holds one child record: its id, the userId and shopId it belongs to, a name, an age and a sex.
 * userId and shopId can be set but are never read back here, and the int fields default to zero.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A child of the account: name, age and sex.
 */
public class BabyInfo implements Serializable {
    private int id;
    private int userId;
    private int shopId;
    private String babyName;
    private int age;
    private String sex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * This reads the name that setBabyName stores. The class has no getBabyName.
     */
    public String getName() {
        return babyName;
    }
}
