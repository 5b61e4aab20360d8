/*
 * Draws a vertical tracking timeline from LogisticDetail entries. Each row gets a connecting line
 * and a point icon chosen by its position, and the first row is marked as the current step. A row
 * is inflated only when none is recycled. Every visibility and color is set on each bind, so
 * recycled rows keep no stale styling.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.LogisticDetail;

import java.util.ArrayList;

public class LogisticAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<LogisticDetail> items;

	public LogisticAdapter(Context context, ArrayList<LogisticDetail> itemList) {
		this.context = context;
		items = itemList;
		inflater = LayoutInflater.from(this.context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_logistic_detail, null);
		}

		// Views are found again on every call because no holder is cached in the row's tag.
		TextView time = (TextView) convertView.findViewById(R.id.logistic_time);

		View line = convertView.findViewById(R.id.logistic_line);

		View lineShort = convertView.findViewById(R.id.logistic_line_short);

		ImageView historyPoint = (ImageView) convertView
				.findViewById(R.id.logistic_point_history);

		ImageView currentPoint = (ImageView) convertView
				.findViewById(R.id.logistic_point_current);

		TextView statusText = (TextView) convertView
				.findViewById(R.id.logistic_status);

		// Row 0 is tested first, so a one-item list gets the current-step styling. The last-row
		// branch swaps the full line for the short one and uses the history styling.
		if (position == 0) {
			line.setVisibility(View.VISIBLE);
			lineShort.setVisibility(View.GONE);
			currentPoint.setVisibility(View.VISIBLE);
			historyPoint.setVisibility(View.GONE);
			statusText.setTextColor(context.getResources().getColor(
					R.color.common_text44));
		} else if(position == (items.size() - 1)){
			line.setVisibility(View.GONE);
			lineShort.setVisibility(View.VISIBLE);
			currentPoint.setVisibility(View.GONE);
			historyPoint.setVisibility(View.VISIBLE);
			statusText.setTextColor(context.getResources().getColor(
					R.color.common_text72));
		}else {
			// Middle rows get the full line, the history point and the same text color as the last
			// row.
			line.setVisibility(View.VISIBLE);
			lineShort.setVisibility(View.GONE);
			currentPoint.setVisibility(View.GONE);
			historyPoint.setVisibility(View.VISIBLE);
			statusText.setTextColor(context.getResources().getColor(
					R.color.common_text72));
		}

		// Text is bound after the styling: the time view gets the detail's getNo value and the
		// status view its getCompany value.
		LogisticDetail logistic = (LogisticDetail) getItem(position);

		time.setText(logistic.getNo());
		statusText.setText(logistic.getCompany());

		return convertView;
	}

}
