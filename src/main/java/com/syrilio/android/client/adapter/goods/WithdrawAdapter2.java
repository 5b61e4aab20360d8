/*
 * Shows WithdrawLog entries as rows with the bank name, a masked tail of the bank number, the
 * withdrawal time and the amount. getView reuses recycled rows through the WithdrawHolder tag and
 * reads each entry through getItem, which returns the element from the list passed to the
 * constructor. All four texts are overwritten on each call, so nothing carries over from a reused
 * row.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.WithdrawLog;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class WithdrawAdapter2 extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	
	private ArrayList<WithdrawLog> items;

	public WithdrawAdapter2(Context context, ArrayList<WithdrawLog> items) {
		super();
		this.context = context;
		this.items = items;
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
		WithdrawHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_withdraw, null);
			holder = new WithdrawHolder();
			holder.bankNameText = (TextView) convertView
					.findViewById(R.id.bank_name);
			holder.bankNumberText = (TextView) convertView
					.findViewById(R.id.bank_number);
			holder.withdrawTimeText = (TextView) convertView
					.findViewById(R.id.withdraw_time);
			holder.withdrawMoneyText = (TextView) convertView
					.findViewById(R.id.withdraw_money);
			convertView.setTag(holder);
		} else {
			holder = (WithdrawHolder) convertView.getTag();
		}

		// The cast holds because getItem returns an element of the ArrayList<WithdrawLog>.
		WithdrawLog item = (WithdrawLog) getItem(position);
		String bankNumber = item.getBankNumber();
		// Shows at most four characters taken from the last five, after spaces and asterisks are
		// removed. "6222 **** 1234" gives " 1234" and then "1234", while a number ending "45678"
		// gives "5678". Empty or shorter numbers show "尾号 ****".
		if (!StringUtils.isEmpty(bankNumber) && bankNumber.length() >= 5) {
			String lastNumber = bankNumber.substring(bankNumber.length() - 5,
					bankNumber.length());
			String num = lastNumber.replaceAll("\\s", "").replaceAll("\\*", "");
			if (num.length() > 4) {
				num = num.substring(num.length() - 4);
			}
			holder.bankNumberText
					.setText(String.valueOf("尾号 " + num));
		} else {
			holder.bankNumberText.setText("尾号 ****");
		}
		// The bank name and time are shown as stored, without formatting.
		holder.bankNameText.setText(item.getBankName());
		holder.withdrawTimeText.setText(item.getWithdrawTime());
		// getMoney must hold a numeric string. Double.parseDouble throws on anything else, null
		// included, and getView does not catch it. The parsed value goes to
		// StringUtils.formatDouble for display.
		double amount = Double.parseDouble(item.getMoney());
		holder.withdrawMoneyText.setText(StringUtils.formatDouble(amount));
		return convertView;
	}
	
	private final class WithdrawHolder {
		private TextView bankNameText;
		private TextView bankNumberText;
		private TextView withdrawTimeText;
		private TextView withdrawMoneyText;

		/**
		 * 构造方法
		 */
		private WithdrawHolder() {
			super();
		}
	}

}
