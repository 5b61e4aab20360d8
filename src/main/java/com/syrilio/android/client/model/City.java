/*
 * Holds one city of a picker as a serializable value; getCode and getName are second names that
 * return the same id and city name as getId and getCityName.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A city of the area picker.
 */
public class City implements Serializable {
    private String id;
    private String cityName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCode() {
        return id;
    }

    public String getName() {
        return cityName;
    }
}
