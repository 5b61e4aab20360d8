/*
 * Holds the look of one menu button. SwipeMenuLayout reads the title, size and colours when it
 * builds the row's buttons, and reads the width again each time it sums the menu's width for
 * measuring and layout.
 */
package com.syrilio.android.client.view.swipelist;

import android.content.Context;
import android.graphics.Color;

/**
 * One button of a row's swipe menu: its title, title size (sp) and colour, background colour and
 * width (px).
 */
public class SwipeMenuItem {

    private final Context context;
    private String title;
    /**
     * SwipeMenuLayout applies this size in sp.
     */
    private int titleSize = 15;
    private int titleColor = Color.WHITE;
    private int backgroundColor = Color.GRAY;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
        // Converts 80 dp to pixels: density 2.0 gives 160 px, 3.0 gives 240, and 1.5 gives 120,
        // with the cast dropping any fraction.
        this.width = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** The background colour of the button. */
    public void setBackground(int color) {
        // setBackground and setBackgroundColor write the same field.
        this.backgroundColor = color;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
