/*
 * Shows a bottom-style popup that lists the choices for one filter type and reports the tapped row
 * to a listener. The constructor inflates the layout and wires three ways to close it: the cancel
 * button, the other view, and a touch released above the title. It then fills the title and
 * options through loadOptions and binds an adapter that marks one preselected row. A tap passes
 * the row position and the filter type back, and the caller maps the position to a label with the
 * static getOptionsFor.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;

import java.util.ArrayList;

/**
 * 功能描述：商品筛选
 */
public class FilterPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	/**
	 * Receives every row tap; the popup does not dismiss itself on selection.
	 */
	private OnOptionSelectedListener listener;
	/**
	 * Filter type 1 to 5, sent back with each selection so one listener can serve several popups.
	 */
	private int type;
	private TextView titleView;
	private Button cancelButton;
	private ListView optionList;
	private OptionAdapter optionAdapter;
	private View contentView;
	private ArrayList<String> options;

	/**
	 * option chooses the filter type and selected is the row index drawn as checked; an index
	 * outside the list checks nothing.
	 */
	public FilterPopupWindow(Activity activity, OnOptionSelectedListener listener, int option, int selected) {
		super(activity);
		this.listener = listener;
		this.type = option;

		// 加载布局文件
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_common_popwin, null);
		titleView = (TextView) contentView.findViewById(R.id.pop_title);
		cancelButton = (Button) contentView.findViewById(R.id.pop_cancel);
		View otherView = contentView.findViewById(R.id.pop_other);
		optionList = (ListView) contentView.findViewById(R.id.pop_list);
		setContentView(contentView);
		
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);// 设置弹出窗的width
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗的height
		setFocusable(true);// 使弹出窗可以获得焦点
		setBackgroundDrawable(new ColorDrawable(0xb0000000));// 设置弹出窗的背景

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		otherView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Returns true for every event, so the content view consumes all touches. Only an
		// ACTION_UP whose y lies above the title's top edge dismisses, and a release on the title
		// or list rows does not.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.pop_title).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) { // 手指在标题上方抬起时关闭弹出框
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		
		// Must run before the adapter is built, because it creates the options list that the
		// adapter holds.
		loadOptions(option);
		optionAdapter = new OptionAdapter(activity, options, selected);
		optionList.setAdapter(optionAdapter);
		optionList.setOnItemClickListener(this);
	}

	/**
	 * Sets the title and loads the labels for the type. Any type outside 1 to 5 leaves the list
	 * empty and the title unchanged.
	 */
	private void loadOptions(int option) {
		options = new ArrayList<String>();
		switch (option) {
		case 1:
			titleView.setText("适合年龄");
			options.addAll(getOptionsFor(1));
			break;
		case 2:
			titleView.setText("开本");
			options.addAll(getOptionsFor(2));
			break;
		case 3:
			titleView.setText("装帧");
			options.addAll(getOptionsFor(3));
			break;
		case 4:
			titleView.setText("语种");
			options.addAll(getOptionsFor(4));
			break;
		case 5:
			titleView.setText("版次印次");
			options.addAll(getOptionsFor(5));
			break;
		}
	}
	
	/**
	 * Returns a new list on each call, in the same order as the popup rows, so the position the
	 * listener receives indexes it directly. For example, type 3 with position 1 gives "精装". An
	 * unknown type gives an empty list.
	 */
	public static ArrayList<String> getOptionsFor(int type) {
		ArrayList<String> list = new ArrayList<String>();
		switch (type) {
		case 1:
			list.add("0-18个月");
			list.add("18个月-3岁");
			list.add("3-6岁");
			list.add("6-9岁");
			list.add("9-12岁");
			list.add("全年龄段");
			break;
		case 2:
			list.add("64开");
			list.add("32开");
			list.add("大32开");
			list.add("24开");
			list.add("16开");
			list.add("大16开");
			list.add("异型开本");
			break;
		case 3:
			list.add("平装");
			list.add("精装");
			list.add("盒装(平装)");
			list.add("盒装(精装)");
			break;
		case 4:
			list.add("简体中文");
			list.add("繁体中文");
			list.add("双语读物");
			list.add("原版");
			break;
		case 5:
			list.add("1版1次");
			list.add("1版2次");
			list.add("1版3次");
			list.add("1版4次");
			list.add("2版1次");
			list.add("2版2次");
			list.add("2版3次");
			list.add("2版4次");
			break;
		}
		return list;
	}

	public interface OnOptionSelectedListener {
		void onSelected(int position, int option);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		listener.onSelected(position, type);
	}

	/**
	 * Draws each option with a radio image; the checked index is fixed when the adapter is built.
	 */
	private class OptionAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> options;
		private int selectedIndex;
		private LayoutInflater inflater;

		public OptionAdapter(Context context, ArrayList<String> options, int selected) {
			this.context = context;
			this.options = options;
			this.selectedIndex = selected;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, so the image is reset to the default state first.
		 * Without that reset, a reused row that once showed the selected row's check would keep
		 * it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_common_popwin, null);
			}

			TextView optionName = (TextView) convertView.findViewById(R.id.pop_name);
			ImageView optionState = (ImageView) convertView.findViewById(R.id.pop_radio);

			optionName.setText(options.get(position));
			optionState.setBackgroundResource(R.drawable.common_check_default);
			if (selectedIndex == position) {
				optionState.setBackgroundResource(R.drawable.common_check_blue);
				optionState.setFocusable(false);
			}

			return convertView;
		}
	}
}
