/*
 * Holds one category with its grid tiles as a serializable value, pairing an int category id,
 * name, logo and type number with the list of tiles.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of the material library with its tiles.
 */
public class CategoryList implements Serializable {
    private int wemediaType;
    private ArrayList<CategoryGrid> gridList;
    private int categoryId;
    private String name;
    private String logo;

    public int getWemediaType() {
        return wemediaType;
    }

    public void setWemediaType(int wemediaType) {
        this.wemediaType = wemediaType;
    }

    public void setGridList(ArrayList<CategoryGrid> gridList) {
        this.gridList = gridList;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The tile list is held by reference, so this returns the list passed to setGridList, or null
     * if none was set.
     */
    public ArrayList<CategoryGrid> getList() {
        return gridList;
    }

    /**
     * The int category id is read back as decimal text, so 5 gives "5".
     */
    public String getId() {
        return String.valueOf(categoryId);
    }
}
