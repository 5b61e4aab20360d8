package com.syrilio.android.client.adapter;

import android.content.Context;

import com.syrilio.android.client.model.Category;

import java.util.ArrayList;

/**
 * The single-choice category list of the media screens' dialogs: the goods list's
 * {@link com.syrilio.android.client.adapter.goods.SortSingleAdapter}, whose choice is reported
 * with the chosen category beside its position.
 */
public class SortListAdapter extends com.syrilio.android.client.adapter.goods.SortSingleAdapter {

    private final ArrayList<Category> sorts;

    public SortListAdapter(ArrayList<Category> sorts, Context context, boolean needConfirm) {
        super(sorts, context, needConfirm);
        this.sorts = sorts;
    }

    public void setListener(final SortListAdapterListener listener) {
        setListener(new OnSortSelectListener() {
            @Override
            public void onSelected(int position) {
                listener.onSortItemClick(position, sorts.get(position));
            }
        });
    }

    public interface SortListAdapterListener {
        void onSortItemClick(int position, Category item);
    }
}
