package com.syrilio.android.client.model;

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
}
