/*
 * Fills a grid of CategoryGrid cells in which tapping a cell opens CategoryGoodsActivity for that
 * category. The divider logic assumes two columns: even positions are left cells and odd positions
 * right cells. Right and bottom lines are shown or hidden from position parity and list size so
 * that no line is drawn past the grid's right or bottom edge.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.CategoryGrid;
import com.syrilio.android.client.ui.shop.looksupply.CategoryGoodsActivity;

import java.util.ArrayList;

public class CategoryGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CategoryGrid> categories;

    public CategoryGridAdapter(Context context, ArrayList<CategoryGrid> categories) {
        super();
        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CategoryGridViewHolder holder;

        if (convertView == null) {
            holder = new CategoryGridViewHolder();
            convertView = inflater.inflate(R.layout.item_category_lookup_gridview, null);
            holder.rightLine = convertView.findViewById(R.id.right_line);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.container = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.name = (TextView) convertView.findViewById(R.id.category_name_text);
            convertView.setTag(holder);
        } else {
            holder = (CategoryGridViewHolder) convertView.getTag();
        }

        final CategoryGrid category = categories.get(position);

        // A null entry skips all binding, including the text and the click listener.
        if (category != null) {
            holder.name.setText(category.getName());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, CategoryGoodsActivity.class);
                    intent.putExtra("category_id", category.getGridId());
                    intent.putExtra("category_name", category.getName());
                    // This screen passes 1 for this extra, while CategoryReferenceAdapter passes 2
                    // for the same target.
                    intent.putExtra("from", 1);

                    context.startActivity(intent);
                }
            });

            // A left cell always draws its right divider, and it drops the bottom one when it is
            // in the last row. With 5 items, position 4 is last and loses it; with 4 items,
            // position 2 equals size - 2 and loses it.
            if (position % 2 == 0) {
                holder.rightLine.setVisibility(View.VISIBLE);

                if (position == categories.size() - 1 || position == categories.size() - 2) {
                    holder.bottomLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            } else {
                // A right cell has no right divider and can only be in the last row as the final
                // item, which happens when the count is even, for example position 3 of 4.
                holder.rightLine.setVisibility(View.GONE);

                if (position == categories.size() - 1) {
                    holder.bottomLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    private class CategoryGridViewHolder {
        private TextView name;
        private View rightLine;
        private View bottomLine;
        private LinearLayout container;
    }
}
