/*
 * Holds one tile of a category grid as a serializable value: an int id, a type number, a sort key,
 * a name and an image URL.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * One tile of a category grid of the material library.
 */
public class CategoryGrid implements Serializable {
    private int id;
    private int wemediaType;
    private int sort;
    private String name;
    private String imgUrl;

    public void setId(int id) {
        this.id = id;
    }

    public int getWemediaType() {
        return wemediaType;
    }

    public void setWemediaType(int wemediaType) {
        this.wemediaType = wemediaType;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * The id has only a setter and is read back as decimal text, so id 17 gives "17".
     */
    public String getGridId() {
        return String.valueOf(id);
    }
}
