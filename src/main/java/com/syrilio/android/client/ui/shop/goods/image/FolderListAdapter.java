/*
 * Binds each folder row map to a row showing the folder name, its image count and a thumbnail.
 * Thumbnails are decoded off the main thread by ImageFileUtil.loadImage and kept in an array
 * indexed by position, so later binds of that row reuse the bitmap instead of decoding again. Each
 * row this adapter inflates is also appended to cachedViews.
 */
package com.syrilio.android.client.ui.shop.goods.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> folders;
	private Context context;

	/**
	 * Sized to the row count in the constructor. An entry stays null until that row's decode
	 * finishes.
	 */
	private Bitmap[] thumbnails;
	private List<View> cachedViews;
	
	private ImageFileUtil fileUtil;

	public FolderListAdapter(Context context,
			List<HashMap<String, String>> folders) {

		this.context = context;
		this.folders = folders;
		thumbnails = new Bitmap[folders.size()];
		fileUtil = new ImageFileUtil(context);
		
		cachedViews = new ArrayList<View>();
	}

	@Override
	public int getCount() {

		return folders.size();
	}

	@Override
	public Object getItem(int position) {

		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		
		View view = convertView;
		FolderViewHolder holder; // 用来构造item的每一个view

		if (position == -1 || position <= -1) {
			// 其余无效使用缓存的view
			holder = (FolderViewHolder) cachedViews.get(position).getTag();
			view = cachedViews.get(position);
		} else {
			holder = new FolderViewHolder();

			// A new row is inflated and given a new holder on each call, whether or not
			// convertView is non-null.
			view = LayoutInflater.from(context).inflate(R.layout.item_folder_list, null);
			holder.thumbnail = (ImageView) view.findViewById(R.id.filephoto_imgview);
			holder.countText = (TextView) view.findViewById(R.id.filecount_textview);
			holder.nameText = (TextView) view.findViewById(R.id.filename_textview);
			view.setTag(holder);
			
			cachedViews.add(view);
		}

		holder.nameText.setText(folders.get(position).get("filename")); // 设置名称
		holder.countText.setText(folders.get(position).get("filecount"));// 设置数量

		 // The callback stores the bitmap at this position and sets it on the view the load was
		 // started for. If the row is bound again before that happens, the slot is still null, so
		 // a second decode starts.
		 if(thumbnails[position] == null) {
				fileUtil.loadImage(holder.thumbnail, new BitmapCallback() {
					public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
						thumbnails[position] = bitmap;
						imageView.setImageBitmap(bitmap);
					}
					
				},folders.get(position).get("imgpath"));
		 }else {
			 // The cached bitmap is shown directly and no new task is started.
			 holder.thumbnail.setImageBitmap(thumbnails[position]);
		 }
		
		return view;
	}

	class FolderViewHolder {

		public ImageView thumbnail; // Item对象:照片缩略图
		public TextView nameText; // Item对象:文件夹名称
		public TextView countText; // Item对象:该文件夹下的图片数量

	}

}
