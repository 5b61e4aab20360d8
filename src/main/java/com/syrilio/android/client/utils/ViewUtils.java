/*
 * Static helpers for views: dp-to-pixel conversion and keyboard hiding (both delegated to
 * DisplayUtils), writing size and margins into a view's layout params, expanding a ListView to the
 * height of all its rows, setting text paint flags, and changing an activity window's alpha. Each
 * method acts only on the view or window passed in and keeps no state.
 */
package com.syrilio.android.client.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 视图尺寸、边距、文字样式与窗口透明度
 */
public class ViewUtils {

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static void hideKeyboard(View view) {
        DisplayUtils.hideKeyboard(view);
    }

    public static void hideSoftInput(View view) {
        DisplayUtils.hideKeyboard(view);
    }

    /**
     * 设置宽高（像素）
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet attached to a parent may have no layout params, so new ones are made;
        // otherwise the existing object is edited and set back, which triggers a new layout.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * 设置宽高与左、上、右、下边距（像素）
     */
    public static void setViewMargins(View view, int width, int height, int left, int top,
                                      int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams margins;
        // Margins need MarginLayoutParams: existing ones are reused, other params are copied, and
        // a missing set is created.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            margins = (ViewGroup.MarginLayoutParams) params;
        } else if (params != null) {
            margins = new ViewGroup.MarginLayoutParams(params);
        } else {
            margins = new ViewGroup.MarginLayoutParams(width, height);
        }
        margins.width = width;
        margins.height = height;
        margins.setMargins(left, top, right, bottom);
        view.setLayoutParams(margins);
    }

    /**
     * ScrollView 中的 ListView 按全部子项的高度展开
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each row is measured at most the list's current width with unbounded height, so it
        // reports its full natural height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three 40px rows with a 2px divider give 120 + 2 × 2 =
        // 124px, and no rows give 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 中划线
     */
    public static void setStrikeThrough(TextView textView) {
        // setFlags replaces the paint's whole flag set, so this and setUnderline don't stack: each
        // call leaves only its own line plus anti-aliasing.
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    public static void addStrikeThrough(TextView textView) {
        setStrikeThrough(textView);
    }

    /**
     * 下划线
     */
    public static void setUnderline(TextView textView) {
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 弹窗显示时调暗窗口，1 为恢复
     */
    public static void setWindowAlpha(Context context, float alpha) {
        // Only an Activity has a window here; any other context is ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(params);
    }
}
