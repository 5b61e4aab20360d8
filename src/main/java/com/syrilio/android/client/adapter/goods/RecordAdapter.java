/*
 * Shows TradeRecord entries as rows with a time, a date, a colored type label and a formatted
 * amount. The inflater is built once in the constructor, and each recycled row keeps its TextViews
 * in a RecordHolder tag. getView reads the record at the given position from the list passed in on
 * every call, so changes to that list appear once the caller notifies the adapter.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.TradeRecord;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<TradeRecord> items;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public RecordAdapter(Context context, ArrayList<TradeRecord> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the TradeRecord, so a caller that wants the
		// record has to read it from its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;
		if (convertView == null) {
			holder = new RecordHolder();
			convertView = inflater.inflate(R.layout.item_record, null);
			holder.hourText = (TextView) convertView
					.findViewById(R.id.hour_text);
			holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.type_text);
			holder.amountText = (TextView) convertView.findViewById(R.id.amount_money_text);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		
		TradeRecord tradeRecord = items.get(position);
		if(tradeRecord!=null){
			// Both texts come from the same createTime: once with TIME_FORMAT for the hour view
			// and once with DATE_FORMAT for the day view.
			String time=DateUtils.format(tradeRecord.getCreateTime(), DateUtils.TIME_FORMAT);
			holder.hourText.setText(time);
			String dayTimer=DateUtils.format(tradeRecord.getCreateTime(), DateUtils.DATE_FORMAT);
			holder.dayText.setText(dayTimer);
			// Clearing the label first stops a recycled row from showing the previous record's
			// type when this record has none.
			holder.typeText.setText("");
			if(!StringUtils.isEmpty(tradeRecord.getTradeType())){
				// Only "payment" and "refund" are recognised. Any other type, or an empty one,
				// leaves the label blank.
				if("payment".equals(tradeRecord.getTradeType())){ //消费
					holder.typeText.setText("消费");
					holder.typeText.setTextColor(context.getResources()
							.getColor(R.color.light_green));
				}else if("refund".equals(tradeRecord.getTradeType())){  //退款
					holder.typeText.setText("退款");
					holder.typeText.setTextColor(context.getResources()
							.getColor(R.color.dark_red));
				}
			}
			// Long.valueOf turns the money value into a Long for MoneyUtils.formatMoney, and the
			// result gets the "元" suffix. Any exception here is printed, and the amount view keeps
			// the text it had before.
			try {
				String amount=MoneyUtils.formatMoney( Long.valueOf(tradeRecord.getMoney()));
				holder.amountText.setText(String.valueOf(amount+"元"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return convertView;
	}
	
	private final class RecordHolder {
		private TextView hourText;
		private TextView dayText;
		private TextView typeText;
		private TextView amountText;

		/**
		 * 构造方法
		 */
		private RecordHolder() {
			super();
		}
	}
}
