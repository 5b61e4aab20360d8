package com.syrilio.android.client.view.swipelist;

/**
 * The menu creator under its one-letter name: a(menu) fills the menu.
 */
public abstract class b_2 extends MenuCreator {

    public abstract void a(SwipeMenu menu);

    @Override
    public void create(SwipeMenu menu) {
        a(menu);
    }
}
