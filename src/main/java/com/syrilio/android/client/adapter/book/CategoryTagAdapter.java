/*
 * Shows each HotLabel's hot key as one TextView inflated from layout_flow_text. A recycled view is
 * reused as it is, with only its text replaced.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.HotLabel;

import java.util.ArrayList;

/**
 * 热门搜索标签: one tag per hot key, in the order the server sent them.
 */
public class CategoryTagAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<HotLabel> labels;

    public CategoryTagAdapter(Context context, ArrayList<HotLabel> labels) {
        this.labels = labels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tagView;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the parent's layout params apply.
            // The cast only holds if the layout's root is a TextView.
            tagView = (TextView) inflater.inflate(R.layout.layout_flow_text, parent, false);
        } else {
            tagView = (TextView) convertView;
        }
        // Only the text is rebound, so any other state a recycled tag view carries stays as it
        // was.
        tagView.setText(labels.get(position).getHotKey());
        return tagView;
    }
}
