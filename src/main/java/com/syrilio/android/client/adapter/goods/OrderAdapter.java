/*
 * Shows a buyer's orders with time, order id, price and a status label. The price is divided by
 * 100 for display, and the status comes from matching the order's state code against six fixed
 * codes. Rows reuse an OrderViewHolder stored in the view tag.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BuyerOrder;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BuyerOrder> orders;

    public OrderAdapter(Context context, ArrayList<BuyerOrder> orders) {
        super();
        this.orders = orders;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = inflater.inflate(R.layout.item_buyerinfo_list, null);
            holder.time = (TextView) convertView.findViewById(R.id.order_time);
            holder.state = (TextView) convertView.findViewById(R.id.order_state);
            holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
            holder.price = (TextView) convertView.findViewById(R.id.order_price);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        BuyerOrder order = orders.get(position);
        holder.time.setText(order.getTime());
        holder.orderId.setText(order.getOrderId());
        // For example, 1999 shows as "19.99" and 500 as "5.0", since String.valueOf does not pad
        // decimals.
        float price = order.getPrice() / 100.0f;
        holder.price.setText(String.valueOf(price));
        String state = order.getState();
        // Calling equals on the constant means a null state does not throw. An unknown or null
        // state sets no text, so the field keeps what the layout or the recycled row held.
        if ("not-send".equals(state)) {
            holder.state.setText("待发货");
        } else if ("not-paid".equals(state)) {
            holder.state.setText("待付款");
        } else if ("deliver-goods".equals(state)) {
            holder.state.setText("已发货");
        } else if ("refund-apply".equals(state)) {
            holder.state.setText("退款中");
        } else if ("complete".equals(state)) {
            holder.state.setText("已完成");
        } else if ("close".equals(state)) {
            holder.state.setText("已关闭");
        }

        return convertView;
    }

    private final class OrderViewHolder{
        private TextView time;
        private TextView state;
        private TextView orderId;
        private TextView price;
    }
}
