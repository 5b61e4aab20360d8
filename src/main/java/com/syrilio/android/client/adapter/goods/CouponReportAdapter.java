/*
 * Binds CouponRecord entries to rows showing who collected a coupon and when, reusing row views
 * through a holder stored in each view's tag and reading the caller's list directly by position.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.CouponRecord;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

/**
 *
 * 优惠券适配器
 * 领取记录模块
 *
 */
public class CouponReportAdapter extends BaseAdapter {

	private ArrayList<CouponRecord> records;
	private Context context;

	public CouponReportAdapter(Context context, ArrayList<CouponRecord> records) {
		this.context = context;
		this.records = records;
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return records.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates item_couponreport and looks up its two text views only when no recycled view is
	 * given; otherwise the holder comes from the tag.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		CouponReportViewHolder holder = null;
		if (convertView == null) {
			holder = new CouponReportViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_couponreport, null);

			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.recipientText = (TextView) convertView.findViewById(R.id.recipient);

			convertView.setTag(holder);
		} else {
			holder = (CouponReportViewHolder) convertView.getTag();
		}

		CouponRecord item = records.get(position);
		// A null record skips binding, so the row keeps the texts of its last use.
		if (item != null) {
			// An empty user name clears the recipient text, so a recycled row does not keep
			// the previous record's name.
			if(!StringUtils.isEmpty(item.getUserName()))
			holder.recipientText.setText(item.getUserName());
			else
			holder.recipientText.setText("");
			// Collection time is formatted with DATE_MINUTE_FORMAT.
			String timeStr = DateUtils.format(item.getCollectTime(), DateUtils.DATE_MINUTE_FORMAT);
			holder.timeText.setText(timeStr);
		}

		return convertView;
	}

	private final class CouponReportViewHolder {
		private TextView timeText;
		private TextView recipientText;
	}
}
