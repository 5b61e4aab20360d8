package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.ArticleInfo;
import com.syrilio.android.client.ui.media.OnMediaActionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Articles of one category in the article library, with check boxes in edit mode.
 */
public class ArticleListAdapter2 extends CheckableListAdapter<ArticleInfo> {

    /** The checked rows by position (the same map the adapter keeps). */
    public final HashMap<Integer, Boolean> selectedMap = checked;

    public ArticleListAdapter2(Context context, ArrayList<ArticleInfo> items) {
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

    public HashMap<Integer, Boolean> getSelectedMap() {
        return checked;
    }

    public boolean isEditMode() {
        return inEditMode();
    }

    public void setEditMode(boolean editMode) {
        changeEditMode(editMode);
    }

    public void setMediaItemListener(OnMediaActionListener listener) {
        this.actionListener = listener;
    }
}
