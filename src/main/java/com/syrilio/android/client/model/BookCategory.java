/*
 * Holds one node of a category tree as a serializable value: its id, name, logo URL, level, parent
 * id and a list of child categories of the same type. Some accessors are second names for the same
 * field, so getId and getCategoryId, and setId and setCategoryId, read and write one value.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A book category with its sub-categories.
 */
public class BookCategory implements Serializable {
    private int categoryId;
    private String name;
    private String logo;
    private int level;
    /**
     * The child list is held by reference, so getChildren returns the list passed to
     * setSubCategories, or null if none was set.
     */
    private ArrayList<BookCategory> subCategories;
    private int type;
    private int parentId;

    public int getCategoryId() {
        return categoryId;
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

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The look-up's adapter reads the level as its view type: a level-1 category is a row, a
     * level-2 one a cell.
     */
    public void setLevel(int level) {
        this.level = level;
        // The type follows the level only until setType is called, so whichever of the two setters
        // runs last decides the type.
        this.type = level;
    }

    public void setSubCategories(ArrayList<BookCategory> subCategories) {
        this.subCategories = subCategories;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return categoryId;
    }

    public void setId(int id) {
        this.categoryId = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public ArrayList<BookCategory> getChildren() {
        return subCategories;
    }

    public String getImageUrl() {
        return logo;
    }
}
