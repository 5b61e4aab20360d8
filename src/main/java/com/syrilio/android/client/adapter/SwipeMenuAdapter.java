/*
 * Shows a list of strings as rows, each with a name and a cancel icon, and reports cancel-icon
 * clicks by position to an OnDeleteClickListener. The icon is hidden when each row is inflated and
 * this adapter never shows it again. Clicks therefore arrive only once something else makes the
 * icon visible.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;

import java.util.ArrayList;

public class SwipeMenuAdapter extends BaseAdapter {
    private ArrayList<String> items;
    private Context context;
    private LayoutInflater inflater;
    private OnDeleteClickListener listener;

    public SwipeMenuAdapter(Context context, ArrayList<String> items) {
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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SwipeMenuViewHolder holder;

        if (convertView == null) {
            holder = new SwipeMenuViewHolder();
            convertView = inflater
                .inflate(R.layout.item_swipe_menu_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.cancelIcon = (ImageView) convertView
                .findViewById(R.id.cancel);
            holder.cancelIcon.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (SwipeMenuViewHolder) convertView.getTag();
        }

        holder.nameText.setText(items.get(position));
        // A new listener is attached on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
        return convertView;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteClickListener {
        public void onDeleteClick(int position);
    }

    /**
     * Unlike the other holders this one is public. It is stored as the row tag when the row is
     * inflated.
     */
    public final class SwipeMenuViewHolder {
        public TextView nameText;
        public ImageView cancelIcon;
    }
}
