package com.syrilio.android.client.ui.shop.goods.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.syrilio.android.client.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself, and getCount reads its size on every call.
	 */
	private List<String> paths;

	private Context context;

	private OnImageCheckListener listener;

	public ImageListAdapter(Context context, List<String> list,OnImageCheckListener listener) {
		this.context = context;
		this.paths = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		ImageViewHolder holder = null;
		
		// Standard recycling: a cell is inflated only when no convertView is offered, and its
		// holder is kept in the view's tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_image_list, null);
			holder = new ImageViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			view.setTag(holder);
		} else {
			holder = (ImageViewHolder) view.getTag();
		}

		ImageLoader.getInstance().displayImage("file://" + paths.get(position), holder.imageView);
		// The box shows whether the listener holds this image as selected, so a recycled cell
		// drops the check of the image it showed before.
		holder.checkBox.setChecked(listener != null && listener.isItemChecked(position));
		// A new listener is made on each bind and captures this position and checkbox, so taps on
		// a recycled cell refer to the image it now shows.
		view.setOnClickListener(new ItemClickListener(position,holder.checkBox));

		return view;
	}

	class ImageViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}

	/**
	 * Implementations decide whether to toggle the box; the adapter only sets it on bind, from
	 * isItemChecked.
	 */
	public interface OnImageCheckListener {
		public void onItemChecked(View gridView, int position, CheckBox checkBox);
		public boolean isItemChecked(int position);
	}

	/**
	 * Passes the cell's view, its bound position and its checkbox to the listener.
	 */
	class ItemClickListener implements View.OnClickListener {
		int position;
		CheckBox checkBox;

		public ItemClickListener(int position, CheckBox checkBox) {
			this.position = position;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View view) {
			// A tap does nothing when no listener was given.
			if (paths != null && listener != null) {
				listener.onItemChecked(view,position, checkBox);
			}
		}
	}
}
