/*
 * Fills a bank-choice list with each card's name, cut to six characters, and the last four
 * characters of its number, and marks one row with a blue check drawable. The chosen index lives
 * in selectedPosition; setSelectedPosition updates it and then redraws every row.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BankCard;

import java.util.ArrayList;

public class BankPopAdapter extends BaseAdapter {

	private ArrayList<BankCard> bankList;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	/** 选择的银行*/
    private int selectedPosition = -1;
    
    public BankPopAdapter(ArrayList<BankCard> bankList, Context context) {
    	this.bankList = bankList;
    	this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is used here, so the three child views are looked up again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bank_pop, null);
		}
		TextView bankNameText = (TextView) convertView.findViewById(R.id.bank_name);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.bank_check);
		TextView bankNumberText = (TextView) convertView.findViewById(R.id.bank_number);
		
		BankCard bank = bankList.get(position);
		String cardNo = bank.getCardNumber().replaceAll("\\s", "");
		if (cardNo.length() > 4) {
			cardNo = cardNo.substring(cardNo.length() - 4, cardNo.length());
		}
		if (bank.getBankName().length() > 6) {
			bankNameText.setText(bank.getBankName().substring(0, 6));
		}else {
			bankNameText.setText(bank.getBankName());
		}
		bankNumberText.setText(String.valueOf("尾号:"+cardNo));
		
		// With selectedPosition at -1 only row 0 is blue; after setSelectedPosition(2) only row 2
		// is blue, and every other row gets the default drawable.
		if (position == 0 && selectedPosition == -1) {
			checkBox.setButtonDrawable(R.drawable.common_check_blue);// 自定义样式
		}else if (selectedPosition == position && selectedPosition != -1) {
			checkBox.setButtonDrawable(R.drawable.common_check_blue);// 自定义样式
		}else {
			checkBox.setButtonDrawable(R.drawable.common_check_default);// 自定义样式
		}
		
		return convertView;
	}
	
	public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;// 选中位置
        notifyDataSetChanged();
    }

}
