/*
 * Binds a list of AgentCategory rows to a list widget, showing each category's name, its agent
 * count in brackets and a divider on all but the last row. The adapter and its callers share one
 * ArrayList: removeItem, addItem and getItems change or expose the same list that getView reads,
 * and none of them refresh the view, so callers call notifyDataSetChanged afterwards. setEditMode
 * switches rows between a browse look and an edit look, whose edit and delete icons report the row
 * position through the two listener interfaces.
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
import com.syrilio.android.client.model.AgentCategory;
import com.syrilio.android.client.view.ViewCacheUtil;

import java.util.ArrayList;

public final class CategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean editMode;
	private ArrayList<AgentCategory> items;
	private OnDeleteClickListener deleteListener;
	private OnEditClickListener editListener;

	public CategoryAdapter(Context context, ArrayList<AgentCategory> items) {
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The lookup uses the list's equals check. A category not in the list gives index -1, and
	 * ArrayList.remove(-1) throws IndexOutOfBoundsException.
	 */
	public void removeItem(AgentCategory category) {
		int position = items.indexOf(category);
		items.remove(position);
	}

	public void addItem(AgentCategory category, int position) {
		items.add(position, category);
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
		// The id is the position, so the ids of all later rows shift when an item is removed or
		// inserted.
		return position;
	}

	/**
	 * Returns the field itself, so edits made through it show up on the next redraw.
	 */
	public ArrayList<AgentCategory> getItems() {
		return items;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
		this.deleteListener = onDeleteClickListener;
	}

	public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
		this.editListener = onEditClickListener;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	public void setEditMode(boolean isEditMode) {
		this.editMode = isEditMode;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			// A recycled row is reused as it is. Each visibility below is set on every call, so a
			// row does not keep the look of the category it showed before.
			view = inflater.inflate(R.layout.item_category, null);
		}
		TextView nameText = (TextView) ViewCacheUtil.findCachedView(view,
				R.id.category_name);
		TextView numberText = (TextView) ViewCacheUtil.findCachedView(view,
				R.id.category_number);
		ImageView editImage = (ImageView) ViewCacheUtil.findCachedView(view,
				R.id.category_edit_image);
		ImageView deleteImage = (ImageView) ViewCacheUtil.findCachedView(view,
				R.id.category_delete_image);
		ImageView dragImage = (ImageView) ViewCacheUtil.findCachedView(view,
				R.id.category_drag_image);
		ImageView arrowImage = (ImageView) ViewCacheUtil.findCachedView(view,
				R.id.category_arrow);
		View lineView = ViewCacheUtil.findCachedView(view, R.id.view_line);

		AgentCategory category = items.get(position);

		nameText.setText(category.getName());
		// An agent number of 5 is shown as (5).
		numberText.setText("(" + category.getAgentNumber() + ")");

		// Only the last row hides its divider: with three items, position 2 gets no line.
		if (position == items.size() - 1) {
			lineView.setVisibility(View.GONE);
		} else {
			lineView.setVisibility(View.VISIBLE);
		}

		if (editMode) {
			// Category id -1 cannot be edited, deleted or moved
			if (Integer.parseInt(category.getAgentShopCategoryId()) == -1) {
				editImage.setVisibility(View.GONE);
				deleteImage.setVisibility(View.GONE);
				dragImage.setVisibility(View.GONE);
			} else {
				editImage.setVisibility(View.VISIBLE);
				deleteImage.setVisibility(View.VISIBLE);
				dragImage.setVisibility(View.VISIBLE);
			}
			arrowImage.setBackgroundResource(R.drawable.category_unclick);
			// The listener captures this call's position and is replaced each time the row is
			// bound, so a click reports the row's current position rather than the one it had when
			// first inflated.
			editImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != editListener) {
						editListener.onEditClick(position);
					}
				}
			});
			deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != deleteListener) {
						deleteListener.onDeleteClick(position);
					}
				}
			});
		} else {
			// The listeners set in edit mode stay attached, but the hidden icons cannot be
			// clicked.
			editImage.setVisibility(View.GONE);
			deleteImage.setVisibility(View.GONE);
			dragImage.setVisibility(View.GONE);
			arrowImage.setBackgroundResource(R.drawable.common_arrow_gray_right);
		}
		return view;
	}

	public interface OnDeleteClickListener {
		void onDeleteClick(int position);
	}

	public interface OnEditClickListener {
		void onEditClick(int position);
	}
}
