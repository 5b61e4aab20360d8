/*
 * Binds BankCard entries to rows of item_bank_list, showing each bank's name and a masked card
 * number, with a holder in the row's tag to avoid repeated view lookups. Tapping a row's delete
 * icon reports its position to OnBankDeleteListener, and changing the list is left to that
 * listener.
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
import com.syrilio.android.client.model.BankCard;

import java.util.ArrayList;

public class BankListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<BankCard> bankList;
	private OnBankDeleteListener listener;
	
	public BankListAdapter(Context context, ArrayList<BankCard> bankList) {
		this.context = context;
		this.bankList = bankList;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BankViewHolder holder = null;
		if (convertView == null) {
			holder = new BankViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_list, null);
			holder.bankImage = (ImageView) convertView.findViewById(R.id.bank_image);
			holder.deleteImage = (ImageView) convertView.findViewById(R.id.bank_delete);
			holder.bankNameText = (TextView) convertView.findViewById(R.id.bank_name);
			holder.bankNumberText = (TextView) convertView.findViewById(R.id.bank_no);
			convertView.setTag(holder);
		} else {
			holder = (BankViewHolder) convertView.getTag();
		}

		BankCard bank = (BankCard) getItem(position);

		// Visibility is reset on every bind because recycled rows reuse the same image view.
		holder.bankImage.setVisibility(View.VISIBLE);
		holder.bankNameText.setText(bank.getBankName());

		// Whitespace is stripped and only the last four characters are kept: "6222 0200 1234 5678"
		// becomes "5678" and shows as "**** **** **** 5678". A number of four characters or fewer
		// is shown whole after the mask.
		String bankId = bank.getCardNumber();
		bankId = bankId.replaceAll("\\s", "");
		if (bankId.length() > 4) {
			bankId = bankId.substring(bankId.length() - 4, bankId.length());
		}
		holder.bankNumberText.setText(String.valueOf("**** **** **** "+bankId));

		// A new listener is bound on every bind so that a recycled row reports its current
		// position, not the one it was built for.
		holder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBankDelete(position);
				}
			}
		});
		return convertView;
	}

	public void setListener(OnBankDeleteListener listener) {
		this.listener = listener;
	}

	private class BankViewHolder {
		// 银行卡图标
		private ImageView bankImage;
		// 删除图标
		private ImageView deleteImage;
		// 银行卡名称
		private TextView bankNameText;
		// 银行卡号
		private TextView bankNumberText;
	}

	public interface OnBankDeleteListener {
		void onBankDelete(int position);
	}

}
