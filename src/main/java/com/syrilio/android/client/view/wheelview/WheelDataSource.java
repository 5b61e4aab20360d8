package com.syrilio.android.client.view.wheelview;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size, which sets the height of the wheels' rows.
 */
public class WheelDataSource {

    private final DisplayMetrics metrics;

    public WheelDataSource(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getHeight() {
        return metrics.heightPixels;
    }

    public int getWidth() {
        return metrics.widthPixels;
    }
}
