/*
 * Shows one row per CategoryList group. Each row has an icon and label chosen from the group's
 * wemedia type, a nested grid of that group's entries driven by CategoryGridAdapter2, and a link
 * that opens TypeAllCategoryActivity for the same type. Row views are cached in a ViewHolder tag
 * and reused when the list recycles rows.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.CategoryList;
import com.syrilio.android.client.ui.media.materiallibrary.TypeAllCategoryActivity;
import com.syrilio.android.client.view.MyGridView;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CategoryList> categories;
	private LayoutInflater inflater;

	public CategoryListAdapter(Context context,
			ArrayList<CategoryList> categories) {
		this.context = context;
		this.categories = categories;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_category_references_listview, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			holder.lookAllLayout = (LinearLayout) convertView.findViewById(R.id.look_all_linear);
			holder.likeGrid = (MyGridView) convertView.findViewById(R.id.like_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CategoryList category = categories.get(position);
		// A null entry leaves the row exactly as it was last bound.
		if (category != null) {
			String nameStr = "";
			// Types 1, 3, 4, 5 and 6 each have their own icon and label. Any other value,
			// including 2, falls to the default branch and looks the same as type 1.
			switch (category.getWemediaType()) {
			case 1: // 文章
				holder.icon.setBackgroundResource(R.drawable.category_icon_article);
				nameStr = "文章";
				break;
			case 3: // 音频
				holder.icon.setBackgroundResource(R.drawable.category_icon_audio);
				nameStr = "音频";
				break;
			case 4: // 视频
				holder.icon.setBackgroundResource(R.drawable.category_icon_video);
				nameStr = "视频";
				break;
			case 5: // 活动
				holder.icon.setBackgroundResource(R.drawable.category_icon_active);
				nameStr = "活动";
				break;
			case 6: // 投票
				holder.icon.setBackgroundResource(R.drawable.blue_square);
				nameStr = "投票";
				break;
			default:
				holder.icon.setBackgroundResource(R.drawable.category_icon_article);
				nameStr = "文章";
				break;
			}

			holder.nameText.setText(nameStr);
			// A fresh CategoryGridAdapter2 is created on every bind, recycled rows included, so
			// the nested grid always shows the current group. The list from category.getList() is
			// handed over as it is and becomes that adapter's backing list.
			CategoryGridAdapter2 adapter = new CategoryGridAdapter2(context, category.getList());
			holder.likeGrid.setAdapter(adapter);
			// The listener is replaced on every bind, so the type it sends always belongs to the
			// row now shown.
			holder.lookAllLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TypeAllCategoryActivity.class);
					intent.putExtra("type", category.getWemediaType());
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView nameText;
		private LinearLayout lookAllLayout;
		private MyGridView likeGrid;
	}
}
