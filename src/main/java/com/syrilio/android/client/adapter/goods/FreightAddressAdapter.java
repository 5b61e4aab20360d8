/*
 * Shows FreightArea entries as rows with the area name, the freight price converted from cents,
 * and a delete button that passes the row position to an OnDeleteClickListener. getView inflates a
 * row once and keeps its child views in an AddressViewHolder stored as the view's tag. When the
 * list hands the same view back, getView reads the holder from the tag instead of searching the
 * layout again. The list passed to the constructor is read in place, so the caller owns it and
 * must refresh the adapter after changing it.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.FreightArea;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class FreightAddressAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FreightArea> addresses;
    private OnDeleteClickListener deleteListener;

    public FreightAddressAdapter(Context context, ArrayList<FreightArea> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.deleteListener = onDeleteClickListener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        if (convertView == null) {
            holder = new AddressViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_freight_address, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.freightText = (TextView) convertView.findViewById(R.id.freight_text);
            holder.deleteButton = (Button) convertView.findViewById(R.id.delete_btn);
            holder.lineView = convertView.findViewById(R.id.line_view);
            // Storing the holder as the tag lets the else branch recover these lookups when this
            // view comes back for reuse.
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        final FreightArea area = addresses.get(position);
        if (area != null) {
            holder.linearLayout.setVisibility(View.VISIBLE);
            ArrayList<String> areaNameList = area.getAreaNameList();
            // Only lists of one or two names are shown. Two names are joined with no separator, so
            // "A" and "B" give "AB". Any other size clears the text.
            if (!ListUtils.isEmpty(areaNameList) && areaNameList.size() == 1) {
                holder.nameText.setText(areaNameList.get(0));
            } else if (!ListUtils.isEmpty(areaNameList) && areaNameList.size() == 2) {
                String twoName = areaNameList.get(0) + areaNameList.get(1);
                holder.nameText.setText(twoName);
            } else {
                holder.nameText.setText("");
            }
            // Price is stored in cents
            float price = area.getPrice() / 100f;
            holder.freightText.setText(StringUtils.formatNumber(2, price));

            // Only the final entry hides its divider: with four addresses, position 3 has none.
            if (position == (addresses.size() - 1)) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

            // A fresh listener on each bind carries this call's final position, so a reused row
            // reports the entry it now shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick(position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the five child views of one inflated row. An instance stays as that row's tag for as
     * long as the view is recycled.
     */
    private final class AddressViewHolder {
        private TextView nameText;
        private LinearLayout linearLayout;
        private TextView freightText;
        private Button deleteButton;
        private View lineView;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }
}
