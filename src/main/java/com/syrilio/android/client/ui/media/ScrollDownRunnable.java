package com.syrilio.android.client.ui.media;

import android.view.View;
import android.widget.ScrollView;

/**
 * Posted after the list of added media changed: once the scroll view has laid out the new list
 * height, it scrolls to its bottom, where the list ends.
 */
public class ScrollDownRunnable implements Runnable {

    private final ScrollView scrollView;

    public ScrollDownRunnable(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
