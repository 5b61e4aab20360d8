/*
 * Binds WithdrawLog records to rows that show the bank name, time, amount and the last digits of
 * the bank card. The amount string is parsed as a double and formatted by StringUtils.formatMoney.
 * The card text is cut to at most four trailing characters after star masks and whitespace are
 * removed. Rows are recycled through a WithdrawViewHolder kept in the row tag, and the status view
 * is hidden on every bind.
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

/**
 * 提现记录适配器
 */
public class WithdrawAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<WithdrawLog> items;

    public WithdrawAdapter(Context context, ArrayList<WithdrawLog> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WithdrawViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_income_withdraw_list, null);

            holder = new WithdrawViewHolder();
            holder.bankName = (TextView) convertView.findViewById(R.id.withdraw_bank_name);
            holder.bankId = (TextView) convertView.findViewById(R.id.withdraw_bank_id);
            holder.status = (TextView) convertView.findViewById(R.id.withdraw_status);
            holder.price = (TextView) convertView.findViewById(R.id.withdraw_price);
            holder.time = (TextView) convertView.findViewById(R.id.withdraw_time);


            convertView.setTag(holder);
        } else {
            holder = (WithdrawViewHolder) convertView.getTag();
        }

        WithdrawLog item = items.get(position);
        // 银行名称
        holder.bankName.setText(item.getBankName());
        // 时间
        holder.time.setText(item.getTime());
        // 金额
        double price = Double.parseDouble(item.getPrice());
        // The parseDouble call above throws NumberFormatException if the price is not a number.
        holder.price.setText(StringUtils.formatMoney(price));
        //银行卡Id
        String bankId = item.getBankId();
        // An id that is empty or shorter than five characters falls through to the fixed masked
        // tail.
        if (!StringUtils.isEmpty(bankId) && bankId.length() >= 5) {
            // Takes the last five characters and strips stars and whitespace: "6222 **** ****
            // 1234" gives " 1234" and then "1234", while "6222021234567890" gives "67890".
            bankId = bankId.substring(bankId.length() - 5, bankId.length()).replaceAll("\\*", "")
                    .replaceAll("\\s", "");
            // Only a result longer than four characters is cut again, so "67890" becomes "7890". A
            // result of four or fewer, such as "34" from a tail of "**34 ", is shown as it is.
            if (bankId.length() > 4) {
                bankId = bankId.substring(bankId.length() - 4);
            }

            holder.bankId.setText(String.valueOf("尾号  " + bankId));
        } else {
            holder.bankId.setText("尾号  ****");
        }

        holder.status.setVisibility(View.GONE);

        return convertView;
    }

    class WithdrawViewHolder {
        private TextView bankName,
                bankId,
                status,
                price,
                time;
    }
}
