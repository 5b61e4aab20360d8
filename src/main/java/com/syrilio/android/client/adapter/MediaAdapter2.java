/*
 * Binds VideoItem items to the shared check list rows, filling title, category and picture from
 * the title, category name and primary image. Picture, delete and move taps all go to the
 * OnMediaActionListener given to setItemListener, using the base class's routing unchanged.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.ui.media.OnMediaActionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Videos of one category, with check boxes in edit mode.
 */
public class MediaAdapter2 extends CheckableListAdapter<VideoItem> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> selectedPositions = checked;

    public MediaAdapter2(Context context, ArrayList<VideoItem> items) {
        super(context, items);
    }

    @Override
    protected String titleOf(VideoItem item) {
        return item.getTitle();
    }

    @Override
    protected String categoryOf(VideoItem item) {
        return item.getCategoryName();
    }

    @Override
    protected String imageOf(VideoItem item) {
        return item.getPrimaryImage();
    }

    /**
     * Live map of checked positions, not a copy. A present key means checked, and edits show when
     * rows are next drawn.
     */
    public HashMap<Integer, Boolean> getSelectedPositions() {
        return checked;
    }

    public boolean isEditMode() {
        return inEditMode();
    }

    /**
     * Switching edit mode off empties the map, so read the selection before doing so.
     */
    public void setEditMode(boolean editMode) {
        changeEditMode(editMode);
    }

    public void setItemListener(OnMediaActionListener listener) {
        this.actionListener = listener;
    }
}
