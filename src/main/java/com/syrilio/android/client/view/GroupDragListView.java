package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syrilio.android.client.R;

/**
 * The drag list of the agent groups: rows are dragged by their category_drag_image handle.
 */
public class GroupDragListView extends DragListView {

    public GroupDragListView(Context context) {
        this(context, null);
    }

    public GroupDragListView(Context context, AttributeSet attrs) {
        super(context, attrs, R.id.category_drag_image);
    }
}
