/*
 * Binds a caller-owned list of SortInfo entries to rows that each show a name, a divider and a
 * delete icon. getView reuses rows through a view holder kept in each row's tag. A tap on the
 * delete icon hands the row position to the registered OnDeleteListener. The adapter never removes
 * items itself, so the listener's owner must change the list and refresh the view.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

/**
 * 栏目列表
 * 
 */
public class ColumnAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, so the owner's edits to this list appear once the adapter is told to
     * refresh.
     */
    private ArrayList<SortInfo> items;
    private OnDeleteListener deleteListener;
    
    public ColumnAdapter(Context context, ArrayList<SortInfo> items) {
        this.context = context;
        this.items = items;
    }
    
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.deleteListener = onDeleteListener;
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ColumnViewHolder holder;
        
        if (convertView == null) {
            holder = new ColumnViewHolder();
            
            // Inflated with a null parent, so the inflater does not apply the row root's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_column, null);
            
            holder.columnText = (TextView) convertView.findViewById(R.id.column_text);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_image);
            holder.lineView = convertView.findViewById(R.id.line_view);
            
            convertView.setTag(holder);
        } else {
            holder = (ColumnViewHolder) convertView.getTag();
        }
        
        SortInfo item = items.get(position);
        
        if (!StringUtils.isEmpty(item.getName())) {
            // Names longer than 15 characters keep their first 15 and gain "...", so a
            // 20-character name shows as 18 characters; a name of exactly 15 is shown whole.
            if (item.getName().length() > 15) {
                String name = item.getName().substring(0, 15) + "...";
                holder.columnText.setText(name);
            } else {
                holder.columnText.setText(item.getName());
            }
        } else {
            holder.columnText.setText("");
        }
        
        // Only the last row hides its divider; with 3 items, only position 2 hides it.
        if (position == (items.size() - 1)) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        
        // The click listener is replaced on every bind, so a recycled row reports its current
        // position. A null listener makes the tap do nothing.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });
        
        return convertView;
    }
    
    private final class ColumnViewHolder {
        private TextView columnText;
        private ImageView deleteImage;
        private View lineView;
    }
    
    /**
     * 删除监听器
     * 
     */
    public interface OnDeleteListener {
        /**
         * Receives the tapped row's position, which is also its index in the list given to the
         * constructor.
         */
        public void onDelete(int index);
    }
}
