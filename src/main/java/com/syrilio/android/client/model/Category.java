package com.syrilio.android.client.model;

import java.io.Serializable;
import org.json.simple.JSONObject;

/**
 * A category or tag with its use count; the reprint screen fills it from the server's JSON by name.
 */
public class Category implements Serializable {
    private String name;
    private int categoryId;
    private int useCount;
    private String id;

    public void setTypeId(int typeId) {
        this.categoryId = typeId;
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
        return id;
    }

    public void setID(String iD) {
        this.id = iD;
    }

    /**
     * One category of the activity and ballot types. An entry without an id gives null.
     */
    public static Category getFromJSONObject(JSONObject object) {
        if (object == null || object.get("id") == null) {
            return null;
        }
        Category category = new Category();
        Object name = object.get("name");
        category.id = String.valueOf(object.get("id"));
        category.name = name == null ? "" : String.valueOf(name);
        return category;
    }
}
