/*
 * Lists SortInfo categories with a name and a parenthesised count. When editable, rows also show
 * edit, delete and drag icons, and taps on them are reported by position to OnEditListener and
 * OnDeleteListener. The adapter works directly on the list passed in, and removeItem, insertItem
 * and getItems let callers change it in place. None of these methods, nor setEditable, calls
 * notifyDataSetChanged, so the caller must refresh the list afterwards.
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
import com.syrilio.android.client.view.ViewCacheUtil;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	private ArrayList<SortInfo> items;
	private OnEditListener editListener;
	private OnDeleteListener deleteListener;
	private boolean editable;
	private LayoutInflater inflater;

	public CategoryAdapter(Context context, ArrayList<SortInfo> items) {
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The item must be in the list: indexOf matches by equals and the first match is removed. An
	 * absent item gives -1, and remove then throws IndexOutOfBoundsException.
	 */
	public void removeItem(SortInfo item) {
		int index = items.indexOf(item);
		items.remove(index);
	}

	/**
	 * index may range from 0 to the current size; items at and after it shift down by one.
	 */
	public void insertItem(SortInfo item, int index) {
		items.add(index, item);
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

	public ArrayList<SortInfo> getItems() {
		return items;
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		deleteListener = listener;
	}

	public void setOnEditListener(OnEditListener listener) {
		editListener = listener;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category, null);
		}
		TextView nameView = (TextView) ViewCacheUtil.findCachedView(
				convertView, R.id.category_name);
		TextView numberView = (TextView) ViewCacheUtil.findCachedView(
				convertView, R.id.category_number);
		ImageView editView = (ImageView) ViewCacheUtil
				.findCachedView(convertView, R.id.category_edit_image);
		ImageView deleteView = (ImageView) ViewCacheUtil.findCachedView(
				convertView, R.id.category_delete_image);
		ImageView dragView = (ImageView) ViewCacheUtil.findCachedView(
				convertView, R.id.category_drag_image);
		ImageView arrowView = (ImageView) ViewCacheUtil.findCachedView(
				convertView, R.id.category_arrow);
		View lineView = ViewCacheUtil.findCachedView(convertView,
				R.id.view_line);

		SortInfo item = items.get(position);
		if (item != null) {
			// An empty name is set to an empty string rather than skipped, so a recycled row does
			// not keep the previous row's text.
			if (!StringUtils.isEmpty(item.getName())) {
				nameView.setText(item.getName());
			} else {
				nameView.setText("");
			}
			// The logo field is shown as the count, so "5" becomes "(5)", and an empty value shows
			// "(0)".
			if (!StringUtils.isEmpty(item.getLogo())) {
				numberView.setText("(" + item.getLogo() + ")");
			} else {
				numberView.setText("(0)");
			}
			// Only the last row hides its divider line.
			if (position == items.size() - 1) {
				lineView.setVisibility(View.GONE);
			} else {
				lineView.setVisibility(View.VISIBLE);
			}

			if (editable) {
				// Rows with an empty id get no edit, delete or drag icons even in edit mode,
				// though their arrow still switches to the edit-mode drawable.
				if (StringUtils.isEmpty(item.getId())) {
					editView.setVisibility(View.GONE);
					deleteView.setVisibility(View.GONE);
					dragView.setVisibility(View.GONE);
				} else {
					editView.setVisibility(View.VISIBLE);
					deleteView.setVisibility(View.VISIBLE);
					dragView.setVisibility(View.VISIBLE);
				}
				arrowView.setBackgroundResource(R.drawable.category_unclick);
				// Listeners are set only in the editable branch. Outside it the icons are hidden,
				// so a listener left on a recycled view cannot be tapped.
				editView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editListener != null) {
							editListener.onEdit(position);
						}
					}
				});
				deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deleteListener != null) {
							deleteListener.onDelete(position);
						}
					}
				});
			} else {
				editView.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
				dragView.setVisibility(View.GONE);
				arrowView.setBackgroundResource(R.drawable.common_arrow_gray_right);
			}

		}

		return convertView;
	}

	public interface OnEditListener {
		public void onEdit(int position);
	}

	public interface OnDeleteListener {
		public void onDelete(int position);
	}

}
