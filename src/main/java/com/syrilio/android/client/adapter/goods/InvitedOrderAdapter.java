/*
 * Binds IncomeReward records to rows that list order rewards from invited partners. Each row has a
 * chain name, time, order number, an unsigned amount, a status badge and a partner-level badge.
 * The constructor reads the current shop once from PreferenceUtils under the "shopInfo" key.
 * getView combines that shop's supplier flag with the reward's sign to choose between the refund
 * badge and the commission badge. Rows are recycled through an InvitedOrderViewHolder kept in the
 * row tag.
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
import com.syrilio.android.client.model.IncomeReward;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.utils.PreferenceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 订单奖励适配器
 */
public class InvitedOrderAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    private ArrayList<IncomeReward> items;

    private Shop shopInfo;

    private DecimalFormat amountFormat = new DecimalFormat("#####0.00");

    public InvitedOrderAdapter(Context context, ArrayList<IncomeReward> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        // Read only here, so a change to the stored shop after the adapter is built is not seen
        // until a new adapter is created.
        shopInfo = (Shop) PreferenceUtils.getObject(context, "shopInfo", null);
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

        InvitedOrderViewHolder holder;

        if (convertView == null) {
            holder = new InvitedOrderViewHolder();
            convertView = inflater.inflate(R.layout.item_invited_order, null);
            holder.name = (TextView) convertView.findViewById(R.id.invited_name);
            holder.level = (TextView) convertView.findViewById(R.id.invited_level);
            holder.time = (TextView) convertView.findViewById(R.id.invited_time);
            holder.reward = (TextView) convertView.findViewById(R.id.invited_reward);
            holder.status = (TextView) convertView.findViewById(R.id.invited_status);
            holder.orderId = (TextView) convertView.findViewById(R.id.order_id);

            convertView.setTag(holder);
        } else {
            holder = (InvitedOrderViewHolder) convertView.getTag();
        }

        IncomeReward model = items.get(position);

        // parseDouble throws NumberFormatException if the reward string is not a number.
        Double reward = Double.parseDouble(model.getReward());

        holder.name.setVisibility(View.GONE);
        holder.name.setText(model.getChainName());
        holder.name.setVisibility(View.VISIBLE);

        holder.time.setText(model.getTime());

        // The sign is dropped for display; only the status badge below shows which way the money
        // went.
        holder.reward.setText(amountFormat.format(Math.abs(reward)));

        holder.orderId.setText(String.valueOf("订单编号:" + model.getOrderId()));

        // The meaning of the sign flips with the supplier flag. A supplier gets the refund badge
        // for 2.50 or 0 and the commission badge for -2.50. A non-supplier gets the refund badge
        // for -2.50 and the commission badge for 2.50 and for 0.
        if ((shopInfo.isSupplier() && reward >= 0) ||
                (!shopInfo.isSupplier() && reward < 0)) {
            // 供货商非负值或者非供货商负值 则为退款
            holder.status.setText("退款");
            holder.status.setTextColor(Color.parseColor("#898989"));
            holder.status.setBackgroundResource(R.drawable.common_button_gray_line_shape);
        } else {
            holder.status.setText(context.getString(R.string.common_sub_commission));
            holder.status.setTextColor(Color.parseColor("#FF5A72"));
            holder.status.setBackgroundResource(R.drawable.common_round_red_linear_shape);
        }

        // Level "1" is labelled first-level; any other value, including "2", is labelled
        // second-level and given the second badge style.
        String level = model.getLevel().equals("1") ? "一" : "二";
        holder.level.setText(String.valueOf(level + "级伙伴"));
        if (model.getLevel().equals("1")) {
            holder.level.setTextColor(Color.parseColor("#FF5A72"));
            holder.level.setBackgroundResource(R.drawable.common_round_red_linear_shape);
        } else {
            holder.level.setTextColor(Color.parseColor("#FF7944"));
            holder.level.setBackgroundResource(R.drawable.common_round_orange_linear_shape);
        }

        return convertView;
    }


    private final class InvitedOrderViewHolder {

        //姓名
        private TextView name;

        //等级
        private TextView level;

        //时间
        private TextView time;

        //奖励
        private TextView reward;

        //状态
        private TextView status;

        //订单号
        private TextView orderId;
    }
}
