/*
 * Shows categories with checkboxes where position 0 is an exclusive choice: checking it clears all
 * others, and checking any other clears it. The selection lives in checkedPositions, keyed by
 * position, and getView draws every checkbox from that map. Each checkbox change updates the map
 * and then calls notifyDataSetChanged so all rows redraw under the exclusive rule. Callers read
 * the result through getCheckedPositions.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Category;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类多选列表适配器
 */
public class BookSortBatchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Category> items;
    //记录选中项，key为position
    private HashMap<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();
    private Context context;

    public BookSortBatchAdapter(ArrayList<Category> items, Context context){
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_sort_list_batch, null);
        }
        // There is no holder, so both views are looked up on every call.
        TextView nameText = (TextView) convertView.findViewById(R.id.type_name);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.type_check);
        nameText.setText(items.get(position).getName());
        //先移除监听，避免设置选中状态时触发
        checkBox.setOnCheckedChangeListener(null);
        //第一项选中时，其余项都不选
        if(checkedPositions.get(0) != null) {
            // While position 0 is in the map, only row 0 draws as checked, whatever other keys are
            // present.
            if(position == 0) {
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
        } else {
            // Otherwise a row is checked exactly when its position is a key.
            checkBox.setChecked(checkedPositions.get(position) != null);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    //选中第一项时清空其他项；选中其他项时去除第一项
                    if(position == 0) {
                        checkedPositions.clear();
                    } else if(checkedPositions.containsKey(0)) {
                        checkedPositions.remove(0);
                    }
                    // Worked example: with {2, 5} checked, checking 0 clears the map to give {0}.
                    // Checking 3 afterwards removes 0 and gives {3}.
                    checkedPositions.put(position, true);
                }else{
                    // Unchecking simply drops the key; an empty map means nothing is selected.
                    checkedPositions.remove(position);
                }
                // A full redraw is needed because one tap can change other rows, such as row 0
                // unchecking when another row is picked.
                notifyDataSetChanged();
            }
        });
        checkBox.setTag(position);
        return convertView;
    }

    /**
     * Returns the live map, so a caller's edits change what the adapter draws.
     */
    public HashMap<Integer, Boolean> getCheckedPositions() {
        return checkedPositions;
    }
}
