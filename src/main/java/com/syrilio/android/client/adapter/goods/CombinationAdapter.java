/*
 * Lists the user's combinations, one row each. A row shows the name, shortened merchandise and
 * agent counts, the top commission rate and an agent button, and the backgrounds cycle through
 * four drawables down the list. On a row not yet marked as an agent, tapping the button calls the
 * OnAgentClickListener set through setOnAgentClickListener with the row position. Rows where
 * getIsAgent() is 1 get a gray button with no listener. Views are cached in a ViewHolder tag, and
 * every visual property is set in both branches of each bind, so a recycled row carries nothing
 * over from its previous position.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Combination;

import java.util.ArrayList;

/**
 * 我的组合
 * 
 */
public class CombinationAdapter extends BaseAdapter{

	private ArrayList<Combination> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Optional. It stays null until setOnAgentClickListener is called, and button taps do nothing
	 * while it is null.
	 */
	private OnAgentClickListener listener;
	
	public CombinationAdapter(Context context, ArrayList<Combination> items) {
		this.items = items;
		this.context = context;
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
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_combination, null);
			holder = new ViewHolder();
			holder.topLine = convertView.findViewById(R.id.top_line);
			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
			holder.nameText = (TextView) convertView.findViewById(R.id.combination_name);
			holder.goodNumText = (TextView) convertView.findViewById(R.id.good_num);
			holder.useNumText = (TextView) convertView.findViewById(R.id.use_num);
			holder.commissionText = (TextView) convertView.findViewById(R.id.commission);
			holder.agentButton = (Button) convertView.findViewById(R.id.agent_button);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns the element at this index, so this cast is always to the list's own
		// type.
		Combination combination = (Combination) getItem(position);
		
		// The first row has no separator above it.
		if (position == 0) {
			holder.topLine.setVisibility(View.GONE);
		} else {
			holder.topLine.setVisibility(View.VISIBLE);
		}
		
		// Backgrounds repeat every four rows. For example, position 5 gives 5 % 4 = 1 and uses
		// common_list_back2.
		if(position%4 == 0){
			holder.rootLayout.setBackgroundResource(R.drawable.common_list_back1);
		}else if(position%4 == 1){
			holder.rootLayout.setBackgroundResource(R.drawable.common_list_back2);
		}else if(position%4 == 2){
			holder.rootLayout.setBackgroundResource(R.drawable.common_list_back3);
		}else{
			holder.rootLayout.setBackgroundResource(R.drawable.common_list_back4);
		}
		
		holder.nameText.setText(combination.getName());
		// Converted to ints so the thresholds below can compare them numerically.
		int merchandiseTotal = Integer.valueOf(combination.getMerchandiseTotal());
		int userCount = Integer.valueOf(combination.getUserCount());
		String goodNumStr = "商品(" + merchandiseTotal + ")";
		String useNumStr = "代理商(" + userCount + ")";
		// Only counts strictly above 10000 are shortened, using integer division. For example,
		// 25999 goods gives 25999 / 10000 = 2 and shows 商品(2万+), while exactly 10000 is shown in
		// full.
		if(merchandiseTotal > 10000){
			goodNumStr = "商品(" +  merchandiseTotal / 10000 + "万" + "+)";
		}
		
		// Agent counts use a 1000 step instead. For example, 1500 gives 1500 / 1000 = 1 and shows
		// 代理商(1千+), while 1000 is shown in full.
		if(userCount > 1000){
			useNumStr = "代理商(" +  userCount / 1000 + "千" + "+)";
		}
		
		holder.goodNumText.setText(goodNumStr);
		holder.useNumText.setText(useNumStr);
		String commissionStr = "佣金比例最高" + combination.getMaxCommission() + "%";
		holder.commissionText.setText(commissionStr);
		
		// A value of 1 marks the row as already an agent. Any other value keeps the button active.
		if(combination.getIsAgent() == 1){
			holder.agentButton.setBackgroundResource(R.drawable.common_button_gray_line_shape);
			holder.agentButton.setTextColor(context.getResources().getColor(R.color.common_bgd0));
			// 回收复用的视图可能仍带有之前的点击监听
			holder.agentButton.setOnClickListener(null);
		}else{
			holder.agentButton.setBackgroundResource(R.drawable.common_round_orange_linear_shape);
			holder.agentButton.setTextColor(context.getResources().getColor(R.color.common_orange));
			// The captured position is the row's position at bind time. The listener is replaced
			// on each bind, so a recycled button reports the row it now shows.
			holder.agentButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAgentClick(position);
					}
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder {
		private View topLine;
		private LinearLayout rootLayout;
		private TextView nameText;
		private TextView goodNumText;
		private TextView useNumText;
		private TextView commissionText;
		private Button agentButton;
	}
	
	/**
	 * Only one listener is kept: a later call replaces the earlier one, and passing null makes
	 * button taps do nothing.
	 */
	public void setOnAgentClickListener(OnAgentClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnAgentClickListener {
		void onAgentClick(int position);
	}
}
