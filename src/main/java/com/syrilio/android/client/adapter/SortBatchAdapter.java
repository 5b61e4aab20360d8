/*
 * Shows SortInfo names as rows, each with a checkbox for multi-selection, and tracks the checked
 * rows in a map keyed by position. getView restores each checkbox from the map. A listener on the
 * checkbox adds or removes that row's position. Callers read the selection through
 * getCheckedStates.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SortBatchAdapter extends BaseAdapter {
    private ArrayList<SortInfo> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds only checked positions, each mapped to true; unchecking removes the key. Keys are list
     * positions, not items.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

    public SortBatchAdapter(ArrayList<SortInfo> items, Context context) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sort_list_batch, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.type_name);
        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.type_check);

        name.setText(items.get(position).getName());
        // Whether the key is present decides the checked state; the stored value is never read.
        boolean checked = checkedStates.get(position) != null;
        // detach the recycled row's listener so restoring the state does not touch another position
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(checked);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The listener captures this bind's position, so a recycled checkbox writes to the
                // row it now shows.
                if (isChecked) {
                    checkedStates.put(position, true);
                } else {
                    checkedStates.remove(position);
                }
            }
        });
        checkbox.setTag(position);
        return convertView;
    }

    /**
     * Returns the live map rather than a copy, so the caller sees later changes and can edit the
     * selection directly.
     */
    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }
}
