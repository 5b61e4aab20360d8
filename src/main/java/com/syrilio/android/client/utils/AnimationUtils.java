/*
 * Gives a tapped view press feedback: it shrinks to 90% about its center over 100 ms, and the one
 * reverse repeat grows it back, so about 200 ms in all.
 */
package com.syrilio.android.client.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationUtils {

    /**
     * 点击反馈：缩小后复原
     */
    public static void startClickAnimation(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
