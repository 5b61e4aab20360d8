/*
 * Lists invited friends with avatar, join time, reward and friend count. Active friends also get
 * an options button that opens a small drop-down menu. getView fills a cached InvitedViewHolder
 * and switches between the active and inactive layouts. The button's click builds a PopupWindow
 * whose list is fed by DropDownAdapter from menuItems. Choosing an entry opens WebViewActivity
 * with the friend's shop or media URL.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.InvitedFriend;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class InvitedAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private ArrayList<InvitedFriend> items;

	/**
	 * Menu labels whose order must match the switch in showPopupMenu: index 0 opens the shop URL
	 * and index 1 the media URL.
	 */
	private String[] menuItems = { "进入店铺", "进入媒体" };

	public InvitedAdapter2(Context context, ArrayList<InvitedFriend> itemList) {
		this.context = context;
		items = itemList;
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

		InvitedViewHolder holder;

		// Views are found once per inflated row and kept in its tag, so recycled rows skip the
		// lookups but must have every field reset.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_second_invited, null);

			holder = new InvitedViewHolder();

			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.invited_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.invited_name);
			holder.activeIcon = (ImageView) convertView
					.findViewById(R.id.invited_active);
			holder.time = (TextView) convertView
					.findViewById(R.id.invited_time);
			holder.friendNum = (TextView) convertView
					.findViewById(R.id.invited_friendnum);
			holder.friendTip = (TextView) convertView
					.findViewById(R.id.invited_friendtip);

			holder.reward = (TextView) convertView
					.findViewById(R.id.invited_reward);

			holder.optionButton = (Button) convertView
					.findViewById(R.id.invited_option);

			convertView.setTag(holder);
		} else {
			holder = (InvitedViewHolder) convertView.getTag();
		}
		InvitedFriend inviteMember = items.get(position);

		// The name is hidden first and then shown again by both branches below, each of which sets
		// its own text.
		holder.name.setVisibility(View.GONE);
		holder.time.setText(inviteMember.getTime());
		holder.reward.setText(String.valueOf("奖励" + inviteMember.getReward() + "元"));
		holder.friendNum.setText(String.valueOf(inviteMember.getFriendNum()));

		// Without a head-image URL, the avatar falls back to a local drawable, which also clears
		// any image left on a recycled row.
		if (StringUtils.isEmpty(inviteMember.getHeadImg())) {
			holder.avatar.setImageResource(R.drawable.common_default_good);
		} else {
			ImageLoader.getInstance().displayImage(inviteMember.getHeadImg(), holder.avatar);
		}

		// Active friends show their name and all reward details. Inactive friends show their phone
		// number, drop the reward line entirely with GONE, and keep the space of the other fields
		// with INVISIBLE, including the option button.
		if (inviteMember.isActive()) {
			holder.name.setText(inviteMember.getName());
			holder.name.setVisibility(View.VISIBLE);
			holder.reward.setVisibility(View.VISIBLE);
			holder.friendTip.setVisibility(View.VISIBLE);
			holder.friendNum.setVisibility(View.VISIBLE);
			holder.optionButton.setVisibility(View.VISIBLE);
			holder.activeIcon.setImageResource(R.drawable.invited_active);
		} else {
			holder.name.setText(inviteMember.getPhone());
			holder.name.setVisibility(View.VISIBLE);
			holder.reward.setVisibility(View.GONE);
			holder.friendTip.setVisibility(View.INVISIBLE);
			holder.friendNum.setVisibility(View.INVISIBLE);
			holder.optionButton.setVisibility(View.INVISIBLE);
			holder.activeIcon.setImageResource(R.drawable.invited_unactive);
		}

		// Rebound on each call so it captures this row's position. Inactive rows still carry the
		// listener, but their button is invisible.
		holder.optionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 显示菜单
				showPopupMenu(view, position);
			}
		});

		return convertView;
	}

	private void showPopupMenu(View view, final int position) {

		// A new focusable popup is built on every click. Its width is the screen width from
		// ScreenUtils minus 20, divided by four; for example, 1080 gives (1080 - 20) / 4 = 265.
		View popupView = LayoutInflater.from(this.context).inflate(
				R.layout.layout_drop_pop, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				(ScreenUtils.getScreenWidth(context) - 20) / 4, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A fully transparent background drawable is set on the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		ListView listView = (ListView) popupView.findViewById(R.id.listview);
		DropDownAdapter adapter = new DropDownAdapter(context,
				toList(menuItems));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int which,
					long id) {

				// The friend is looked up at click time by the captured position, so the list must
				// still hold that index when the menu entry is chosen.
				InvitedFriend friend = items.get(position);
				popupWindow.dismiss();
				// "which" is the tapped menu row. Any index other than 0 or 1 only dismisses the
				// popup.
				switch (which) {
				case 0:
					Intent detail = new Intent(context, WebViewActivity.class);
					detail.putExtra("url", friend.getShopUrl());
					context.startActivity(detail);
					break;
				case 1:
					Intent feed = new Intent(context, WebViewActivity.class);
					feed.putExtra("url", friend.getMediaUrl());
					context.startActivity(feed);
					break;
				}
			}

		});

		// Anchors the popup below the tapped button, shifted 8 left and 8 down.
		popupWindow.showAsDropDown(view, -8, 8);
	}

	/**
	 * Copies the array into a new ArrayList for DropDownAdapter. The parameter shadows the items
	 * field inside this method.
	 */
	private ArrayList<String> toList(String[] items) {

		ArrayList<String> result = new ArrayList<String>();
		Collections.addAll(result, items);
		return result;
	}

	private final class InvitedViewHolder {
		private CircleImageView avatar;
		private TextView name;
		private ImageView activeIcon;
		private TextView time;
		private TextView friendTip;
		private TextView friendNum;
		private TextView reward;
		private Button optionButton;
	}

}
