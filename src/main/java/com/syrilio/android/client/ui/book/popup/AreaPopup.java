/*
 * Shows a full-screen popup with three side-by-side lists for picking an area at one of three
 * levels, loaded from the area.json asset. AreaParser turns the asset into a top-level list and
 * two maps that key each child list by its parent's id. Clicking a row on one level fills the next
 * list from those maps and puts a leading row first that stands for the whole parent. Choosing a
 * leading row or a third-level row reports a City to OnAreaSelectListener and dismisses. The
 * selected* fields are shared with the three adapters, which read them to highlight rows, and a
 * previously chosen area is restored on construction by replaying clicks on the first two lists.
 */
package com.syrilio.android.client.ui.book.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.City;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.AssetUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图书地区选择Popup
 */
public class AreaPopup extends PopupWindow implements OnClickListener {

	/**
	 * Cast from the constructor's Activity; each adapter builds its inflater from it.
	 */
	private BaseActivity activity;

	private View rootView;
	private FrameLayout firstFrame;
	private FrameLayout secondFrame;
	private FrameLayout thirdFrame;
	private ListView firstList;
	private ListView secondList;
	private ListView thirdList;
	private View otherView;

	/**
	 * Area passed in to be restored when the popup opens; the length of its id decides how many
	 * levels are restored.
	 */
	private City selectedArea;
	/**
	 * Current pick on each level, read by the matching adapter's getView to highlight a row; reset
	 * to null when a leading whole-parent row is chosen.
	 */
	private City selectedFirst;
	private City selectedSecond;
	private City selectedThird;

	/**
	 * After setupViews this holds the top-level areas, with the catch-all entry added at index 0.
	 */
	private List<City> firstItems = new ArrayList<City>();
	/**
	 * Child lists keyed by parent id. The lists are changed in place when a leading row is
	 * inserted, so the insert lasts as long as the popup.
	 */
	private HashMap<String, List<City>> secondItemsMap = new HashMap<String, List<City>>();
	private HashMap<String, List<City>> thirdItemsMap = new HashMap<String, List<City>>();

	private FirstLevelAdapter firstAdapter;
	private SecondLevelAdapter secondAdapter;
	private ThirdLevelAdapter thirdAdapter;

	private OnAreaSelectListener listener;

	@SuppressWarnings("deprecation")
	public AreaPopup(Activity context, City slectedArea) {
		super(context);
		this.activity = (BaseActivity) context;
		this.selectedArea = slectedArea;

		LayoutInflater layout = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layout.inflate(R.layout.layout_pop_area_list, null);
		setContentView(rootView);

		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setupViews();
	}

	private void setupViews() {
		firstFrame = (FrameLayout) rootView.findViewById(R.id.frameLayout1);
		secondFrame = (FrameLayout) rootView.findViewById(R.id.frameLayout2);
		thirdFrame = (FrameLayout) rootView.findViewById(R.id.frameLayout3);
		firstList = (ListView) rootView.findViewById(R.id.area_list1);
		secondList = (ListView) rootView.findViewById(R.id.area_list2);
		thirdList = (ListView) rootView.findViewById(R.id.area_list3);
		otherView = rootView.findViewById(R.id.pop_other);
		// Tapping the area around the lists closes the popup without reporting anything.
		otherView.setOnClickListener(this);

		AreaParser parser = new AreaParser();
		// The whole asset text is parsed three times below, once for each level key.
		String json = AssetUtils.readAssetText(activity, "area.json");

		// As AreaParser reads them, area0 maps an id to a name, while area1 and area2 map a parent
		// id to an array of [name, id] pairs.
		firstItems = parser.parseAreas(json, "area0");
		secondItemsMap = parser.parseAreaMap(json, "area1");
		thirdItemsMap = parser.parseAreaMap(json, "area2");

		// parseAreas builds an ArrayList, so this cast holds. teams and firstItems are the same
		// list, so the insert below moves every top-level index up by one.
		final ArrayList<City> teams = (ArrayList<City>) firstItems;
		// Catch-all top-level row with id 0001; choosing it reports this object itself.
		City all = new City();
		all.setId("0001");
		all.setCityName("全国");
		teams.add(0, all);

		// Indexes of the restored picks in the lists as parsed, or -1 when not found. The second-
		// and third-level indexes are counted before any leading row is inserted.
		int pos1 = -1;
		int pos2 = -1;
		int pos3 = -1;
		// Ids nest by prefix: a 16-character id begins with its 12-character parent, which begins
		// with its 8-character parent. For a 16-character id, id1 is characters 0-7, id2 is
		// characters 0-11 and id3 is the whole id. Any other length leaves all three null, and
		// nothing is restored.
		if (selectedArea != null) {
			String id1 = null;
			String id2 = null;
			String id3 = null;
			// 地区编码: 8位为一级, 12位为二级, 16位为三级
			if (selectedArea.getId().length() == 16) {
				id1 = selectedArea.getId().substring(0, 8);
				id2 = selectedArea.getId().substring(0, 12);
				id3 = selectedArea.getId();
			} else if (selectedArea.getId().length() == 12) {
				id1 = selectedArea.getId().substring(0, 8);
				id2 = selectedArea.getId();
			} else if (selectedArea.getId().length() == 8) {
				id1 = selectedArea.getId();
			}

			// Each scan runs to the end, so if an id appears twice the last match wins.
			if (!StringUtils.isEmpty(id1)) {
				for (int i = 0; i < teams.size(); i++) {
					if (teams.get(i).getId().equals(id1)) {
						selectedFirst = teams.get(i);
						pos1 = i;
					}
				}
			}

			if (!StringUtils.isEmpty(id2)) {
				// The second-level list is looked up under id1, because id2 begins with it.
				ArrayList<City> teams2 = (ArrayList<City>) secondItemsMap
						.get(id1);
				for (int i = 0; i < teams2.size(); i++) {
					if (teams2.get(i).getId().equals(id2)) {
						selectedSecond = teams2.get(i);
						pos2 = i;
					}
				}
			}

			if (!StringUtils.isEmpty(id3)) {
				ArrayList<City> teams3 = (ArrayList<City>) thirdItemsMap
						.get(id2);
				for (int i = 0; i < teams3.size(); i++) {
					if (teams3.get(i).getId().equals(id3)) {
						selectedThird = teams3.get(i);
						pos3 = i;
					}
				}
			}
		}

		// The click handlers below are nested: each level's handler installs a new adapter and
		// listener on the next list.
		firstAdapter = new FirstLevelAdapter(activity, teams);
		firstList.setAdapter(firstAdapter);
		firstList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes firstItems, which is the same list as teams, so row 0
						// is the catch-all entry.
						selectedFirst = firstItems.get(position);
						firstAdapter.notifyDataSetChanged();
						// Choosing the catch-all clears every level and reports it. With no
						// listener the popup stays open.
						if (position == 0) {
							selectedFirst = null;
							selectedSecond = null;
							selectedThird = null;
							if (listener != null) {
								listener.onAreaSelected(teams.get(0));
								dismiss();
							}
						} else {
							// This is the map's own list, not a copy. That is why the check below
							// must look for a leading row left by an earlier click on the same
							// parent.
							List<City> seconds = secondItemsMap
									.get(selectedFirst.getId());
							// 已有"全部"项时不再重复插入
							if (seconds.isEmpty()
									|| !seconds.get(0).getId()
											.equals(selectedFirst.getId())) {
								City all = new City();
								all.setId(selectedFirst.getId());
								// The label is a fixed prefix followed by the parent's name; the
								// id is the parent's, which is what the check above tests.
								all.setCityName("全" + selectedFirst.getCityName());
								seconds.add(0, all);
							}
							// Every first-level click replaces the second list's adapter and
							// listener.
							secondAdapter = new SecondLevelAdapter(activity,
									(ArrayList<City>) seconds);
							secondList.setAdapter(secondAdapter);
							secondList
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long id) {
											// Reads from the same list that was changed in place,
											// so position 0 is the leading row and later positions
											// are real children.
											selectedSecond = secondItemsMap
													.get(
															selectedFirst
																	.getId())
													.get(position);
											secondAdapter
													.notifyDataSetChanged();
											// The leading row reports the first-level City, not
											// the row object built for the label.
											if (position == 0) {
												selectedSecond = null;
												selectedThird = null;
												if (listener != null) {
													listener.onAreaSelected(selectedFirst);
													dismiss();
												}
											} else {
												// Keyed by the second-level id; a leading row is
												// inserted in place here too, as on the level above.
												List<City> thirds = thirdItemsMap
														.get(selectedSecond
																.getId());
												// 已有"全部"项时不再重复插入
												if (thirds.isEmpty()
														|| !thirds.get(0).getId()
																.equals(selectedSecond.getId())) {
													City all = new City();
													all.setId(selectedSecond
															.getId());
													all.setCityName("全"
															+ selectedSecond
																	.getCityName());
													thirds.add(0, all);
												}
												
												thirdAdapter = new ThirdLevelAdapter(
														activity,
														(ArrayList<City>) thirds);
												thirdList
														.setAdapter(thirdAdapter);
												thirdList
														.setOnItemClickListener(new OnItemClickListener() {

															@Override
															public void onItemClick(
																	AdapterView<?> arg0,
																	View arg1,
																	int position,
																	long id) {
																selectedThird = thirdItemsMap
																		.get(selectedSecond
																				.getId())
																		.get(position);
																thirdAdapter.notifyDataSetChanged();
																// The leading row reports the second-level City; any
																// other row reports the chosen third-level City.
																if(position== 0){
																	selectedThird = null;
																	if (listener != null) {
																		listener.onAreaSelected(selectedSecond);
																		dismiss();
																	}
																}else{
																	listener.onAreaSelected(selectedThird);
																	dismiss();
																}
															}
														});
											}
										}
									});
						}
					}
				});

		// Replaying the click fills the second list and inserts its leading row. The next step
		// needs secondAdapter, which only exists after this.
		if (pos1 != -1 && pos1 < firstAdapter.getCount()) {
			firstList.performItemClick(firstList.getChildAt(pos1), pos1,
					firstList.getItemIdAtPosition(pos1));
			firstList.setSelection(pos1);
		}

		// pos2 was counted before the leading row went in, so the row is now at pos2 + 1.
		// Replaying this click inserts the third list's leading row in the same way.
		if (pos2 != -1 && pos2 + 1 < secondAdapter.getCount()) {
			secondList.performItemClick(secondList.getChildAt(pos2 + 1),
					pos2 + 1, secondList.getItemIdAtPosition(pos2 + 1));
			secondList.setSelection(pos2 + 1);
		}

		// The third level is only scrolled, not clicked, so nothing is reported. The highlight
		// comes from selectedThird, which the replayed clicks above do not clear.
		if (pos3 != -1 && pos3 + 1 < thirdAdapter.getCount()) {
			thirdList.setSelection(pos3 + 1);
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

	/**
	 * 地区选择回调接口
	 */
	public interface OnAreaSelectListener {
		/** 选中地区 */
		void onAreaSelected(City area);
	}

	/**
	 * Must be set before any choice can be reported. When it is null, the first- and second-level
	 * branches neither report nor dismiss.
	 */
	public void setListener(OnAreaSelectListener l) {
		this.listener = l;
	}

	/**
	 * Draws first-level names and shades the row whose id equals selectedFirst's. getItem returns
	 * the position, because the click handlers read the lists directly.
	 */
	private class FirstLevelAdapter extends BaseAdapter {
		private ArrayList<City> items;
		private LayoutInflater infalter;

		FirstLevelAdapter(Context context, ArrayList<City> items) {
			this.items = items;
			infalter = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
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
				view = infalter.inflate(R.layout.item_pop_area_list, null);
			}

			TextView searchName = (TextView) view
					.findViewById(R.id.name_text);
			searchName.setText(items.get(position).getCityName());
			if (selectedFirst != null
					&& selectedFirst.getId().equals(items.get(position).getId())) {
				searchName.setBackgroundColor(Color.parseColor("#EEEEEE"));
			} else {
				searchName.setBackgroundColor(Color.parseColor("#DDDDDD"));
			}

			return view;
		}
	}

	/**
	 * Same pattern, keyed to selectedSecond. After the leading row is chosen, selectedSecond is
	 * null, so no row is shaded.
	 */
	private class SecondLevelAdapter extends BaseAdapter {
		private ArrayList<City> items;
		private LayoutInflater infalter;

		SecondLevelAdapter(Context context, ArrayList<City> items) {
			this.items = items;
			infalter = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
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
				view = infalter.inflate(R.layout.item_pop_area_list, null);
			}

			TextView searchName = (TextView) view
					.findViewById(R.id.name_text);
			searchName.setText(items.get(position).getCityName());
			if (selectedSecond != null
					&& selectedSecond.getId().equals(
							items.get(position).getId())) {
				searchName.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				searchName.setBackgroundColor(Color.parseColor("#EEEEEE"));
			}

			return view;
		}
	}

	/**
	 * Marks the third-level pick by text colour rather than by background.
	 */
	private class ThirdLevelAdapter extends BaseAdapter {
		private ArrayList<City> items;
		private LayoutInflater infalter;

		ThirdLevelAdapter(Context context, ArrayList<City> items) {
			this.items = items;
			infalter = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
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
				view = infalter.inflate(R.layout.item_pop_area_list, null);
			}

			TextView searchName = (TextView) view
					.findViewById(R.id.name_text);
			searchName.setText(items.get(position).getCityName());
			if (selectedThird != null
					&& selectedThird.getId().equals(items.get(position).getId())) {
				searchName.setTextColor(Color.parseColor("#FF8447"));
			} else {
				searchName.setTextColor(Color.parseColor("#333333"));
			}

			return view;
		}
	}

	/**
	 * Each call parses the whole JSON string again. A missing key or a value of the wrong JSON
	 * type makes the Gson calls throw.
	 */
	public static class AreaParser {
		public List<City> parseAreas(String json,String key) {
			List<City> items = new ArrayList<City>();
			JsonParser parser = new JsonParser();
			JsonObject jsonObj = null;
			jsonObj = parser.parse(json).getAsJsonObject();
			JsonObject json1 = jsonObj.getAsJsonObject(key);
			// List order follows the key order of the JSON object, and that is the order shown in
			// the list.
			for (Map.Entry<String, JsonElement> entry : json1.entrySet()) {
				City area = new City();
				area.setCityName(entry.getValue().getAsString());
				area.setId(entry.getKey());
				items.add(area);
			}
			return items;
		}

		public HashMap<String, List<City>> parseAreaMap(String json,String key) {
			HashMap<String, List<City>> items = new HashMap<String, List<City>>();
			JsonParser parser = new JsonParser();
			JsonObject jsonObj = null;
			jsonObj = parser.parse(json).getAsJsonObject();
			JsonObject json1 = jsonObj
					.getAsJsonObject(key);
			for (Map.Entry<String, JsonElement> entry : json1.entrySet()) {
				List<City> list = new ArrayList<City>();
				// Each child is a two-element array with the name at index 0 and the id at index
				// 1.
				JsonArray array = entry.getValue().getAsJsonArray();
				for (int i = 0; i < array.size(); i++) {
					City area = new City();
					area.setCityName(array.get(i).getAsJsonArray().get(0).getAsString());
					area.setId(array.get(i).getAsJsonArray().get(1).getAsString());
					list.add(area);
				}

				// Keyed by the parent's id, which is how the click handlers look the lists up.
				items.put(entry.getKey(), list);
			}

			return items;
		}
	}

}
