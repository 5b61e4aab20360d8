/*
 * Binds AudioItem items to the shared check list rows, using title, category name and primary
 * image. Picture, delete and move taps all go to the OnMediaActionListener given to
 * setMediaItemListener, through the base class's routing unchanged.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.ui.media.OnMediaActionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Audio items of the audio and video library.
 */
public class AudioAdapter extends CheckableListAdapter<AudioItem> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> selectedMap = checked;

    public AudioAdapter(Context context, ArrayList<AudioItem> items) {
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
     * Live map, not a copy. A present key means that position is checked.
     */
    public HashMap<Integer, Boolean> getSelectedMap() {
        return checked;
    }

    public boolean isEditable() {
        return inEditMode();
    }

    public void setEditable(boolean editMode) {
        changeEditMode(editMode);
    }

    /**
     * True only when the list has items and the map holds as many entries as there are items. For
     * example, 3 items with positions 0, 1 and 2 checked gives true, while an empty list gives
     * false.
     */
    public boolean isAllSelected() {
        return allChecked();
    }

    public void setMediaItemListener(OnMediaActionListener listener) {
        this.actionListener = listener;
    }
}
