/*
 * Shows a list of InventoryTime names, each with a check mark, and highlights one selected row in
 * blue. The selection is a single index in selectedPosition, set through setSelectedPosition or
 * the public field, and getView compares it with each row's position.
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
import com.syrilio.android.client.model.InventoryTime;

import java.util.ArrayList;

public class InventoryTimeAdapter extends BaseAdapter{
	private ArrayList<InventoryTime> inventoryTimes;
	/**
	 * -1 matches no position, so nothing is highlighted until a selection is set.
	 */
	public int selectedPosition = -1;
	private LayoutInflater inflater;
	private Context context;
	
	public InventoryTimeAdapter(Context context,ArrayList<InventoryTime> inventoryTimes){
		this.inventoryTimes = inventoryTimes;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return inventoryTimes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the InventoryTime at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Does not refresh the list. Rows change color only when they are bound again, for example
	 * after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_inventory_time, null);
			holder.timeText = (TextView) convertView.findViewById(R.id.inventory_time);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.inventory_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		InventoryTime inventoryTime = inventoryTimes.get(position);
		holder.timeText.setText(inventoryTime.getName());
		// Both branches set the text color and the icon, so a recycled row that was highlighted is
		// reset.
		if(selectedPosition == position) {
			holder.timeText.setTextColor(context.getResources().getColor(R.color.common_blue));
			holder.checkImage.setBackgroundResource(R.drawable.common_check_blue);
		}else {
			holder.timeText.setTextColor(context.getResources().getColor(R.color.common_text72));
			holder.checkImage.setBackgroundResource(R.drawable.common_check_default);
		}
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView timeText;
		public ImageView checkImage;
	}
}
