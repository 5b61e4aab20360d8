/*
 * Binds BallotInfo items to the shared check list rows. The ballot's name is the title, its topic
 * name takes the category slot and its image URL is the picture. The move button is hidden. Delete
 * taps reach only OnPollDeleteListener, never the base action listener. Check state and mode are
 * the base class's, only exposed here.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.BallotInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ballots (polls) of the activity and ballot library; the delete button asks the listener to confirm.
 */
public class PollAdapter extends CheckableListAdapter<BallotInfo> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> selectedMap = checked;
    private OnPollDeleteListener deleteListener;

    public PollAdapter(Context context, ArrayList<BallotInfo> items) {
        super(context, items);
    }

    @Override
    protected String titleOf(BallotInfo item) {
        return item.getName();
    }

    @Override
    protected String categoryOf(BallotInfo item) {
        // The topic name fills the row's category text.
        return item.getTopicName();
    }

    @Override
    protected String imageOf(BallotInfo item) {
        return item.getImgUrl();
    }

    /**
     * Live map of checked positions, not a copy.
     */
    public HashMap<Integer, Boolean> getSelectedMap() {
        return checked;
    }

    public boolean isCheckMode() {
        return inEditMode();
    }

    /**
     * Switching check mode off empties the map, so read the selection first.
     */
    public void setCheckMode(boolean editMode) {
        changeEditMode(editMode);
    }

    @Override
    protected void onDeleteClicked(int position) {
        if (deleteListener != null) {
            deleteListener.confirmDeletePoll(position);
        }
    }

    /**
     * False makes getView set the move button to GONE, so onMoveClicked is never reached from a
     * row.
     */
    @Override
    protected boolean canMove() {
        return false;
    }

    public void setOnPollDeleteListener(OnPollDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnPollDeleteListener {
        void confirmDeletePoll(int position);
    }
}
