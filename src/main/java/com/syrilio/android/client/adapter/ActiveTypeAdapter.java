/*
 * Binds Active items to the rows of CheckableListAdapter, using the item's name as the title, its
 * category name as the category and its image URL as the picture. Delete and move taps are caught
 * here and sent to two separate listeners. They never reach the base class's
 * OnMediaActionListener. Picture taps still follow the base routing. The base class keeps the
 * items, the checked map and the edit mode.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.Active;

import java.util.ArrayList;

/**
 * Activities of one category: the delete button asks for a confirmation, the move button for a
 * new category; both through the listeners set.
 */
public class ActiveTypeAdapter extends CheckableListAdapter<Active> {

    private OnDeleteClickListener deleteListener;
    private OnCategoryClickListener categoryListener;

    public ActiveTypeAdapter(Context context, ArrayList<Active> items) {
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

    @Override
    protected void onDeleteClicked(int position) {
        // Overrides the base routing without calling it. Until setOnDeleteClickListener has been
        // called, the tap is simply dropped.
        if (deleteListener != null) {
            deleteListener.showDeleteDialog(position);
        }
    }

    @Override
    protected void onMoveClicked(int position) {
        // The position is the one the row had when it was last drawn.
        if (categoryListener != null) {
            categoryListener.showCategoryDialog(position);
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.categoryListener = listener;
    }

    public interface OnDeleteClickListener {
        void showDeleteDialog(int position);
    }

    public interface OnCategoryClickListener {
        void showCategoryDialog(int position);
    }
}
