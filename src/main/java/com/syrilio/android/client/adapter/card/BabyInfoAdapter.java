/*
 * Shows a list of BabyInfo entries as rows with name, sex and age text and a delete icon. Rows are
 * recycled through a ViewHolder kept in each row's tag. The adapter removes nothing itself: a tap
 * on the delete icon only reports the row's position to the OnDeleteListener set through
 * setDeleteListener. The listener's owner changes the list and refreshes the adapter.
 */
package com.syrilio.android.client.adapter.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BabyInfo;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

/**
 * @description 宝贝信息列表
 */

public class BabyInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<BabyInfo> babies;
    private OnDeleteListener deleteListener;

    public BabyInfoAdapter(Context context, ArrayList<BabyInfo> babies) {
        this.babies = babies;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return babies.size();
    }

    /**
     * Returns the boxed position rather than the BabyInfo, so callers read babies to get the
     * entry.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 存放控件
    private final class ViewHolder {
        private TextView nameText, sexText, ageText;
        private ImageView deleteImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated and their children found once. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_baby_info, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.sexText = (TextView) convertView.findViewById(R.id.sex_text);
            holder.ageText = (TextView) convertView.findViewById(R.id.age_text);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BabyInfo item = babies.get(position);
        if (item != null) {
            // Name and sex are only written when non-empty. An empty value clears the text
            // the row already held.
            if (!StringUtils.isEmpty(item.getName()))
                holder.nameText.setText(item.getName());
            else
                holder.nameText.setText("");
            if (!StringUtils.isEmpty(item.getSex()))
                holder.sexText.setText(item.getSex());
            else
                holder.sexText.setText("");
            // Age is joined to the 岁 suffix by string concatenation, so an age of 3 shows as 3岁.
            holder.ageText.setText(item.getAge() + "岁");

            // A new click listener is set on every bind, so a recycled row reports the position it
            // shows now, not the one it was first inflated for. deleteListener is read at click
            // time, so a listener set after binding still gets the call, and with none set the tap
            // does nothing.
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(position);
                    }
                }
            });
        }
        return convertView;
    }

    // 删除按钮
    public interface OnDeleteListener {
        /**
         * position is the index into the constructor's list as of the row's last bind.
         */
        void onDelete(int position);
    }

    /**
     * Replaces any earlier listener. Passing null turns delete taps into no-ops.
     */
    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }
}
