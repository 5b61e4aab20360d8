/*
 * Renders SortInfo names as cells with four border lines, in what the parity logic treats as a
 * two-column grid. Names longer than five characters are cut to five plus an ellipsis. When no
 * recycled view is given, getView inflates through LayoutInflater.from(context); otherwise it
 * reuses the CategoryTwoViewHolder stored in the tag.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class CategoryTwoAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<SortInfo> categories;

    public CategoryTwoAdapter2(Context context, ArrayList<SortInfo> categories) {
        super();
        this.context = context;
        this.categories = categories;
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

        final CategoryTwoViewHolder holder;

        if (convertView == null) {
            holder = new CategoryTwoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_two, null);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.leftLine = convertView.findViewById(R.id.left_line);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.rightLine = convertView.findViewById(R.id.right_line);
            holder.name = (TextView) convertView.findViewById(R.id.category_name);

            convertView.setTag(holder);
        } else {
            holder = (CategoryTwoViewHolder) convertView.getTag();
        }

        SortInfo sortInfo = categories.get(position);

        // A null entry or empty name clears the text, so a reused cell does not keep its old name.
        if (sortInfo != null && !StringUtils.isEmpty(sortInfo.getName())) {
            // For example, "ABCDEFGH" becomes "ABCDE..." while a name of exactly five characters
            // is shown whole; length counts UTF-16 units.
            if (sortInfo.getName().length() > 5) {
                String name = sortInfo.getName().substring(0, 5) + "...";
                holder.name.setText(name);
            } else {
                holder.name.setText(sortInfo.getName());
            }
        } else {
            holder.name.setText("");
        }

        // The top line is always hidden, and only left cells draw a left line. A right cell relies
        // on its neighbour's right line, so no doubled line appears between the two, and every
        // cell draws bottom and right lines.
        if (position % 2 == 0) {
            holder.topLine.setVisibility(View.GONE);

            holder.leftLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.rightLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);

            holder.leftLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.rightLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private final class CategoryTwoViewHolder {
        private TextView name;
        private View topLine;
        private View leftLine;
        private View bottomLine;
        private View rightLine;
    }
}
