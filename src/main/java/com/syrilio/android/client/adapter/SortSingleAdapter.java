/*
 * Shows SortInfo names as checkable rows where at most one is checked, tracked by
 * selectedPosition. Checking a row records its position and rebinds the list so every other row
 * unchecks. When confirmRequired is false, the listener receives the position at once. Otherwise
 * only a log entry is written, and the caller reads getSelectedPosition.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class SortSingleAdapter extends BaseAdapter {
    private ArrayList<SortInfo> items;
    private Context context;
    private LayoutInflater inflater;
    private OnItemCheckedListener listener;
    /**
     * -1 means nothing is selected; no row index can match it.
     */
    private int selectedPosition = -1;
    /**
     * When true, checking a row only records the selection and the OnItemCheckedListener is not
     * called.
     */
    private boolean confirmRequired;

    public SortSingleAdapter(ArrayList<SortInfo> items, Context context, boolean confirmRequired) {
        this.items = items;
        this.context = context;
        this.confirmRequired = confirmRequired;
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
            convertView = inflater.inflate(R.layout.item_sort_list_single, null);
        }
        CheckBox name = (CheckBox) convertView.findViewById(R.id.type_name);
        SortInfo info = items.get(position);
        if (info != null) {
            if (!StringUtils.isEmpty(info.getName())) {
                name.setText(info.getName());
            } else {
                name.setText("");
            }

            // detach the recycled row's listener so restoring the state does not select another position
            name.setOnCheckedChangeListener(null);
            // With selectedPosition 2, row 2 binds checked and every other row binds unchecked.
            if (selectedPosition == position) {
                name.setChecked(true);
            } else {
                name.setChecked(false);
            }

            name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking is ignored, so selectedPosition keeps that row and the next
                    // rebind checks it again.
                    if (isChecked) {
                        selectedPosition = position;
                        // Rebinding every row is what unchecks the previously selected row.
                        notifyDataSetChanged();
                        if (confirmRequired) {
                            LogUtils.logBooleanError("needConfirm", "needConfirm", true);
                        } else {
                            if (listener != null) {
                                listener.onItemChecked(position);
                            }
                        }
                    }
                }
            });
        }

        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not rebind the rows; visible rows reflect the new value only after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnItemCheckedListener {
        public void onItemChecked(int position);
    }
}
