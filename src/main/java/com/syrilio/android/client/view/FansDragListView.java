package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syrilio.android.client.R;

/**
 * The drag list of the fans groups: rows are dragged by their category_drag_image handle.
 */
public class FansDragListView extends DragListView {

    public FansDragListView(Context context) {
        this(context, null);
    }

    public FansDragListView(Context context, AttributeSet attrs) {
        super(context, attrs, R.id.category_drag_image);
    }
}
