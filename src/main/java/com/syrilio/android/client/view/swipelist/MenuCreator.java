package com.syrilio.android.client.view.swipelist;

/**
 * A SwipeMenuCreator whose screens fill the menu in create or in createMenu.
 */
public abstract class MenuCreator implements SwipeMenuCreator {

    @Override
    public void create(SwipeMenu menu) {
        createMenu(menu);
    }

    public void createMenu(SwipeMenu menu) {
    }
}
