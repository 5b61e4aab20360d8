/*
 * Tracks one gesture at a time in fields shared by onInterceptTouchEvent and onTouchEvent.
 * startTouch records the down point, the row under it and that row's offset, and closes any other
 * open row. Once a move counts as a horizontal swipe, the list claims the gesture, cancels its own
 * scroll handling and drags the row's offset with the finger; the release snaps the row open or
 * closed. MenuAdapter wraps the screen's adapter so that every row is a SwipeMenuLayout whose menu
 * comes from the creator, and routes button clicks back through this view.
 */
package com.syrilio.android.client.view.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows open a menu of buttons when swiped to the left. The creator fills each
 * row's menu; a click on a button reports the row's position and the button's index to the
 * OnMenuItemClickListener and closes the row. A swipe to the right, or a touch on another row,
 * closes an open row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The distance in pixels, taken from the platform's configuration, that a finger must move
     * before a drag counts as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The touched row's offset at the down event, so a drag on an open row continues from the
     * menu's width instead of jumping from 0.
     */
    private int downOffset;
    private boolean swiping;
    /**
     * Null when the down event missed every row.
     */
    private SwipeMenuLayout touchedRow;
    /**
     * The row left open by the last swipe; at most one is tracked, and startTouch closes it when
     * another touch begins elsewhere.
     */
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so getAdapter returns the wrapper; the screen's own adapter is
        // reached through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // The intercept step sees the down event even when a child then consumes it, so the
            // touch state is reset for each gesture.
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedRow != null && isHorizontalSwipe(ev)) {
                    swiping = true;
                    // Returning true takes the rest of the gesture from the child under the finger
                    // and sends it to onTouchEvent; other moves fall through to ListView's own
                    // intercept, so vertical scrolling still works.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // swiping is already true when the intercept step claimed the gesture; this branch
                // catches swipes on touches that no child took.
                if (!swiping && touchedRow != null && isHorizontalSwipe(ev)) {
                    swiping = true;
                    // A copy sent to ListView's own handler as a CANCEL ends its pending press,
                    // click or scroll tracking, so the swipe neither scrolls nor selects.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // A finger that goes down at x 600 on a closed row and is now at 450 gives an
                    // offset of 150; on an open row at 320, moving right from 300 to 400 gives
                    // 220. setOffset clamps the result.
                    touchedRow.setOffset(downOffset + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // With a menu of 320, a release at offset 161 opens the row and one at 160
                    // closes it.
                    if (touchedRow.getOffset() > touchedRow.getMenuWidth() / 2) {
                        touchedRow.open();
                        openRow = touchedRow;
                    } else {
                        touchedRow.close();
                        if (openRow == touchedRow) {
                            openRow = null;
                        }
                    }
                    // Consuming the release keeps ListView from treating the swipe as an item
                    // click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        touchedRow = null;
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position != INVALID_POSITION) {
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position gives the child index: position 12 with 10 first visible is child 2.
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof SwipeMenuLayout) {
                touchedRow = (SwipeMenuLayout) child;
            }
        }
        // A touch on another row or on empty space closes the open row; a touch on the open row
        // itself leaves it open so it can be dragged shut.
        if (openRow != null && openRow != touchedRow) {
            openRow.close();
            openRow = null;
        }
        downOffset = touchedRow == null ? 0 : touchedRow.getOffset();
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // With a slop of 16, a move with dx 30 and dy 10 is a swipe, but dy 20 is not because 30
        // is not more than 40; rows whose menu has no width never swipe.
        return dx > touchSlop && dx > dy * 2 && touchedRow.getMenuWidth() > 0;
    }

    /**
     * Wraps the screen's adapter: each row view goes into a SwipeMenuLayout with the menu that the
     * creator makes for it.
     */
    private class MenuAdapter implements WrapperListAdapter, SwipeMenuLayout.OnMenuItemClickListener {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                SwipeMenuLayout old = (SwipeMenuLayout) convertView;
                // A reused row is closed first, so a recycled view does not show the previous
                // item's open menu.
                old.close();
                View content = adapter.getView(position, old.getContentView(), parent);
                // If the wrapped adapter reuses the old content, the whole row is kept with its
                // existing menu; otherwise a new row and menu are built.
                if (content == old.getContentView()) {
                    layout = old;
                } else {
                    layout = newRow(position, content);
                }
            } else {
                layout = newRow(position, adapter.getView(position, null, parent));
            }
            // Set on every call, because row views move between positions, and a button click
            // reports this value.
            layout.setPosition(position);
            return layout;
        }

        private SwipeMenuLayout newRow(int position, View content) {
            SwipeMenu menu = new SwipeMenu(getContext());
            // The view type is set before create, so a creator can give each type its own menu.
            menu.setViewType(adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            // A view can have only one parent, so content still attached elsewhere, for example to
            // its old row, is detached before SwipeMenuLayout adds it.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            return new SwipeMenuLayout(getContext(), content, menu, this);
        }

        @Override
        public void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
            if (onMenuItemClickListener != null) {
                // The position reported is the row's list position from getPosition.
                onMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
            }
            layout.close();
            // A clicked row is closed, so it no longer counts as the open row.
            if (openRow == layout) {
                openRow = null;
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its change notices reach the
            // ListView.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Because view types are delegated, ListView hands back recycled rows only of the same
            // type, so a reused row's menu was made for that type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
