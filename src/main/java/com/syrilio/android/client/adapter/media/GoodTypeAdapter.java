/*
 * Shows SortInfo categories as rows, each with a name, an item-count label and a check image, and
 * marks one row as chosen. The chosen row is whatever index the caller writes into the public
 * selectedPosition field; the adapter itself never changes that field. A new value appears once
 * the list is redrawn, for example through notifyDataSetChanged.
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
 * 商品分类列表，selectedPosition 为选中项
 *
 */
public class GoodTypeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SortInfo> items;
	private LayoutInflater inflater;

	/**
	 * -1 matches no row, so every row starts with the default check image.
	 */
	public int selectedPosition = -1;

	public GoodTypeAdapter(Context context, ArrayList<SortInfo> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SortInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodTypeViewHolder goodTypeViewHolder = null;
		// Child views are looked up once per inflated row and kept in the tag for later reuse.
		if (convertView == null) {
			goodTypeViewHolder = new GoodTypeViewHolder();
			convertView = inflater.inflate(R.layout.item_media_add_good_type, null);
			goodTypeViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			goodTypeViewHolder.count = (TextView) convertView.findViewById(R.id.count);
			goodTypeViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(goodTypeViewHolder);
		} else {
			goodTypeViewHolder = (GoodTypeViewHolder) convertView.getTag();
		}

		SortInfo sortInfo = items.get(position);

		// Text is shown only for a non-null entry with a name; otherwise it is cleared. For
		// example, a count of 5 gives "(共5件商品)".
		if (sortInfo != null && !StringUtils.isEmpty(sortInfo.getName())) {
			goodTypeViewHolder.name.setText(sortInfo.getName());
			String strCount = "(共" + sortInfo.getCount() + "件商品)";
			goodTypeViewHolder.count.setText(strCount);
		} else {
			goodTypeViewHolder.name.setText("");
			goodTypeViewHolder.count.setText("");
		}

		// Each row sets one image or the other, so a recycled row never keeps the blue check from
		// an earlier position.
		if (selectedPosition == position) {
			goodTypeViewHolder.image.setBackgroundResource(R.drawable.common_check_blue);
		} else {
			goodTypeViewHolder.image.setBackgroundResource(R.drawable.common_check_default);
		}

		return convertView;
	}

	public final class GoodTypeViewHolder {
		public TextView name;
		public TextView count;
		public ImageView image;
	}
}
