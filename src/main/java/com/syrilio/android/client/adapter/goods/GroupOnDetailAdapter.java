/*
 * Shows one row for each opened group of a promotion: its start time to the minute, the leader's
 * name, and a button labelled with the joined and maximum member counts. Rows are recycled through
 * a ViewHolder tag. Pressing the button hands the row position to the OnLookMembersListener given
 * to setListener, and nothing happens while none is set.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.GroupOnRecord;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class GroupOnDetailAdapter extends BaseAdapter {

	private Context context;
	private OnLookMembersListener listener;
	private ArrayList<GroupOnRecord> groups;

	public GroupOnDetailAdapter(Context context, ArrayList<GroupOnRecord> groups) {
		this.context = context;
		this.groups = groups;
	}

	public void setListener(OnLookMembersListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated only for a new row; recycled rows go straight to the rebinding below.
			view = LayoutInflater.from(context).inflate(
					R.layout.item_group_on_detail, null);
			
			holder.openingTime = (TextView) view.findViewById(R.id.opening_time);
			holder.leader = (TextView) view.findViewById(R.id.leader);
			holder.lookMembers = (Button) view.findViewById(R.id.look_members);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		GroupOnRecord reecord = groups.get(position);
		if (reecord != null) {
			String openTime = DateUtils.format(reecord.getStartTime(), DateUtils.DATE_MINUTE_FORMAT);
			holder.openingTime.setText(openTime);
			
			// An empty leader name clears the text so a recycled row does not keep another group's
			// leader.
			if (!StringUtils.isEmpty(reecord.getLeaderName())) {
				holder.leader.setText(reecord.getLeaderName());
			} else {
				holder.leader.setText("");
			}
			// The button label is built from the two counts, e.g. 3 joined out of 5 gives
			// "团员(3/5)".
			String membersNumber = "团员(" + reecord.getJoinCount() + "/" + reecord.getMaxJoinCount() + ")";
			holder.lookMembers.setText(membersNumber);
			// The listener is replaced on every bind so it always carries the current position.
			holder.lookMembers.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 查看团员
					if(listener != null){
						listener.onLookMembers(position);
					}
				}
			});
		}
		return view;
	}
	
	/**
	 * Receives the position of the row whose member button was pressed; the caller maps it back to
	 * a record.
	 */
	public interface OnLookMembersListener{
		public void onLookMembers(int position);
	}
	
	private final class ViewHolder{
		private TextView openingTime;
		private TextView leader;
		private Button lookMembers;
	};
}
