/*
 * Binds a list of CategoryGrid entries to grid cells that show a rounded remote image, the
 * category name and thin divider lines, and tapping a cell opens CategoryMaterialActivity for that
 * entry. Each cell's views are found once and cached in a ViewHolder stored as the view's tag, so
 * getView can reuse them when a cell is recycled. The shared image options make ImageLoader show a
 * default drawable while loading, when the URI is empty and when loading fails. Divider visibility
 * depends on the position's parity and on the list size, so the whole grid must be bound again
 * whenever items are added or removed.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.CategoryGrid;
import com.syrilio.android.client.ui.media.materiallibrary.CategoryMaterialActivity;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CategoryGridAdapter2 extends BaseAdapter {
	private Context context;
	private ArrayList<CategoryGrid> items;
	private LayoutInflater inflater;
	/**
	 * Built once per adapter and shared by every cell. resetViewBeforeLoading clears a recycled
	 * image view before the new load starts, so it does not keep showing the previous cell's
	 * picture. RoundedBitmapDisplayer(100) rounds the corners of the loaded bitmap.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder() // 显示图片的配置
	.showImageOnLoading(R.drawable.common_default_good).showImageForEmptyUri(R.drawable.common_default_good) // 设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.common_default_good) // 设置图片加载或解码过程中发生错误显示的图片
	.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)// 图片的解码类型
			.resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100))
			.build();// 构建完成

	public CategoryGridAdapter2(Context context,
			ArrayList<CategoryGrid> items) {
		this.context = context;
		// The caller's list is kept by reference, so changes the caller makes show up after
		// notifyDataSetChanged without building a new adapter.
		this.items = items;
		inflater = LayoutInflater.from(context);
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_category_references_gridview, null);
			holder.rightLine = convertView.findViewById(R.id.right_line);
			holder.bottomLine = convertView.findViewById(R.id.bottom_line);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
			holder.nameText = (TextView) convertView.findViewById(R.id.category_name_text);
			holder.introText = (TextView) convertView.findViewById(R.id.category_introduce_text);
			holder.image = (CircleImageView) convertView.findViewById(R.id.category_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding, so a recycled cell keeps whatever its previous position
		// drew.
		final CategoryGrid category = items.get(position);
		if (category != null) {
			ImageLoader.getInstance().displayImage(category.getImgUrl(),holder.image,options);
			holder.nameText.setText(category.getName());
			// Both text views receive the category name.
			holder.introText.setText(category.getName());
			// A new listener is attached on each bind, replacing the one from the cell's previous
			// use, so the captured category always matches the position now shown.
			holder.linearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CategoryMaterialActivity.class);
					intent.putExtra("category_id", category.getGridId());
					intent.putExtra("category_name", category.getName());
					intent.putExtra("type", category.getWemediaType());
					context.startActivity(intent);
				}
			});
			// Even positions are treated as the left cell of a row of two. They always show the
			// right divider, and they hide the bottom one when they sit in the last row. With 5
			// items, positions 0, 2 and 4 get a right line and only position 4 loses its bottom
			// line. With 4 items, positions 2 and 3 both lose it.
			if (position % 2 == 0) {
				holder.rightLine.setVisibility(View.VISIBLE);
				if (position == this.items.size() - 1 || position == this.items.size() - 2) {
					holder.bottomLine.setVisibility(View.GONE);
				} else {
					holder.bottomLine.setVisibility(View.VISIBLE);
				}
			} else {
				holder.rightLine.setVisibility(View.GONE);
				// An odd position is the right cell of its row, so it is in the last row only when
				// it is the final item.
				if (position == this.items.size() - 1) {
					holder.bottomLine.setVisibility(View.GONE);
				} else {
					holder.bottomLine.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		private View rightLine, bottomLine;
		private LinearLayout linearLayout;
		private CircleImageView image;
		private TextView nameText, introText;
	}

}
