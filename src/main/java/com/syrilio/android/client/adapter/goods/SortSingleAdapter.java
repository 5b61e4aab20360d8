/*
 * Shows Category names as check boxes that act as a single choice: checking one stores its
 * position and redraws the list so every other box is unchecked. With needConfirm set, a choice is
 * only kept for getSelectedPosition; otherwise it is passed straight to the registered
 * OnSortSelectListener. No view holder is used, so each bind looks up the check box again.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class SortSingleAdapter extends BaseAdapter {

    private Context context;

	private LayoutInflater inflater;

    private ArrayList<Category> sorts;

    private boolean needConfirm;

    /**
     * -1 means no row is chosen.
     */
    private int selectedPosition = -1;

    private OnSortSelectListener listener;


    public SortSingleAdapter(ArrayList<Category> sorts, Context context, boolean needConfirm) {
        super();
        this.sorts = sorts;
        this.context = context;
        this.needConfirm = needConfirm;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return sorts.size();
    }

    @Override
    public Object getItem(int position) {
        return sorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are; there is no holder, so the check box is found
        // again below.
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.item_sort_list_single,null);
        }

	    CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.type_name);

        // A null entry skips all binding, so the row keeps its previous text, state and listener.
        Category category = sorts.get(position);

        if (category != null) {
            // An empty name clears whatever text the reused row already had.
            if (!StringUtils.isEmpty(category.getName())) {
                checkBox.setText(category.getName());
            } else {
                checkBox.setText("");
            }

            // detach the listener of a recycled row so that restoring the checked state does not fire it
            checkBox.setOnCheckedChangeListener(null);
            // Every bind sets the checked state explicitly, so only the row at selectedPosition
            // shows as checked after a redraw.
            if (selectedPosition == position) {
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking is ignored, so selectedPosition keeps its value.
                    if (isChecked) {
                        selectedPosition = position;
                        // The redraw unchecks the previously chosen row: with row 0 chosen,
                        // checking row 2 sets selectedPosition to 2 and rebinds row 0 as unchecked
                        // without firing its listener.
                        notifyDataSetChanged();
                        // When confirmation is needed, the listener is not told here; the caller
                        // reads getSelectedPosition when the choice is confirmed.
                        if (needConfirm) {
                            // In this branch the choice is only logged.
                            LogUtils.logBooleanError("needConfirm","needConfirm",true);
                        }else {
                            if (listener !=null) {
                                // With no listener set, the choice is only kept in
                                // selectedPosition.
                                listener.onSelected(position);
                            }
                        }
                    }
                }
            });
        }
	    return convertView;
    }

    /**
     * Returns -1 until a row has been checked.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnSortSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the position of the row just checked, only when confirmation is not needed.
     */
    public interface OnSortSelectListener {
        void onSelected(int position);
    }
}
