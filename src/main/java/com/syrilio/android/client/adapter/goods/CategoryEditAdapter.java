/*
 * Shows AgentCategory names as a single-choice list in which only the row at selectedPosition gets
 * the blue check image. The selection lives only in this adapter. The caller sets it through
 * setSelectedPosition or the public field and must then call notifyDataSetChanged, because neither
 * of them redraws the list.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.AgentCategory;

import java.util.ArrayList;

public class CategoryEditAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AgentCategory> categories;
    /**
     * -1 matches no row, so nothing is checked until a position is set.
     */
    public int selectedPosition = -1;

    public CategoryEditAdapter(Context context, ArrayList<AgentCategory> categories) {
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
        // Returns the position itself, boxed, rather than the category at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CategoryEditViewHolder holder;

        if (convertView == null) {
            holder = new CategoryEditViewHolder();
            convertView = inflater.inflate(R.layout.item_edit_category, null);
            holder.name = (TextView) convertView.findViewById(R.id.category_name);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.category_select_image);
            convertView.setTag(holder);
        } else {
            holder = (CategoryEditViewHolder) convertView.getTag();
        }
        holder.name.setText(categories.get(position).getName());

        // Both branches set an image so that a recycled row never keeps a stale check mark.
        if (selectedPosition == position) {
            holder.selectImage.setBackgroundResource(R.drawable.common_check_blue);
        }else {
            holder.selectImage.setBackgroundResource(R.drawable.common_check_default);
        }
        return convertView;
    }

    public final class CategoryEditViewHolder{
        public TextView name;
        public ImageView selectImage;
    }

    /**
     * Only stores the value; visible rows change after the next notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
