/*
 * Lists the members of a group with nickname, order number and payment time, rebinding recycled
 * rows through a ViewHolder tag. The adapter only displays data: it has no listeners and keeps the
 * caller's list as it was passed in.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.GroupOnMember;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class GroupOnReportAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GroupOnMember> reports;

	public GroupOnReportAdapter(Context context, ArrayList<GroupOnMember> reports) {
		this.context = context;
		this.reports = reports;
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_group_on_report, null);
			
			holder.userName = (TextView) view.findViewById(R.id.user_name);
			holder.orderNumber = (TextView) view.findViewById(R.id.order_number);
			holder.payTime = (TextView) view.findViewById(R.id.pay_time);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		GroupOnMember member = reports.get(position);
		if (member != null) {
			
			// Empty names and order numbers are shown blank.
			if (!StringUtils.isEmpty(member.getNickname())) {
				holder.userName.setText(member.getNickname());
			} else {
				holder.userName.setText("");
			}
			
			if (!StringUtils.isEmpty(member.getOrderNo())) {
				holder.orderNumber.setText(member.getOrderNo());
			} else {
				holder.orderNumber.setText("");
			}
			
			// A pay time of 0 marks an unpaid order, which shows "未付款" instead of a formatted
			// timestamp; any other value is formatted to the minute.
			if(member.getPayTime() == 0){
				holder.payTime.setText("未付款");
			}else{
				String payTime = DateUtils.format(member.getPayTime(), DateUtils.DATE_MINUTE_FORMAT);
				holder.payTime.setText(payTime);
			}
		}
		return view;
	}
	
	/**
	 * Caches the three text views of a row so they are looked up once per inflated view.
	 */
	public final class ViewHolder{
		private TextView userName;
		private TextView orderNumber;
		private TextView payTime;
	};
}
