/*
 * Binds a list of MediaImage records to ListView rows showing each record's image, name, author,
 * formatted creation time and browse count. getView reuses row views through a holder kept in each
 * row's tag. Each row's manage icon opens a small popup menu, and the chosen entry is passed to
 * the OnMediaActionListener as a delete or move call with the row position. setSelectMode turns on
 * a select mode that shows checkboxes and records ticked positions in the shared checkedPositions
 * map, which callers read through getCheckedPositions. Drawing any row outside select mode empties
 * that map.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.MediaImage;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ArticleAdapter2 extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MediaImage> articles;
	private OnMediaActionListener listener;

	/**
	 * Maps row position to true for each ticked row. An unticked position is removed rather than
	 * set to false, so the key set alone is the selection.
	 */
	public HashMap<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();

	private boolean selectMode;

	/**
	 * Labels for the popup menu. Their array order fixes the index handled in showPopMenu: index 0
	 * leads to onMediaDeleted and index 1 to onMediaMoved.
	 */
	private String[] menuItems = new String[] { "删除", "分类" };

	public ArticleAdapter2(Context context, ArrayList<MediaImage> articles) {
		this.context = context;
		this.articles = articles;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Copied into a final local so the checkbox listener created below can capture the row
		// position.
		final int pos = position;

		ArticleViewHolder articleViewHolder = null;
		// A new row is inflated and its child views are looked up once, then stored as the row's
		// tag. A recycled row skips the lookups and reuses that holder.
		if (convertView == null) {
			articleViewHolder = new ArticleViewHolder();
			convertView = inflater.inflate(R.layout.item_media_article_type_list, null);
			articleViewHolder.checkLinear = (LinearLayout) convertView.findViewById(R.id.article_check_linear);
			articleViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.article_check_box);
			articleViewHolder.image = (ImageView) convertView.findViewById(R.id.article_image);
			articleViewHolder.name = (TextView) convertView.findViewById(R.id.article_name);
			articleViewHolder.source = (TextView) convertView.findViewById(R.id.article_source);
			articleViewHolder.time = (TextView) convertView.findViewById(R.id.article_time);
			articleViewHolder.browseNum = (TextView) convertView.findViewById(R.id.article_browse_num);
			articleViewHolder.manager = (LinearLayout) convertView.findViewById(R.id.article_manager);
			articleViewHolder.managerImage = (ImageView) convertView.findViewById(R.id.article_manager_image);
			convertView.setTag(articleViewHolder);
		} else {
			articleViewHolder = (ArticleViewHolder) convertView.getTag();
		}

		final MediaImage article = articles.get(position);

		ImageLoader.getInstance().displayImage(article.getImageUrl(), articleViewHolder.image);

		// An empty name is cleared explicitly because a recycled row would otherwise keep the text
		// of the item it showed before.
		if (!StringUtils.isEmpty(article.getName())) {
			articleViewHolder.name.setText(article.getName());
		} else {
			articleViewHolder.name.setText("");
		}

		if (!StringUtils.isEmpty(article.getAuthor())) {
			articleViewHolder.source.setText(article.getAuthor());
		} else {
			articleViewHolder.source.setText("未知");
		}

		String time = DateUtils.formatDate(article.getCreateTime(), DateUtils.DATE_FORMAT);
		articleViewHolder.time.setText(time);

		articleViewHolder.browseNum.setText(String.valueOf(article.getBrowseNum()));

		// A tap on the wider manager area is passed on to the icon inside it, so both open the
		// same menu anchored on the icon.
		articleViewHolder.manager.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View managerImg = v.findViewById(R.id.article_manager_image);
				managerImg.performClick();

			}
		});
		articleViewHolder.managerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopMenu(v, pos);
			}
		});

		if (selectMode) {
			// The old listener is detached before setChecked. Otherwise restoring the state of a
			// recycled row would fire the listener of the row it last showed and write that row's
			// position into checkedPositions.
			articleViewHolder.checkBox.setOnCheckedChangeListener(null);
			// A position counts as ticked when it has any entry in the map.
			articleViewHolder.checkBox.setChecked(checkedPositions.get(position) != null);
			articleViewHolder.checkLinear.setVisibility(View.VISIBLE);
			articleViewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						checkedPositions.put(pos, true);
					} else {
						checkedPositions.remove(pos);
					}
				}
			});
		} else {
			// Drawing a row outside select mode empties the whole selection. Turning select mode
			// off therefore discards all earlier ticks during the redraw that setSelectMode
			// triggers.
			checkedPositions.clear();
			articleViewHolder.checkLinear.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void showPopMenu(View view, final int position) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop, null);
		// The width is a quarter of the screen width less 20 pixels; on a 1080-pixel screen that
		// gives (1080 - 20) / 4 = 265. The final true makes the popup focusable.
		final PopupWindow popup = new PopupWindow(contentView, (DisplayUtils2.getScreenWidth(context) - 20) / 4, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		// The background has alpha 0, so only the inflated content view is visible.
		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));

		ListView listview = (ListView) contentView.findViewById(R.id.listview);
		listview.setAdapter(new DropDownAdapter(context, toList(menuItems)));

		// The popup is dismissed before the listener is called. The listener receives the captured
		// row position, not the menu index.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				popup.dismiss();
				switch (index) {
				case 0:
					if (listener != null)
						listener.onMediaDeleted(position);
					break;
				case 1:
					if (listener != null)
						listener.onMediaMoved(position);
					break;
				}
			}
		});

		// Shown below the tapped icon, shifted 5 pixels to the left.
		popup.showAsDropDown(view, -5, 0);
	}

	/**
	 * Copies the menu array into a new ArrayList, the form handed to DropDownAdapter.
	 */
	private ArrayList<String> toList(String[] arrays) {
		ArrayList<String> list = new ArrayList<String>();
		Collections.addAll(list, arrays);
		return list;
	}

	private final class ArticleViewHolder {
		private LinearLayout checkLinear;
		private CheckBox checkBox;
		private ImageView image;
		private TextView name;
		private TextView source;
		private TextView time;
		private TextView browseNum;
		private LinearLayout manager;
		private ImageView managerImage;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	/**
	 * The redraw makes every visible row show or hide its checkbox. Switching the mode off also
	 * clears checkedPositions during that redraw.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;

		notifyDataSetChanged();
	}

	public void setListener(OnMediaActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the live map, not a copy, so later checkbox changes appear in what the caller holds.
	 */
	public HashMap<Integer, Boolean> getCheckedPositions() {
		return checkedPositions;
	}
}
