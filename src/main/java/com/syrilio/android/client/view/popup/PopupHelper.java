/*
 * Configures a PopupWindow in place: setUp gives it its content, a full-screen size, focus and a
 * background, and wires up the two ways of dismissing it. A popup calls setUp once from its own
 * constructor, after binding its own buttons.
 */
package com.syrilio.android.client.view.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The set-up the bottom-sheet popups share: full screen over a dimmed background, dismissed by
 * the cancel button or by a touch above the panel of buttons.
 */
final class PopupHelper {

    private PopupHelper() {
    }

    static void setUp(final PopupWindow popup, final View contentView, View cancelButton, final int panelId) {
        popup.setContentView(contentView);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key input, so Back dismisses it.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing at y 300 when the panel's top is 900 dismisses the popup; releasing at
                // 1000, on the panel, does not.
                int top = contentView.findViewById(panelId).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
                    popup.dismiss();
                }
                // Every touch on the content is consumed, whether or not it dismisses.
                return true;
            }
        });
    }
}
