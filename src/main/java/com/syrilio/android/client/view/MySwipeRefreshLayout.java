/*
 * Filters touches before SwipeRefreshLayout can start a pull. On down it records the start point.
 * On each move it measures the distance so far: a mostly sideways drag past the system slop is
 * left to the children for the rest of the gesture, and a vertical distance under touchSlop is not
 * intercepted yet.
 */
package com.syrilio.android.client.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves sideways drags to its children (banners, pagers) and starts a
 * pull only past its own touch slop.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * This is the vertical distance a pull must pass. It starts at the system's scaled slop and
     * can be changed with setTouchSlop.
     */
    private int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontalDrag;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchSlop(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                // Down still reaches super, so it records its own start of the gesture.
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag is judged sideways, it stays with the children until up or cancel.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // The sideways test uses the system slop, not touchSlop. For example, dx 20, dy 5
                // and a slop of 16 count as sideways.
                if (dx > dy && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    horizontalDrag = true;
                    return false;
                }
                // For example, with touchSlop 40 and dy 30, the pull is not intercepted yet.
                if (dy < touchSlop) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
