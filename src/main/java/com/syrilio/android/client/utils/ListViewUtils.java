/*
 * Forwards list height, view size and margins, window alpha and strike-through calls to ViewUtils
 * under several names. It keeps no state and adds no logic, so methods that share a target behave
 * the same.
 */
package com.syrilio.android.client.utils;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 列表高度、布局尺寸与弹窗背景
 */
public class ListViewUtils {

    public static void setListViewHeight(ListView listView) {
        ViewUtils.setListViewHeight(listView);
    }

    public static void updateListHeight(ListView listView) {
        ViewUtils.setListViewHeight(listView);
    }

    /**
     * width and height come first, then the left, top, right and bottom margins, passed on in the
     * same order.
     */
    public static void setLayout(View view, int width, int height, int left, int top, int right,
                                 int bottom) {
        ViewUtils.setViewMargins(view, width, height, left, top, right, bottom);
    }

    public static void setupListView(View view, int width, int height, int left, int top,
                                     int right, int bottom) {
        ViewUtils.setViewMargins(view, width, height, left, top, right, bottom);
    }

    public static void setViewSize(View view, int width, int height) {
        ViewUtils.setViewSize(view, width, height);
    }

    public static void setBackgroundAlpha(Context context, float alpha) {
        ViewUtils.setWindowAlpha(context, alpha);
    }

    public static void setStrikeThrough(TextView textView) {
        ViewUtils.setStrikeThrough(textView);
    }

    public static void addStrikeThrough(TextView textView) {
        ViewUtils.setStrikeThrough(textView);
    }
}
