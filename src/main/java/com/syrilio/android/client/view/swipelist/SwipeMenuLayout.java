/*
 * Builds one TextView per menu item, in item order, in a horizontal LinearLayout placed beside the
 * row's content. The offset is the only moving state: setOffset clamps it and requests layout, and
 * onLayout shifts the content left by the offset while the menu follows in from the right edge.
 * SwipeMenuListView drives the offset from touch moves and from open and close. A click on a
 * button goes to the listener with this layout, its menu and the button's index.
 */
package com.syrilio.android.client.view.swipelist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's row view, with the row's menu buttons lying to its
 * right. The row is opened by shifting both to the left by up to the menu's width.
 */
public class SwipeMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    private final View contentView;
    private final LinearLayout menuView;
    private final SwipeMenu menu;
    /**
     * The list position, set by the adapter on each getView, because a reused row moves between
     * positions.
     */
    private int position;
    private int offset;

    public SwipeMenuLayout(Context context, View contentView, SwipeMenu menu,
                           final OnMenuItemClickListener listener) {
        super(context);
        this.contentView = contentView;
        this.menu = menu;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            // A copy of i that the click listener can capture; it is both the button's index in
            // menuView and the item's index in the menu.
            final int index = i;
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView button = new TextView(context);
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackgroundColor(item.getBackgroundColor());
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(SwipeMenuLayout.this, SwipeMenuLayout.this.menu, index);
                    }
                }
            });
            // Each button takes its item's width; its height fills the menu view, which onMeasure
            // sizes to the content's height.
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        // onMeasure reads lp.height, so a content view without params gets a WRAP_CONTENT height,
        // which is then measured freely.
        if (contentView.getLayoutParams() == null) {
            contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(contentView);
        addView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    public View getMenuView() {
        return menuView;
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getMenuWidth() {
        // Summed on every call, so two items of 160 px give 320, and a menu with no items gives 0.
        int width = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    /** How far the row is shifted to the left, 0 (closed) to the menu's width (open). */
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        // Clamped to the range 0 to the menu's width: with a menu of 320, a request of 500 stores
        // 320 and a request of -40 stores 0.
        this.offset = Math.max(0, Math.min(offset, getMenuWidth()));
        requestLayout();
        invalidate();
    }

    public boolean isOpen() {
        // A menu whose width is 0 never counts as open.
        return offset > 0 && offset == getMenuWidth();
    }

    public void open() {
        setOffset(getMenuWidth());
    }

    public void close() {
        setOffset(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = contentView.getLayoutParams();
        // A fixed height in the content's params is imposed exactly; otherwise the content picks
        // its own height.
        int childHeightSpec = lp != null && lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        int height = contentView.getMeasuredHeight();
        // The menu is measured to exactly its summed width and the content's height, so the
        // buttons match the row's height.
        menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With a width of 1080, a menu of 320 and an offset of 320, the content spans -320 to 760
        // and the menu 760 to 1080; at offset 0 the menu sits at 1080 to 1400, off the right edge.
        contentView.layout(-offset, 0, width - offset, height);
        menuView.layout(width - offset, 0, width - offset + getMenuWidth(), height);
    }
}
