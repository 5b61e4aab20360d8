/*
 * Renders a list of SortInfo category rows in which one row can be marked as selected. getView
 * inflates item_category_one only when no recycled view is given and keeps its child views in a
 * CategoryOneHolder tag. It then writes the name and picks the selected or unselected styling.
 * selectedPosition is the only state shared between the caller and the drawing code. It starts at
 * -1, which matches no position, so no row is highlighted until a caller sets it. Setting it
 * redraws nothing by itself, so the caller has to follow it with notifyDataSetChanged.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class CategoryOneAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SortInfo> items;
	public int selectedPosition = -1;// 选中

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public CategoryOneAdapter(Context context, ArrayList<SortInfo> items) {
		super();
		this.context = context;
		this.items = items;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryOneHolder holder = null;
		if (convertView == null) {
			holder = new CategoryOneHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_category_one, null);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.linear_layout);
			holder.leftLine = convertView.findViewById(R.id.left_line);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.category_name);
			holder.rightLine = convertView.findViewById(R.id.right_line);

			convertView.setTag(holder);
		} else {
			holder = (CategoryOneHolder) convertView.getTag();
		}
		SortInfo sortInfo = items.get(position);
		if (sortInfo != null) {
			if (!StringUtils.isEmpty(sortInfo.getName())) {
				holder.nameText.setText(sortInfo.getName());
				// Names longer than five characters keep their first five and gain "...", so
				// "ABCDEFG" shows "ABCDE...". This setText replaces the full name set on the line
				// above.
				if(sortInfo.getName().length()>5){
					String name = sortInfo.getName().substring(0,5) + "...";
					holder.nameText.setText(name);
				}
			} else {
				holder.nameText.setText("");
			}
			// The selected row shows its left line, hides the right one and gets a white
			// background. Every other row shows the reverse with the common_bgf7 background. Both
			// branches set all three views, because a recycled row may carry the other state.
			if (selectedPosition == position) {
				holder.leftLine.setVisibility(View.VISIBLE);
				holder.rightLine.setVisibility(View.GONE);
				int color = context.getResources()
						.getColor(R.color.white);
				holder.container.setBackgroundColor(color);
			} else {
				holder.leftLine.setVisibility(View.GONE);
				holder.rightLine.setVisibility(View.VISIBLE);
				holder.container.setBackgroundColor(context.getResources()
						.getColor(R.color.common_bgf7));
			}
		}
		return convertView;
	}

	/**
	 * Only stores the index. Rows change after the next redraw.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	private final class CategoryOneHolder {
		private LinearLayout container;
		private TextView nameText;
		private View leftLine;
		private View rightLine;
	}
}
