/*
 * Lists ShopType names with a check image that marks the selected entry, and a divider under every
 * row except the last. getView reuses recycled rows through the ShopTypeHolder tag and works out
 * the divider and check state from the position on each call. selectedPosition starts at -1, which
 * matches no row. setSelectedPosition only stores the value, so the caller has to refresh the list
 * to see the change.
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
import com.syrilio.android.client.model.ShopType;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class ShopTypeAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	
	private ArrayList<ShopType> items;
	public int selectedPosition=-1;
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public ShopTypeAdapter(Context context, ArrayList<ShopType> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ShopType, so callers read the item from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShopTypeHolder holder = null;
		if (convertView == null) {
			holder = new ShopTypeHolder();
			convertView = inflater.inflate(R.layout.item_shop_type, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.lineView=convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		}else{
			holder = (ShopTypeHolder) convertView.getTag();
		}
		ShopType item = items.get(position);
		if (item != null && !StringUtils.isEmpty(item.getName())) {
			holder.nameText.setText(item.getName());
		}
		// Only the last position hides its divider: with 4 types, row 3 has none. Visibility is
		// set in both branches because the view may be reused at another position.
		if(position==items.size()-1){
			holder.lineView.setVisibility(View.GONE);
		}else{
			holder.lineView.setVisibility(View.VISIBLE);
		}
		// The check is set as a background drawable: common_check_blue for the selected row and
		// common_check_default for the others.
		if(selectedPosition == position){
			holder.imageView.setBackgroundResource(R.drawable.common_check_blue);
		}else{
			holder.imageView.setBackgroundResource(R.drawable.common_check_default);
		}
		return convertView;
	}
	
	private final class ShopTypeHolder {
		private TextView nameText;
		private ImageView imageView;
		private View lineView;
		/**
		 * 构造方法
		 */
		private ShopTypeHolder() {
			super();
		}
	}

}
