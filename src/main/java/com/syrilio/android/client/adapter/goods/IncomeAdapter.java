/*
 * Binds IncomeOrder records to list rows and turns each record's money field into a signed amount
 * with two decimals and an income or refund badge. getView reuses recycled rows through an
 * IncomeViewHolder kept in the row tag. It then overwrites every field, including the badge's
 * text, colour and background, so nothing carries over from the record the row showed before. The
 * creation time is parsed as a long and formatted by DateUtils.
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
import com.syrilio.android.client.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 收益中心适配器
 */
public class IncomeAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<IncomeOrder> items;

    /**
     * Always prints two decimals and at least one integer digit: 0.5 becomes "0.50" and 123.456
     * becomes "123.46".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#####0.00");

    public IncomeAdapter(Context context, ArrayList<IncomeOrder> items) {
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

        IncomeViewHolder holder;

        if (convertView == null) {
            holder = new IncomeViewHolder();
            convertView = inflater.inflate(R.layout.item_income_list, null);
            holder.buyerName = (TextView) convertView.findViewById(R.id.buyer_name);
            holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
            holder.status = (TextView) convertView.findViewById(R.id.income_status);
            holder.price = (TextView) convertView.findViewById(R.id.income_price);
            holder.orderId = (TextView) convertView.findViewById(R.id.order_id);

            convertView.setTag(holder);
        } else {
            holder = (IncomeViewHolder) convertView.getTag();
        }

        IncomeOrder model = items.get(position);
        holder.buyerName.setText(model.getBuyer());
        // Long.parseLong here and Float.parseFloat below throw NumberFormatException if the field
        // is empty or not a number, which aborts the bind of this row.
        long orderTime = Long.parseLong(model.getCreateTime());
        holder.orderTime.setText(DateUtils.formatDefault(orderTime));

        // The money field is scaled by 0.01, so it is read as hundredths: "12345" gives 123.45.
        float price = (float) (Float.parseFloat(model.getOptMoney()) * 0.01);

        holder.orderId.setText(String.valueOf("订单编号:" + model.getOrderNo()));

        // Zero counts as income. The sign is added by hand and the amount is formatted from its
        // absolute value, so "-500" shows as "-5.00" with the refund badge and "12345" shows as
        // "+123.45" with the income badge.
        if (Float.parseFloat(model.getOptMoney()) >= 0) {
            holder.price.setText(String.valueOf("+" + amountFormat.format(price)));
            holder.status.setText("收入");
            holder.status.setTextColor(Color.parseColor("#FF9671"));
            holder.status.setBackgroundResource(R.drawable.common_round_orange_linear_shape);
        } else {
            holder.price.setText(String.valueOf("-" + amountFormat.format(Math.abs(price))));
            holder.status.setText("退款");
            holder.status.setTextColor(Color.parseColor("#898989"));
            holder.status.setBackgroundResource(R.drawable.common_button_gray_line_shape);
        }

        return convertView;
    }

    private final class IncomeViewHolder {

        //买家
        private TextView buyerName;

        //时间
        private TextView orderTime;

        //交易状态
        private TextView status;

        //金额
        private TextView price;

        //订单号
        private TextView orderId;
    }
}
