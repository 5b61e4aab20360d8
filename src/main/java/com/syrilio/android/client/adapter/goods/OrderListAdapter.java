/*
 * Renders Order entries as rows of item_order_list showing order number, buyer, total price,
 * creation time and a source row. The source row's label, shop name and icon depend on the order's
 * source and on whether the current shop is a supplier. That shop is read once from preferences in
 * the constructor and reused for every row. getView inflates only when no recycled row is given
 * and caches the row's views in a holder. Before the branches run it resets every field they
 * change, so a recycled row keeps no label, name or hidden price from its previous order.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.PreferenceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Description:订单列表适配器
 */
public class OrderListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Order> orders;
    private LayoutInflater inflater;
    /**
     * Loaded once from the preference key shopInfo and not reloaded later. getView calls
     * isSupplier on it for every row to choose the switch, so a Shop must be stored under that key
     * before the list is shown.
     */
    private Shop shopInfo;

    public OrderListAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(this.context);
        shopInfo = (Shop)PreferenceUtils.getObject(context, "shopInfo", null);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Order itself, while getItemId returns only the position.
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderListViewHolder holder;
        if (convertView == null) {
            holder = new OrderListViewHolder();
            convertView = inflater.inflate(R.layout.item_order_list, null);
            holder.orderLayout = convertView.findViewById(R.id.order_list_back);
            holder.fromLayout = convertView.findViewById(R.id.order_from_linear);

            holder.orderId = convertView.findViewById(R.id.order_id);
            holder.typeImage = convertView.findViewById(R.id.order_type);
            holder.groupImage = convertView.findViewById(R.id.order_group);
            holder.buyer = convertView.findViewById(R.id.order_buyer);
            holder.price = convertView.findViewById(R.id.order_price);
            holder.time = convertView.findViewById(R.id.order_time);
            holder.from = convertView.findViewById(R.id.order_from);
            holder.supplier = convertView.findViewById(R.id.order_supplier);
            convertView.setTag(holder);
        } else {
            holder = (OrderListViewHolder) convertView.getTag();
        }
        Order order = orders.get(position);
        // The pattern ##0.00 prints at least one integer digit and exactly two decimals, so 0.05
        // prints as 0.05 and 1234.5 as 1234.50.
        DecimalFormat df = new DecimalFormat("##0.00");
        // The total price string is scaled by 0.01: "1999" parses to 1999.0 and times 0.01 gives
        // 19.99, which df prints as 19.99. A non-numeric string throws NumberFormatException here.
        float price = (float) (Float.parseFloat(order.getTotalPrice()) * 0.01);
        Long createTime = Long.valueOf(order.getCreateTime());
        String type = order.getOrderSource();

        holder.orderId.setText(order.getOrderNo());

        // Row backgrounds cycle through four drawables by position modulo 4; position 6 gives 2
        // and so the third background.
        if (position % 4 == 0) {
            holder.orderLayout.setBackgroundResource(R.drawable.common_list_back1);
        } else if (position % 4 == 1) {
            holder.orderLayout.setBackgroundResource(R.drawable.common_list_back2);
        } else if (position % 4 == 2) {
            holder.orderLayout.setBackgroundResource(R.drawable.common_list_back3);
        } else if (position % 4 == 3) {
            holder.orderLayout.setBackgroundResource(R.drawable.common_list_back4);
        }

        //是否分润
        if (order.isOrderGroup()) {
            holder.groupImage.setVisibility(View.VISIBLE);
        } else {
            holder.groupImage.setVisibility(View.GONE);
        }

        //默认显示供货商
        holder.fromLayout.setVisibility(View.VISIBLE);
        // The label and name are reset to the supplier's before the switch. The branches below
        // overwrite them, and without this reset a recycled row would keep the previous order's
        // text.
        holder.from.setText("供货商:");
        holder.supplier.setText(order.getSupplierShopName());

        // The price is made visible again because the chain case for an agent shop hides it, and a
        // recycled row could still be hidden.
        holder.price.setVisibility(View.VISIBLE);

        // For a supplier shop, agent and chain orders both replace the name with the agent shop's
        // name and use the same icon. A self order keeps the supplier name under a different
        // label. Any other source keeps the default label and name with the self icon.
        if (shopInfo.isSupplier()) {//店铺是供应商
            switch (type) {
                case "self":
                    holder.from.setText("出售店铺:");
                    holder.typeImage.setImageResource(R.drawable.order_list_self);
                    break;
                case "agent":
                    holder.from.setText("代理商:");
                    holder.supplier.setText(order.getAgentShopName());
                    holder.typeImage.setImageResource(R.drawable.order_list_myagent);
                    break;
                case "chain":
                    holder.from.setText("代理商:");
                    holder.supplier.setText(order.getAgentShopName());
                    holder.typeImage.setImageResource(R.drawable.order_list_myagent);
                    break;
                default:
                    holder.typeImage.setImageResource(R.drawable.order_list_self);
                    break;
            }
        } else {//店铺是代理商
            // For an agent shop only a self order changes the label. A chain order hides the price
            // and shows the reward icon, so the price text set below stays invisible.
            switch (type) {
                case "self":
                    holder.from.setText("出售店铺:");
                    holder.typeImage.setImageResource(R.drawable.order_list_self);
                    break;
                case "agent":
                    holder.typeImage.setImageResource(R.drawable.order_list_agent);
                    break;
                case "chain":
                    holder.price.setVisibility(View.GONE);
                    holder.typeImage.setImageResource(R.drawable.order_list_reward);
                    break;
                default:
                    holder.typeImage.setImageResource(R.drawable.order_list_self);
                    break;
            }
        }

        //买家
        holder.buyer.setText(order.getConsignee());
        //订单金额
        holder.price.setText(df.format(price));
        //创建时间
        holder.time.setText(DateUtils.formatDefault(createTime));

        return convertView;
    }

    /**
     * Caches one row's child views; it is stored once in the row's tag and cast back when the row
     * is reused.
     */
    private final class OrderListViewHolder {
        LinearLayout orderLayout;
        LinearLayout fromLayout;

        TextView orderId;
        ImageView typeImage;
        ImageView groupImage;
        TextView buyer;
        TextView price;
        TextView time;
        TextView from;
        TextView supplier;
    }
}
