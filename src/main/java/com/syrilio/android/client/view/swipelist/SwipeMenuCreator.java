package com.syrilio.android.client.view.swipelist;

/**
 * Fills the swipe menu of a row: the list calls create once for each row view it makes.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
