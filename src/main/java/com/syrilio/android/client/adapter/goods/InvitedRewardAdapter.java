/*
 * Binds IncomeReward records to rows of a reward list and picks each row's wording by the record's
 * subsidy type. The two first-time types share one branch with a fixed name and a badge styled the
 * same way for both; its text and time caption depend on which of the two the record is. Every
 * other type is treated as a referral reward, with the partner's name and a level badge. Both
 * branches show the amount unsigned with two decimals, and rows are recycled through an
 * InvitedRewardViewHolder kept in the row tag.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 推荐奖励适配器
 */
public class InvitedRewardAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    private ArrayList<IncomeReward> items;

    /**
     * Two decimals and at least one integer digit: 0.3 prints as "0.30".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#####0.00");

    public InvitedRewardAdapter(Context context, ArrayList<IncomeReward> items) {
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

        InvitedRewardViewHolder holder;

        if (convertView == null) {
            holder = new InvitedRewardViewHolder();
            convertView = inflater.inflate(R.layout.item_invited_reward, null);
            holder.name = (TextView) convertView.findViewById(R.id.invited_name);
            holder.level = (TextView) convertView.findViewById(R.id.invited_level);
            holder.time = (TextView) convertView.findViewById(R.id.invited_time);
            holder.reward = (TextView) convertView.findViewById(R.id.invited_reward);

            convertView.setTag(holder);
        } else {
            holder = (InvitedRewardViewHolder) convertView.getTag();
        }

        IncomeReward model = items.get(position);


        // A switch on a String compares with equals. "first_open_shop" falls through into the same
        // code as "first_order_income", and the check inside the case tells the two apart.
        switch (model.getSubsidyType()) {
            case "first_open_shop":
            case "first_order_income":
                //订单、开店奖励
                holder.name.setVisibility(View.GONE);
                holder.name.setText("掌灯人");
                holder.name.setVisibility(View.VISIBLE);
                // The absolute value is formatted, so "-8" and "8" both show as "8.00"; a reward
                // that is not a number throws NumberFormatException.
                Double reward = Double.parseDouble(model.getReward());
                holder.reward.setText(amountFormat.format(Math.abs(reward)));

                if (model.getSubsidyType().equals("first_order_income")) {
                    //订单
                    holder.time.setText(String.valueOf("下单时间:" + model.getTime()));
                    holder.level.setText("订单奖励");
                } else {
                    //开店
                    holder.time.setText(String.valueOf("注册时间:" + model.getTime()));
                    holder.level.setText("开店奖励");
                }
                // The badge colour and background are set here as well, because a recycled row may
                // still carry a level badge style from the default branch.
                holder.level.setTextColor(Color.parseColor("#76C5FF"));
                holder.level.setBackgroundResource(R.drawable.common_round_blue_linear_shape);
                break;
            default:
                //推荐奖励
                holder.name.setVisibility(View.GONE);
                holder.name.setText(model.getName());
                holder.name.setVisibility(View.VISIBLE);
                Double default_reward = Double.parseDouble(model.getReward());
                holder.reward.setText(amountFormat.format(Math.abs(default_reward)));
                // Referral rows always use the settled-in time caption, whatever the record's
                // level.
                holder.time.setText(String.valueOf("入驻时间:" + model.getTime()));

                // Any level other than "1" is labelled and styled as second-level.
                String level = model.getLevel().equals("1") ? "一" : "二";
                holder.level.setText(String.valueOf(level + "级伙伴"));
                if (model.getLevel().equals("1")) {
                    holder.level.setTextColor(Color.parseColor("#FF5A72"));
                    holder.level.setBackgroundResource(R.drawable.common_round_red_linear_shape);
                } else {
                    holder.level.setTextColor(Color.parseColor("#FF8447"));
                    holder.level.setBackgroundResource(R.drawable.common_round_orange_linear_shape);
                }
                break;
        }

        return convertView;
    }

    private final class InvitedRewardViewHolder {

        //姓名
        private TextView name;

        //等级
        private TextView level;

        //时间
        private TextView time;

        //奖励
        private TextView reward;
    }
}
