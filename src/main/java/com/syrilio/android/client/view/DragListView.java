package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syrilio.android.client.R;

import java.lang.reflect.Method;

/**
 * A ListView whose rows are reordered by dragging their handle (the view of id handleId in the
 * row, while it is shown). As the finger passes other rows, the dragged item is moved in the
 * adapter with its removeItem(item) and insertItem(item, index) (or addItem(item, index)) and the
 * list is refreshed; lifting the finger, or stopDrag, ends the drag.
 */
public class DragListView extends ListView {

    private final int handleId;
    private int dragPosition = INVALID_POSITION;
    private View draggedView;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, R.id.sort_group);
    }

    protected DragListView(Context context, AttributeSet attrs, int handleId) {
        super(context, attrs);
        this.handleId = handleId;
    }

    public boolean isDragging() {
        return dragPosition != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(handleId);
        if (handle == null) {
            return false;
        }
        // The handle must be shown, and the touch must fall on it: its box is found by adding up
        // the offsets of the views between it and the row.
        int left = row.getLeft();
        int top = row.getTop();
        for (View v = handle; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != VISIBLE) {
                return false;
            }
            left += v.getLeft();
            top += v.getTop();
        }
        if (x < left || x > left + handle.getWidth() || y < top || y > top + handle.getHeight()) {
            return false;
        }
        dragPosition = position;
        draggedView = row;
        draggedView.setAlpha(0.6f);
        return true;
    }

    private void dragTo(int x, int y) {
        int target = pointToPosition(x, y);
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        if (target == INVALID_POSITION || target == dragPosition || target < first || target > last) {
            return;
        }
        moveItem(dragPosition - first, target - first);
        dragPosition = target;
        layoutChildren();
        if (draggedView != null) {
            draggedView.setAlpha(1f);
        }
        draggedView = getChildAt(dragPosition - getFirstVisiblePosition());
        if (draggedView != null) {
            draggedView.setAlpha(0.6f);
        }
    }

    /** Ends a drag in progress, leaving the rows in their new order. */
    public void stopDrag() {
        if (draggedView != null) {
            draggedView.setAlpha(1f);
        }
        draggedView = null;
        dragPosition = INVALID_POSITION;
    }

    /** Moves the adapter's item at from to the index to, and refreshes the list. */
    protected void moveItem(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        Object item = adapter.getItem(from);
        try {
            Method remove = null;
            Method insert = null;
            for (Method m : adapter.getClass().getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (m.getName().equals("removeItem") && types.length == 1 && types[0].isInstance(item)) {
                    remove = m;
                } else if ((m.getName().equals("insertItem") || m.getName().equals("addItem")) && types.length == 2
                        && types[0].isInstance(item) && types[1] == int.class) {
                    insert = m;
                }
            }
            if (remove == null || insert == null) {
                throw new IllegalStateException(adapter.getClass().getName()
                        + " has no removeItem(item) and insertItem(item, index) to reorder its rows");
            }
            remove.invoke(adapter, item);
            insert.invoke(adapter, item, to);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
