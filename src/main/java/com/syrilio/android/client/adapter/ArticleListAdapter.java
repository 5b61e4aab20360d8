/*
 * Binds ArticleInfo items to the shared check list rows: title, category name and primary image
 * fill the title, category and picture. Delete and move taps are taken away from the base
 * OnMediaActionListener and handed to ArticleDeleteListener and ArticleSortListener. Picture taps
 * keep the base routing. Check state and edit mode live in the base class and are only exposed
 * here.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.ArticleInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Articles of the article library; delete and sort (move to a category) go to their own listeners.
 */
public class ArticleListAdapter extends CheckableListAdapter<ArticleInfo> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> selectedMap = checked;
    private ArticleDeleteListener deleteListener;
    private ArticleSortListener sortListener;

    public ArticleListAdapter(Context context, ArrayList<ArticleInfo> items) {
        super(context, items);
    }

    @Override
    protected String titleOf(ArticleInfo item) {
        return item.getTitle();
    }

    @Override
    protected String categoryOf(ArticleInfo item) {
        return item.getCategoryName();
    }

    @Override
    protected String imageOf(ArticleInfo item) {
        return item.getPrimaryImage();
    }

    /**
     * The live map of checked positions, not a copy. Callers iterating it see every check the user
     * has made since edit mode was last turned on.
     */
    public HashMap<Integer, Boolean> getSelectedMap() {
        return checked;
    }

    public boolean isEditMode() {
        return inEditMode();
    }

    /**
     * Collect the checked positions before calling this with false, because that empties the map.
     */
    public void setEditMode(boolean editMode) {
        changeEditMode(editMode);
    }

    /**
     * The override does not call the base version, so the action listener never hears of deletes.
     * With no delete listener set, the tap is dropped.
     */
    @Override
    protected void onDeleteClicked(int position) {
        if (deleteListener != null) {
            deleteListener.onArticleDeleteClicked(position);
        }
    }

    /**
     * The position is the one the row had at its last bind. Without a sort listener the tap does
     * nothing.
     */
    @Override
    protected void onMoveClicked(int position) {
        if (sortListener != null) {
            sortListener.onArticleSortClicked(position);
        }
    }

    public void setDeleteListener(ArticleDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setSortListener(ArticleSortListener listener) {
        this.sortListener = listener;
    }

    public interface ArticleDeleteListener {
        void onArticleDeleteClicked(int position);
    }

    public interface ArticleSortListener {
        void onArticleSortClicked(int position);
    }
}
