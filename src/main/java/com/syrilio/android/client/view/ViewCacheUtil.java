/*
 * Caches child views in a SparseArray stored as the parent's tag, so each id is found with
 * findViewById only once per parent. The parent's tag must hold no other object, or the cast
 * fails.
 */
package com.syrilio.android.client.view;

import android.util.SparseArray;
import android.view.View;

/**
 * 描述：缓存用。将子View缓存在父View的tag中，以减少findViewById的个数
 */
public class ViewCacheUtil {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View parentView, int id) {
        SparseArray<View> holder = (SparseArray<View>) parentView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            parentView.setTag(holder);
        }
        View childView = holder.get(id);
        if (childView == null) {
            childView = parentView.findViewById(id);
            holder.put(id, childView);
        }
        return (T) childView;
    }
}
