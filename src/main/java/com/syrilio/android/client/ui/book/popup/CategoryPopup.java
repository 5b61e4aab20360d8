/*
 * Shows a full-screen popup with one list of book categories, highlights the category passed in
 * and reports the row the user taps. The caller supplies both the list and the current category.
 * setupViews routes taps on the outside area and on the list to this object's own handlers.
 * CategoryAdapter reads selectedCategory to colour the matching row. Tapping a row dismisses the
 * popup and then passes the category to OnCategorySelectListener, if one is set.
 */
package com.syrilio.android.client.ui.book.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BookCategory;
import com.syrilio.android.client.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 图书分类选择Popup
 */
public class CategoryPopup extends PopupWindow implements OnClickListener,
		OnItemClickListener {

	private BaseActivity activity;

	private View rootView;
	private ListView listView;

	/**
	 * Kept by reference and shared with the adapter, so the rows shown are the caller's own list.
	 */
	private ArrayList<BookCategory> categories;
	/**
	 * Matched with equals, so both highlighting and scrolling depend on how BookCategory defines
	 * equality.
	 */
	private BookCategory selectedCategory;

	private CategoryAdapter adapter;

	private OnCategorySelectListener listener;

	@SuppressWarnings("deprecation")
	public CategoryPopup(BaseActivity context,
			ArrayList<BookCategory> categoryItems, BookCategory selectedCategory) {
		super(context);
		this.activity = context;
		this.categories = categoryItems;
		this.selectedCategory = selectedCategory;

		LayoutInflater layout = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layout.inflate(R.layout.layout_pop_category_list, null);
		setContentView(rootView);

		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setupViews();
	}

	private void setupViews() {
		View other = rootView.findViewById(R.id.pop_other);
		listView = (ListView) rootView.findViewById(R.id.pop_list);

		other.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		setupList();
	}

	private void setupList() {
		if (categories != null) {
			adapter = new CategoryAdapter(activity, categories);
			listView.setAdapter(adapter);
			if (selectedCategory != null) {
				// Scrolls to the first matching category; if none matches, the list stays at the
				// top.
				for (int i = 0; i < categories.size(); i++) {
					if (categories.get(i).equals(selectedCategory)) {
						listView.setSelection(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_other:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		if (listener != null) {
			listener.onCategorySelected(categories.get(pos));
		}
	}

	/**
	 * 图书分类选择回调接口
	 */
	public interface OnCategorySelectListener {
		/** 选中图书分类 */
		void onCategorySelected(BookCategory item);
	}

	/**
	 * With no listener, tapping a row only closes the popup.
	 */
	public void setListener(OnCategorySelectListener l) {
		this.listener = l;
	}

	/**
	 * getItem returns the position, because onItemClick reads categories directly.
	 */
	private class CategoryAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<BookCategory> categories;
		private LayoutInflater infalter;

		CategoryAdapter(Context context, ArrayList<BookCategory> items) {
			this.context = context;
			this.categories = items;
			infalter = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = infalter.inflate(R.layout.item_pop_category_list, null);
			}

			TextView categoryName = (TextView) view
					.findViewById(R.id.category_name);
			View categoryLine = view.findViewById(R.id.category_line);
			BookCategory category = categories.get(position);
			categoryName.setText(category.getName());

			// The matching row gets orange text and an orange line; all other rows use the default
			// text and line colours.
			if (selectedCategory != null && selectedCategory.equals(category)) {
				categoryName.setTextColor(activity.getResources().getColor(
						R.color.common_orange));
				categoryLine.setBackgroundColor(activity.getResources().getColor(
						R.color.common_orange));
			} else {
				categoryName.setTextColor(activity.getResources().getColor(
						R.color.common_text33));
				categoryLine.setBackgroundColor(activity.getResources().getColor(
						R.color.common_line));
			}

			return view;
		}
	}
}
