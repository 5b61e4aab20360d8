/*
 * Shows a full-screen popup listing sort options, marks the current one and reports the option the
 * user taps. The constructor stores the caller's list and current option, then setupViews sends
 * outside taps and row taps to this object. SortAdapter reuses the category row layout and reads
 * selectedSort to colour the matching row. Tapping a row dismisses the popup and then calls
 * OnSortSelectListener when it is set.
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
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 图书排序Popup
 */
public class SortPopup extends PopupWindow implements OnClickListener,
		OnItemClickListener {

	private BaseActivity activity;

	private View rootView;
	private ListView listView;

	/**
	 * The caller's list, shared with the adapter rather than copied.
	 */
	private ArrayList<SortInfo> sorts;
	/**
	 * Matched with equals, so the highlight and the scroll position depend on how SortInfo defines
	 * equality.
	 */
	private SortInfo selectedSort;

	private SortAdapter adapter;

	private OnSortSelectListener listener;

	@SuppressWarnings("deprecation")
	public SortPopup(BaseActivity context, ArrayList<SortInfo> sortItems,
			SortInfo selectedSort) {
		super(context);
		this.activity = context;
		this.sorts = sortItems;
		this.selectedSort = selectedSort;

		LayoutInflater layout = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layout.inflate(R.layout.layout_pop_sort_list, null);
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
		if (sorts != null) {
			adapter = new SortAdapter(activity, sorts);
			listView.setAdapter(adapter);
			if (selectedSort != null) {
				// Stops at the first match; if none matches, the list is not scrolled.
				for (int i = 0; i < sorts.size(); i++) {
					if (sorts.get(i).equals(selectedSort)) {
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
			listener.onSortSelected(sorts.get(pos));
		}
	}

	/**
	 * 图书排序选择回调接口
	 */
	public interface OnSortSelectListener {
		/** 选中图书排序 */
		void onSortSelected(SortInfo item);
	}
	
	/**
	 * Without a listener, choosing a sort only closes the popup.
	 */
	public void setListener(OnSortSelectListener l) {
		this.listener = l;
	}

	/**
	 * getItem returns the position; callers read sorts by index instead.
	 */
	private class SortAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SortInfo> sorts;
		private LayoutInflater infalter;

		SortAdapter(Context context, ArrayList<SortInfo> items) {
			this.context = context;
			this.sorts = items;
			infalter = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return sorts.size();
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
				// Reuses the category row layout, so the view ids below are the category ones.
				view = infalter.inflate(R.layout.item_pop_category_list, null);
			}

			TextView itemName = (TextView) view
					.findViewById(R.id.category_name);
			View itemLineView = view.findViewById(R.id.category_line);
			SortInfo info = sorts.get(position);
			itemName.setText(info.getName());

			// The chosen sort is drawn in orange, text and line; all others use the default text
			// and line colours.
			if (selectedSort != null && selectedSort.equals(info)) {
				itemName.setTextColor(activity.getResources().getColor(
						R.color.common_orange));
				itemLineView.setBackgroundColor(activity.getResources().getColor(
						R.color.common_orange));
			} else {
				itemName.setTextColor(activity.getResources().getColor(
						R.color.common_text33));
				itemLineView.setBackgroundColor(activity.getResources().getColor(
						R.color.common_line));
			}

			return view;
		}
	}
}
