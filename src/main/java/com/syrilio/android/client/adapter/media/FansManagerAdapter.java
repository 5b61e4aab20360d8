/*
 * Lists fans with avatar, nickname and creation date. In selectable mode each row also shows a
 * checkbox whose state is kept in checkedStates by row position. Taps on a row's group button are
 * passed by position to the OnGroupClickListener, and the action is left to the caller.
 * setSelectable does not refresh the list, so the caller must call notifyDataSetChanged for
 * visible rows to show or hide their checkboxes.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Fans;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 粉丝
 * 
 */
public class FansManagerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Fans> items;
	private boolean selectable;
	// 用于记录用户选择 可多选
	public HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
	private OnGroupClickListener groupClickListener;

	public FansManagerAdapter(Context context, ArrayList<Fans> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * @param selectable
	 *            the selectable to set
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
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

	/**
	 * @return the checkedStates
	 */
	public HashMap<Integer, Boolean> getCheckedStates() {
		// Returns the live map, not a copy.
		return checkedStates;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FansHolder holder;
		if (convertView == null) {
			holder = new FansHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_fans_manager, null);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.user_head);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.name_text);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.groupButton = (Button) convertView
					.findViewById(R.id.group_btn);
			convertView.setTag(holder);
		} else {
			holder = (FansHolder) convertView.getTag();
		}

		final Fans item = items.get(position);
		if (item != null) {

			if (selectable) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// The listener for this position is attached before setChecked, so restoring the
				// state fires it once for this same position. A checked row puts true again and an
				// unchecked row removes an absent key, which leaves the map unchanged.
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									checkedStates.put(position, true);
								} else {
									checkedStates.remove(position);
								}

							}
						});
				holder.checkBox
						.setChecked(checkedStates.get(position) == null ? false
								: true);

			} else {
				// Outside selectable mode the checkbox is only hidden; its listener and checked
				// state stay as they were.
				holder.checkBox.setVisibility(View.GONE);
			}

			// 头像
			ImageLoader.getInstance().displayImage(item.getHeadImg(), holder.avatar);

			// An empty nickname is set to an empty string so that a recycled row does not show the
			// previous fan's name.
			if (!StringUtils.isEmpty(item.getNickname())) {
				holder.nameText.setText(item.getNickname());
			} else {
				holder.nameText.setText("");
			}
			String time = DateUtils.format(item.getCreateTime(),
					DateUtils.DATE_FORMAT);
			holder.timeText.setText(time);

			// Without a listener, group-button taps do nothing.
			holder.groupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (groupClickListener != null) {
						groupClickListener.onGroupClick(position);
					}
				}
			});

		}

		return convertView;
	}

	public void setOnGroupClickListener(OnGroupClickListener listener) {
		this.groupClickListener = listener;
	}

	private final class FansHolder {
		private CheckBox checkBox;
		private CircleImageView avatar;
		private TextView nameText;
		private TextView timeText;
		private Button groupButton;
	}

	public interface OnGroupClickListener {
		public void onGroupClick(int position);
	}

}
