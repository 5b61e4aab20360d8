package com.syrilio.android.client.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A module of the shop front with its items.
 */
public class FitmentStyle implements Serializable {
    private String title;
    private int moduleId;
    private int typeId;
    private ArrayList<Fitment> fitments;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public ArrayList<Fitment> getFitments() {
        return fitments;
    }

    public void setFitments(ArrayList<Fitment> fitments) {
        this.fitments = fitments;
    }

    /** The module as JSON: its ids, title and items; the editors compare it to see an edit. */
    @Override
    public String toString() {
        return "{\"moduleId\":" + moduleId + ",\"typeId\":" + typeId + ",\"title\":" + JSONObject.quote(title)
                + ",\"fitments\":" + fitments + "}";
    }
}
