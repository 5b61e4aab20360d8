/*
 * Binds AudioItem items of one category to the shared check list rows, with title, category name
 * and primary image. Every row tap (picture, delete, move) reaches the OnMediaActionListener given
 * to setListener through the base class's routing.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.ui.media.OnMediaActionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Audio items of one category, with check boxes in edit mode.
 */
public class MediaListAdapter extends CheckableListAdapter<AudioItem> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> selectMap = checked;

    public MediaListAdapter(Context context, ArrayList<AudioItem> items) {
        super(context, items);
    }

    @Override
    protected String titleOf(AudioItem item) {
        return item.getTitle();
    }

    @Override
    protected String categoryOf(AudioItem item) {
        return item.getCategoryName();
    }

    @Override
    protected String imageOf(AudioItem item) {
        return item.getPrimaryImage();
    }

    /**
     * The base class's live map, not a copy. A key is present only for a checked position.
     */
    public HashMap<Integer, Boolean> getSelectMap() {
        return checked;
    }

    public boolean isEditable() {
        return inEditMode();
    }

    /**
     * Turning editing off empties the map, so take the checked positions before that.
     */
    public void setEditable(boolean editMode) {
        changeEditMode(editMode);
    }

    public void setListener(OnMediaActionListener listener) {
        this.actionListener = listener;
    }
}
