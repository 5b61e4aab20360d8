/*
 * Binds ArticleDetail items from the image library to the shared check list rows, using title,
 * category name and primary image. Delete and move taps are rerouted to ImageDeleteListener and
 * ImageSortListener instead of the base OnMediaActionListener. Picture taps keep the base routing.
 * Checked positions and edit mode are held by the base class; this class only exposes them.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.ArticleDetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Images of the image library; delete and sort (move to a category) go to their own listeners.
 */
public class ImageListAdapter extends CheckableListAdapter<ArticleDetail> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> selectedMap = checked;
    private ImageDeleteListener deleteListener;
    private ImageSortListener sortListener;

    public ImageListAdapter(Context context, ArrayList<ArticleDetail> items) {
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
     * Hands out the base class's own map, not a copy. A present key marks that position as
     * checked.
     */
    public HashMap<Integer, Boolean> getSelectedMap() {
        return checked;
    }

    public boolean isEditMode() {
        return inEditMode();
    }

    /**
     * Read the checked positions first if they are needed, because turning edit mode off empties
     * the map.
     */
    public void setEditMode(boolean editMode) {
        changeEditMode(editMode);
    }

    /**
     * Replaces the base routing without calling it. An unset delete listener means the tap is
     * ignored.
     */
    @Override
    protected void onDeleteClicked(int position) {
        if (deleteListener != null) {
            deleteListener.onImageDeleteClicked(position);
        }
    }

    /**
     * The position is the one from the row's last bind. With no sort listener set, nothing
     * happens.
     */
    @Override
    protected void onMoveClicked(int position) {
        if (sortListener != null) {
            sortListener.onImageSortClicked(position);
        }
    }

    public void setDeleteListener(ImageDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setSortListener(ImageSortListener listener) {
        this.sortListener = listener;
    }

    public interface ImageDeleteListener {
        void onImageDeleteClicked(int position);
    }

    public interface ImageSortListener {
        void onImageSortClicked(int position);
    }
}
