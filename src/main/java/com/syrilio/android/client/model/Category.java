package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A category or tag with its use count; the reprint screen fills it from the server's JSON by name.
 */
public class Category implements Serializable {
    private int typeId;
    private String name;
    private int categoryId;
    private int useCount;
    private String id;
    private String iD;

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getID() {
        return iD;
    }

    public void setID(String iD) {
        this.iD = iD;
    }
}
