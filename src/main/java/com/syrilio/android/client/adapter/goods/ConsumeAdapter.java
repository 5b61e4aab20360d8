/*
 * Feeds a list of Consume records to an AdapterView, one row per record, driven by the list's
 * calls to getCount, getItem and getView. A row is inflated once, its text views are cached in a
 * ConsumeViewHolder stored as the row's tag, and the row is reused when the list recycles it. The
 * constructor stores the caller's list itself, so the caller's later changes show up once the list
 * view is refreshed.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Consume;

import java.util.ArrayList;

/**
 * 消费记录适配器
 */
public class ConsumeAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<Consume> items;

    public ConsumeAdapter(Context context, ArrayList<Consume> items) {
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
        // The id is the row index, so it does not stay with a record if records are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ConsumeViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_income_consume_list, null);

            holder = new ConsumeViewHolder();
            holder.orderId = (TextView) convertView.findViewById(R.id.consume_order_id);
            holder.orderTime = (TextView) convertView.findViewById(R.id.consume_order_time);
            holder.status = (TextView) convertView.findViewById(R.id.consume_status);
            holder.price = (TextView) convertView.findViewById(R.id.consume_price);

            convertView.setTag(holder);
        } else {
            holder = (ConsumeViewHolder) convertView.getTag();
        }

        Consume item = items.get(position);
        // 编号
        holder.orderId.setText(String.valueOf("订单编号:" + item.getId()));
        // 时间
        holder.orderTime.setText(item.getTime());
        // 金额
        holder.price.setText(item.getPrice());
        // The status view is hidden on every bind, so a recycled row never shows it. Time and
        // price are shown as the record's own strings, with no formatting.
        holder.status.setVisibility(View.GONE);

        return convertView;
    }

    class ConsumeViewHolder {
        private TextView orderId,
                orderTime,
                status,
                price;
    }
}
