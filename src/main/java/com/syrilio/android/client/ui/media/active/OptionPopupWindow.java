/*
 * Shows a focusable popup listing either fixed age labels (type 1) or the names of the given
 * SortInfo categories (type 2), with the row whose label equals the entry at index selected marked
 * by a check drawable. The constructor inflates the layout and wires three ways to dismiss: the
 * cancel button, the pop_other view, and a touch released above the title. It then builds keywords
 * through fillOptions before OptionAdapter reads that list. A tapped row is reported to
 * OptionSelectListener as its position plus the popup's type, and selecting a row does not close
 * the popup.
 */
package com.syrilio.android.client.ui.media.active;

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
import com.syrilio.android.client.model.SortInfo;

import java.util.ArrayList;

/**
 * 活动分类弹出框
 */
public class OptionPopupWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	// 年龄1;分类2
	private int type;
	private TextView titleText;
	private ListView optionList;
	private Button cancelButton;
	private View popupView;

	private ArrayList<SortInfo> categories;
	private ArrayList<String> keywords;
	private OptionAdapter optionAdapter;
	private OptionSelectListener listener;

	public OptionPopupWindow(Activity context, OptionSelectListener listener, int type,
							 int selected, ArrayList<SortInfo> categories) {
		super(context);

		this.listener = listener;
		this.type = type;
		// 初始化界面元素
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.layout_common_popwin, null);
		titleText = (TextView) popupView.findViewById(R.id.pop_title);
		cancelButton = (Button) popupView.findViewById(R.id.pop_cancel);
		View otherView = popupView.findViewById(R.id.pop_other);
		optionList = (ListView) popupView.findViewById(R.id.pop_list);

		setContentView(popupView);
		// --- 设置显示属性 ---
		// 设置弹出窗体的宽度和高度
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// 取消按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		otherView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		// 触摸位置在选择框上方时销毁弹出框
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				int height = popupView.findViewById(R.id.pop_title).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		// 获取某项选项的内容
		this.categories = categories;
		// fillOptions must run before the adapter is built because it creates keywords and sets
		// the title. selected must be a valid index into the resulting list, such as 0 to 7 for
		// type 1 or below categories.size() for type 2. Otherwise keywords.get throws, and any
		// other type leaves keywords empty.
		fillOptions(type);
		optionAdapter = new OptionAdapter(context, keywords,
				keywords.get(selected));
		optionList.setAdapter(optionAdapter);
		optionList.setOnItemClickListener(this);
	}

	// 填充弹出框中的内容
	private void fillOptions(int type) {
		keywords = new ArrayList<>();
		switch (type) {
			case 1: // 年龄
				titleText.setText("适合年龄");
				keywords.addAll(getOptions(1));

				break;
			case 2: // 分类
				titleText.setText("活动分类");
				// Names are copied in list order, so a position reported for type 2 indexes
				// categories directly.
				for (int i = 0; i < categories.size(); i++) {
					keywords.add(categories.get(i).getName());
				}
				break;
		}
	}

	/**
	 * Returns a new list on each call: eight age labels for type 1, seventeen fixed activity
	 * labels for type 2, and an empty list for any other type. fillOptions reads only the type 1
	 * table.
	 */
	public static ArrayList<String> getOptions(int type) {
		ArrayList<String> keywords = new ArrayList<String>();
		switch (type) {
			case 1: // 年龄
				keywords.add("不限");
				keywords.add("准备怀孕");
				keywords.add("孕期");
				keywords.add("0-18个月");
				keywords.add("18个月-3岁");
				keywords.add("3-6岁");
				keywords.add("6-9岁");
				keywords.add("9-12岁");
				break;
			case 2: // 活动分类
				keywords.add("征文征图");
				keywords.add("互动游戏");
				keywords.add("读书会");
				keywords.add("招聘招募");
				keywords.add("节日聚会");
				keywords.add("运动健身");
				keywords.add("亲子出游");
				keywords.add("音乐/演出");
				keywords.add("比赛/表演");
				keywords.add("参观/展览");
				keywords.add("爱心公益");
				keywords.add("课程试听");
				keywords.add("讲座访谈");
				keywords.add("创意手工");
				keywords.add("游园集市");
				keywords.add("试用试读");
				keywords.add("其他活动");
				break;

		}
		return keywords;
	}

	// 选择项目事件
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// position indexes keywords, the list the adapter shows. The popup stays open, so the
		// listener decides whether to dismiss it.
		listener.onSelect(position, type);
	}

	// 弹窗选项listener
	public interface OptionSelectListener {
		void onSelect(int position, int type);
	}

	// 结果选项adapter
	private class OptionAdapter extends BaseAdapter {
		private Context context;

		private ArrayList<String> options;
		private String selected;

		private LayoutInflater inflater;

		public OptionAdapter(Context context, ArrayList<String> options, String selected) {
			this.context = context;
			this.options = options;
			this.selected = selected;

			this.inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return options.size();
		}

		public Object getItem(int position) {
			return options.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_common_popwin,
						null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.pop_name);
			ImageView radio = (ImageView) convertView
					.findViewById(R.id.pop_radio);

			name.setText(options.get(position));
			// The row is reset to the unchecked drawable first because convertView may be a
			// recycled row that was showing the checked one. Selection is matched by label text,
			// so every row whose label equals selected is checked.
			radio.setBackgroundResource(R.drawable.common_check_default);

			if (selected.equals(options.get(position))) {
				radio.setBackgroundResource(R.drawable.common_check_blue);
				radio.setFocusable(false);
			}
			return convertView;
		}
	}
}
