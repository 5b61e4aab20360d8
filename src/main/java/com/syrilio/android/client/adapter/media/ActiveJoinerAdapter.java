/*
 * Binds a list of MediaActiveJoin records to rows of item_active_manager, showing each joiner's
 * name, phone and join time. The list passed to the constructor is held by reference and read on
 * every call, so getCount and getView follow any change to it once the owning list view is
 * refreshed. Item ids are simply row positions.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.MediaActiveJoin;
import com.syrilio.android.client.utils.DateUtils;

import java.util.ArrayList;

/**
 * 
 * 我的活动 -> 管理
 * 
 */
public class ActiveJoinerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MediaActiveJoin> joiners;
	private LayoutInflater inflater;

	public ActiveJoinerAdapter(Context context, ArrayList<MediaActiveJoin> joiners) {
		this.context = context;
		this.joiners = joiners;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return joiners.size();
	}

	@Override
	public Object getItem(int position) {
		return joiners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JoinerHolder holder;
		final MediaActiveJoin join = joiners.get(position);
		// A new row is inflated and its three text views are cached in a holder stored as the
		// view's tag. A recycled row gets its holder back from the tag, which skips the lookups.
		if (convertView == null) {
			holder = new JoinerHolder();

			convertView = inflater.inflate(R.layout.item_active_manager, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.active_joiner_name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.active_joiner_phone);
			holder.timeText = (TextView) convertView.findViewById(R.id.active_joiner_time);
			convertView.setTag(holder);
		} else {
			holder = (JoinerHolder) convertView.getTag();
		}

		holder.nameText.setText(join.getName());
		holder.phoneText.setText(join.getPhone());
		// The join time is formatted to minute precision with the DATE_MINUTE_FORMAT pattern.
		String time = DateUtils.format(join.getTime(),DateUtils.DATE_MINUTE_FORMAT);
		holder.timeText.setText(time);

		return convertView;
	}

	private final class JoinerHolder {
		private TextView nameText;
		private TextView phoneText;
		private TextView timeText;
	}

}
