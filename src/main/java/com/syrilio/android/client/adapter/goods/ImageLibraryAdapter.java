/*
 * Shows a list of image paths, each loaded with rounded corners, and outlines the selected row
 * with an orange background. The selection is kept in selectedPosition and changed through
 * setSelectedPosition, which redraws the list. setPlaceholderType swaps the placeholder drawable
 * and rebuilds the load options, so it has to run before rows are drawn for them to use the new
 * placeholder.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrilio.android.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ImageLibraryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> imagePaths;

	/**
	 * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private int placeholderType;
	private int placeholderRes;
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(placeholderRes)
			.showImageForEmptyUri(placeholderRes)
			.showImageOnFail(placeholderRes).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100)).build(); // 设置图片加载指定格式

	public ImageLibraryAdapter(Context context, ArrayList<String> imagePaths) {
		this.imagePaths = imagePaths;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the path string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_image_library, null);
			holder.linearLayout = (LinearLayout)view.findViewById(R.id.linear_layout);
			holder.imageView = (ImageView)view.findViewById(R.id.image_view);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String path = imagePaths.get(position);
		// Every bind starts a load, and resetViewBeforeLoading in the options clears a recycled
		// row's old picture first.
		ImageLoader.getInstance().displayImage(path, holder.imageView, imageOptions);
		
		// Background 0 removes the highlight so a recycled row that was selected does not stay
		// outlined.
		if(selectedPosition == position){
			holder.linearLayout.setBackgroundResource(R.drawable.common_round_orange_linear_shape10);
		}else{
			holder.linearLayout.setBackgroundResource(0);
		}
		return view;
	}
	
	/**
	 * Any int is accepted; -1 or an out-of-range value leaves no row highlighted, and
	 * notifyDataSetChanged redraws the visible rows.
	 */
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
		notifyDataSetChanged();
	}
	
	// 1 为店招图，2 为分类图
	public void setPlaceholderType(int type){
		this.placeholderType = type;
		// Type 1 selects the shop-sign placeholder and 2 the category one; any other value keeps
		// the previous placeholderRes.
		if(placeholderType == 1){
			placeholderRes = R.drawable.common_default_shop_signs;
		}else if(placeholderType == 2){
			placeholderRes = R.drawable.category_defaule_bg;
		}
		// 占位图变化后重新生成加载配置
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholderRes)
				.showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
	}

	/**
	 * Holds a row's background container and image view.
	 */
	private final class ViewHolder {
		private LinearLayout linearLayout;
		private ImageView imageView;
	}
}
