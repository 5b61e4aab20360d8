/*
 * Renders SortInfo names into item_category_two rows whose edge lines depend on whether the
 * position is even or odd. getView reuses a recycled view through the CategoryTwoHolder tag and
 * fills in the name. It then sets all four lines' visibility on every call, so nothing carries
 * over from the row the view last showed. The adapter keeps no state besides the context and the
 * list it was given.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class CategoryTwoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SortInfo> items;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public CategoryTwoAdapter(Context context, ArrayList<SortInfo> items) {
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
		CategoryTwoHolder holder = null;
		if (convertView == null) {
			holder = new CategoryTwoHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_category_two, null);
			holder.topLine = convertView.findViewById(R.id.top_line);
			holder.leftLine = convertView.findViewById(R.id.left_line);
			holder.bottomLine = convertView.findViewById(R.id.bottom_line);
			holder.rightLine = convertView.findViewById(R.id.right_line);

			holder.nameText = (TextView) convertView
					.findViewById(R.id.category_name);

			convertView.setTag(holder);
		} else {
			holder = (CategoryTwoHolder) convertView.getTag();
		}

		SortInfo sortInfo = items.get(position);
		// A null entry or an empty name clears the text. Names over six characters are cut to six
		// plus "...", so "ABCDEFGH" shows "ABCDEF...".
		if (sortInfo != null && !StringUtils.isEmpty(sortInfo.getName())) {
			if(sortInfo.getName().length()>6){
				String name = sortInfo.getName().substring(0,6) + "...";
				holder.nameText.setText(name);
			}else{
				holder.nameText.setText(sortInfo.getName());
			}
		} else {
			holder.nameText.setText("");
		}
		// Even positions (0, 2, 4) show the left line and odd positions (1, 3) hide it. The top
		// line is always hidden, and the bottom and right lines are always shown.
		if (position % 2 == 0) {
			holder.topLine.setVisibility(View.GONE);
			holder.leftLine.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);
			holder.rightLine.setVisibility(View.VISIBLE);
		} else {
			holder.topLine.setVisibility(View.GONE);
			holder.leftLine.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.VISIBLE);
			holder.rightLine.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private final class CategoryTwoHolder {
		private TextView nameText;
		private View topLine;
		private View leftLine;
		private View bottomLine;
		private View rightLine;
	}
}
