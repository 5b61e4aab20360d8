/*
 * Shows the name of each SortInfo category in an adapter-backed list or grid.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.view.ViewCacheUtil;

import java.util.ArrayList;

/**
 * 首页 类别
 */
public class HomeCategoryAdapter extends BaseAdapter {
    private Context context;
    /** 加载数据 **/
    private ArrayList<SortInfo> items;
    private LayoutInflater inflater;

    /**
     * The adapter keeps items as given, and getCount reads its size each time.
     */
    public HomeCategoryAdapter(Context context, ArrayList<SortInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view, so anything set per position
            // below has to be set on every call.
            convertView = inflater.inflate(R.layout.item_home_main_category, parent, false);
        }
        /** 设置数据 **/
        TextView sortName = ViewCacheUtil.findCachedView(convertView, R.id.category_name);
        // Text is set on each bind, so a recycled view never shows an old category name.
        sortName.setText(items.get(position).getName());
        return convertView;
    }
}
