/*
 * Supplies the swipe list with the menu for a search history row: create() receives the row's
 * SwipeMenu and adds one item, with its background and title colors read from the app's resources.
 */
package com.syrilio.android.client.ui.media;

import android.content.Context;

import com.syrilio.android.client.R;
import com.syrilio.android.client.view.swipelist.MenuCreator;
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import com.syrilio.android.client.view.swipelist.SwipeMenuItem;

/** The swipe menu of a search history row: one "删除" (delete) button. */
public class HistoryDeleteMenu extends MenuCreator {

    private final Context context;

    public HistoryDeleteMenu(Context context) {
        this.context = context;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackgroundColor(context.getResources().getColor(R.color.swipe_back));
        // The width 132 and the title size 15 are passed on as given; nothing here converts them
        // for screen density.
        deleteItem.setWidth(132);
        deleteItem.setTitle("删除");
        deleteItem.setTitleSize(15);
        deleteItem.setTitleColor(context.getResources().getColor(R.color.white));
        menu.addMenuItem(deleteItem);
    }
}
