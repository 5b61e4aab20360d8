/*
 * Lists the shop's income entries, each showing buyer, time, order number, an absolute amount, and
 * a tag that tells commission from refund. The shop profile is read once from preferences in the
 * constructor. Whether the shop is a supplier, together with the sign of the amount, decides the
 * tag.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.IncomeOrder;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.PreferenceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IncomeListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<IncomeOrder> incomes;
	private LayoutInflater inflater;
	private Shop shopInfo;
	/**
	 * The pattern gives at least one integer digit and exactly two decimals, e.g. 12.5 becomes
	 * "12.50" and 0.3 becomes "0.30".
	 */
	private DecimalFormat priceFormat; 

	public IncomeListAdapter(Context context, ArrayList<IncomeOrder> incomes) {
		this.priceFormat =new DecimalFormat("#####0.00");
		this.context = context;
		this.incomes = incomes;
		this.inflater = LayoutInflater.from(this.context);
		// Read only here, so later changes to the saved shop are not seen by this adapter.
		this.shopInfo = (Shop) PreferenceUtils.getObject(context, "shopInfo", null);
	}
	
	@Override
	public int getCount() {
		return incomes.size();
	}

	@Override
	public Object getItem(int position) {
		return incomes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup group) {
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.item_income_list, null);

			holder = new ViewHolder();
			holder.buyerName = (TextView) view.findViewById(R.id.buyer_name);
			holder.orderTime = (TextView) view.findViewById(R.id.order_time);
			holder.incomeStatus = (TextView) view
					.findViewById(R.id.income_status);
			holder.incomePrice = (TextView) view
					.findViewById(R.id.income_price);
			holder.orderId = (TextView)view.findViewById(R.id.order_id);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		IncomeOrder order = incomes.get(i);
		// 买家名称
		holder.buyerName.setText(order.getBuyer());
		
		// 收益时间
		long time = Long.parseLong(order.getCreateTime());
		// createTime must be a numeric string; Long.parseLong throws NumberFormatException on
		// anything else.
		holder.orderTime.setText(DateUtils.formatDefault(time));

		// 收益价格
		float price = (float) (Float.parseFloat(order.getOptMoney()) * 0.01);
		holder.orderId.setText("订单编号:" + order.getOrderNo());
		
		// optMoney is in cents and may be negative; e.g. "-1250" gives a price of -12.5, shown as
		// "12.50" through Math.abs, while number keeps the sign for the tag below.
		float number = Float.parseFloat(order.getOptMoney());
		holder.incomePrice.setText(priceFormat.format(Math.abs(price)));
		// A supplier sees non-negative amounts as refunds and a non-supplier sees negative ones as
		// refunds. For example, -1250 for a non-supplier is tagged as a refund in gray, and every
		// other case is tagged as commission in red.
		if ((shopInfo.isSupplier() && number >= 0) || (!shopInfo.isSupplier() && number < 0)) {
			holder.incomeStatus.setText("退款");
			holder.incomeStatus.setTextColor(Color.parseColor("#898989"));
			holder.incomeStatus
					.setBackgroundResource(R.drawable.common_button_gray_line_shape);
		} else {
			holder.incomeStatus.setText("佣金");
			holder.incomeStatus.setTextColor(Color.parseColor("#FF5A72"));
			holder.incomeStatus
					.setBackgroundResource(R.drawable.common_round_red_linear_shape);
		}

		return view;
	}

	private final class ViewHolder {
		private TextView buyerName;
		private TextView orderTime;
		private TextView incomeStatus;
		private TextView incomePrice;
		private TextView orderId;
	}
}
