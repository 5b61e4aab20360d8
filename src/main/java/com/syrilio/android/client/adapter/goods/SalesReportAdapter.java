/*
 * Lists SalesReport entries. Each row shows the day, the total and the commission converted from
 * cents to yuan, and the order count. getView reuses recycled rows through the SalesReportHolder
 * tag and fills them from the list passed to the constructor. The three divider lines in the
 * layout are hidden on every row that has a report.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SalesReport;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class SalesReportAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private ArrayList<SalesReport> items;

	public SalesReportAdapter(Context context, ArrayList<SalesReport> items) {
		super();
		this.items = items;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		SalesReportHolder holder = null;
		if (convertView == null) {
			holder = new SalesReportHolder();
			convertView = inflater.inflate(R.layout.item_sales_report, null);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.item_sales_report_date);
			holder.commissionText = (TextView) convertView
					.findViewById(R.id.item_sales_report_commission);
			holder.moneyText = (TextView) convertView
					.findViewById(R.id.item_sales_report_money);
			holder.orderNumText = (TextView) convertView
					.findViewById(R.id.item_sales_report_ordernum);
			holder.oneLine = convertView.findViewById(R.id.one_line);
			holder.twoLine = convertView.findViewById(R.id.two_line);
			holder.threeLine = convertView.findViewById(R.id.three_line);
			convertView.setTag(holder);
		} else {
			holder = (SalesReportHolder) convertView.getTag();
		}
		SalesReport item = items.get(position);
		if (item != null) {
			holder.dateText.setText(item.getCreateDay());
			// String.valueOf prints the double the usual Java way. A value read as 12345 becomes
			// "123.45", and one read as 500 becomes "5.0".
			holder.moneyText
					.setText(String.valueOf(centsToYuan(item.getTotalPrice())));
			holder.commissionText.setText(String.valueOf(centsToYuan(item
					.getCommissionPrice())));
			// The order count is followed by the "单" suffix, so 7 orders show "7单".
			holder.orderNumText.setText(String.valueOf(item.getOrderNum() + "单"));
			holder.oneLine.setVisibility(View.GONE);
			holder.twoLine.setVisibility(View.GONE);
			holder.threeLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class SalesReportHolder {
		/** 时间文本 */
		private TextView dateText;
		/**钱**/
    	private TextView moneyText;
    	/**佣金**/
    	private TextView commissionText;
    	/**销售单数**/
    	private TextView orderNumText;
    	/**分割线**/
    	private View oneLine;
    	private View twoLine;
    	private View threeLine;
		/**
		 * 构造方法
		 */
		private SalesReportHolder() {
			super();
		}
	}
	
	 /**
     * 分转元
     */
    private double centsToYuan(Long cents) {
        // Converts the Long to a string with StringUtils.formatLong, parses that as a double and
        // divides by 100. That string must parse as a number, otherwise parseDouble throws, and
        // getView does not catch it.
        return Double.valueOf(Double.parseDouble(StringUtils.formatLong(cents)))/100;
    }

}
