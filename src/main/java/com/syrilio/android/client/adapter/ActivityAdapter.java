/*
 * Shows Active items as CheckableListAdapter rows, with the name, category name and image URL as
 * title, category and picture. The move button is hidden. Delete taps go only to
 * OnActivityDeleteListener, not to the base action listener. The check accessors are thin wrappers
 * over the base class's checked map and edit mode.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.Active;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activities of the activity and ballot library; the delete button asks the listener to confirm.
 */
public class ActivityAdapter extends CheckableListAdapter<Active> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> selectedMap = checked;
    private OnActivityDeleteListener deleteListener;

    public ActivityAdapter(Context context, ArrayList<Active> items) {
        super(context, items);
    }

    @Override
    protected String titleOf(Active item) {
        return item.getName();
    }

    @Override
    protected String categoryOf(Active item) {
        return item.getCategoryName();
    }

    @Override
    protected String imageOf(Active item) {
        return item.getImgUrl();
    }

    /**
     * Returns the live map, not a copy. A present key is a checked position, so changes made
     * through it only show when the rows are next drawn.
     */
    public HashMap<Integer, Boolean> getSelectedMap() {
        return checked;
    }

    public boolean isCheckMode() {
        return inEditMode();
    }

    /**
     * Read the checked positions before turning check mode off, since switching it off empties the
     * map.
     */
    public void setCheckMode(boolean editMode) {
        changeEditMode(editMode);
    }

    @Override
    protected void onDeleteClicked(int position) {
        if (deleteListener != null) {
            deleteListener.confirmDeleteActivity(position);
        }
    }

    /**
     * Returning false makes getView hide the move button with GONE, so no row can reach
     * onMoveClicked.
     */
    @Override
    protected boolean canMove() {
        return false;
    }

    public void setOnActivityDeleteListener(OnActivityDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnActivityDeleteListener {
        void confirmDeleteActivity(int position);
    }
}
