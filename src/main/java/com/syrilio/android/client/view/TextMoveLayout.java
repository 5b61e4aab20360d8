/*
 * ViewGroup subclass whose onLayout is empty, so it never positions its children. The three
 * constructors only pass their arguments to the superclass.
 */
package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class TextMoveLayout extends ViewGroup {

    public TextMoveLayout(Context context) {
        super(context);
    }

    public TextMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextMoveLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Children keep zero bounds unless something else lays them out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
