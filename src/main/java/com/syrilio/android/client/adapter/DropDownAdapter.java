/*
 * Fills a drop-down filter list with plain strings and shows one chosen entry in a highlight
 * colour. setSelectedPosition stores the index that getView compares against each row; the caller
 * must then refresh the list, for example with notifyDataSetChanged, for the new colour to appear.
 */
package com.syrilio.android.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

/**
 * 筛选下拉 适配器
 */
public class DropDownAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<String> items;

    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public DropDownAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates against the parent without attaching it, so the row root keeps its layout
        // parameters; recycled rows are reused as they are.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_drop_pop, parent, false);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        if (!StringUtils.isEmpty(items.get(position)) && tvName != null) {
            tvName.setText(items.get(position));
        }

        // Every row gets one colour or the other, so a recycled row that was highlighted is reset.
        if (selectedPosition == position) {
            int color = context.getResources().getColor(R.color.common_orange);
            if (tvName != null) {
                tvName.setTextColor(color);
            }
        } else {
            int color = context.getResources().getColor(R.color.common_text44);
            if (tvName != null) {
                tvName.setTextColor(color);
            }
        }
        return convertView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


}
