package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.ui.media.OnMediaActionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Video items of the library and of a video search; a tap on the picture picks the item.
 */
public class SearchResultAdapter extends CheckableListAdapter<VideoItem> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> selectedMap = checked;

    public SearchResultAdapter(Context context, ArrayList<VideoItem> items) {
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

    public HashMap<Integer, Boolean> getSelectedMap() {
        return checked;
    }

    public boolean isEditable() {
        return inEditMode();
    }

    public void setEditable(boolean editMode) {
        changeEditMode(editMode);
    }

    public boolean isAllSelected() {
        return allChecked();
    }

    public void setMediaItemListener(OnMediaActionListener listener) {
        this.actionListener = listener;
    }
}
