/*
 * Binds ArticleDetail items of one category to the shared check list rows, using title, category
 * name and primary image. Picture, delete and move taps go to the OnMediaActionListener set
 * through setListener, with the base class's routing left as it is.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.ArticleDetail;
import com.syrilio.android.client.ui.media.OnMediaActionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Images of one category, with check boxes in edit mode.
 */
public class MediaListAdapter2 extends CheckableListAdapter<ArticleDetail> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> checkedMap = checked;

    public MediaListAdapter2(Context context, ArrayList<ArticleDetail> items) {
        super(context, items);
    }

    @Override
    protected String titleOf(ArticleDetail item) {
        return item.getTitle();
    }

    @Override
    protected String categoryOf(ArticleDetail item) {
        return item.getCategoryName();
    }

    @Override
    protected String imageOf(ArticleDetail item) {
        return item.getPrimaryImage();
    }

    /**
     * Returns the live map rather than a copy. Keys are the positions currently checked.
     */
    public HashMap<Integer, Boolean> getCheckedMap() {
        return checked;
    }

    public boolean isEditMode() {
        return inEditMode();
    }

    /**
     * Leaving edit mode empties this map, so read the checked positions first.
     */
    public void setEditMode(boolean editMode) {
        changeEditMode(editMode);
    }

    public void setListener(OnMediaActionListener listener) {
        this.actionListener = listener;
    }
}
