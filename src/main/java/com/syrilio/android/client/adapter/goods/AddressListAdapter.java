/*
 * Binds a list of MyAddress records to rows of item_my_address, reusing each row's child views
 * through a holder kept in the view's tag. Each row shows the consignee, the phone number and the
 * region joined to the detail address, on a background that cycles through four drawables. The
 * default address shows a marker and has no click handler; any other row lets the user ask for
 * default status through OnSetDefaultListener. The edit button opens EditAddressActivity directly,
 * while delete and set-default taps are only reported by position, so updating the list and
 * refreshing the adapter is left to the caller.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.MyAddress;
import com.syrilio.android.client.ui.personal.EditAddressActivity;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {

	/**
	 * Held by reference with no copy made, so the caller's later changes appear after
	 * notifyDataSetChanged; getCount reads the size on each call.
	 */
	private ArrayList<MyAddress> addresses;
	/**
	 * Both listeners are optional; while one is null, the matching tap does nothing.
	 */
	private OnSetDefaultListener defaultListener;
	private OnDeleteListener deleteListener;

	private Context context;
	private LayoutInflater inflater;

	public AddressListAdapter(Context context, ArrayList<MyAddress> addresses) {
		this.addresses = addresses;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and caches its children in a holder set as the tag; a
		// recycled row gets that holder back, so every view below is rewritten on each bind.
		AddressViewHolder holder = null;
		if (convertView == null) {
			holder = new AddressViewHolder();
			convertView = inflater.inflate(R.layout.item_my_address, null);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.linear_layout);
			holder.consigneeText = (TextView) convertView
					.findViewById(R.id.consignee_text);
			holder.mobileText = (TextView) convertView
					.findViewById(R.id.mobile_text);
			holder.addressText = (TextView) convertView
					.findViewById(R.id.address_text);
			holder.addressImage = (ImageView) convertView
					.findViewById(R.id.address_image);
			holder.defaultText = (TextView) convertView
					.findViewById(R.id.default_text);
			holder.editButton = (Button) convertView
					.findViewById(R.id.edit_btn);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (AddressViewHolder) convertView.getTag();
		}
		final MyAddress address = (MyAddress) addresses.get(position);
		if (address != null) {
            // Backgrounds repeat every four rows: position 5 gives 5 % 4 = 1, which selects
            // common_list_back2.
            if (position%4 == 0) {
                holder.linearLayout.setBackgroundResource(R.drawable.common_list_back1);
            }else if (position%4 == 1) {
                holder.linearLayout.setBackgroundResource(R.drawable.common_list_back2);
            }else if (position%4 == 2) {
                holder.linearLayout.setBackgroundResource(R.drawable.common_list_back3);
            }else {
                holder.linearLayout.setBackgroundResource(R.drawable.common_list_back4);
            }
			// Empty text is set explicitly so a recycled row does not keep the previous address's
			// consignee or phone.
			if (!StringUtils.isEmpty(address.getConsignee())) {
				holder.consigneeText.setText(address.getConsignee());
			} else {
				holder.consigneeText.setText("");
			}
			if (!StringUtils.isEmpty(address.getMobile())) {
				holder.mobileText.setText(address.getMobile());
			} else {
				holder.mobileText.setText("");
			}
			// The address line is filled only when region and detail are both non-empty. The two are
			// joined with no separator.
			if (!StringUtils.isEmpty(address.getRegion())
					&& !StringUtils.isEmpty(address.getAddress())) {
				holder.addressText.setText(address.getRegion()
						+ address.getAddress());
			} else {
				holder.addressText.setText("");
			}

			// The default row clears its click listener; without this, a recycled row that was
			// once non-default would still fire onSetDefault.
			if (address.isDefault()) {
				holder.addressImage
						.setImageResource(R.drawable.mine_detault_address);
				holder.defaultText.setText("默认地址");
				holder.defaultText.setTextColor(context.getResources().getColor(R.color.common_orange));
				holder.defaultText.setOnClickListener(null);
			} else {
				holder.addressImage
						.setImageResource(R.drawable.mine_set_default);
				holder.defaultText.setText("设置为默认地址");
				holder.defaultText.setTextColor(context.getResources().getColor(R.color.common_text33));
				// Reports the position captured at bind time; the adapter never changes isDefault
				// itself, so the listener must update the data and refresh.
				holder.defaultText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (defaultListener != null) {
							defaultListener.onSetDefault(position);
						}
					}
				});
			}

			holder.editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The address goes in the bundle as a Serializable extra under "data", which
					// requires MyAddress to implement Serializable, and "from" is set to 2.
					Intent intent = new Intent(context,
							EditAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", address);
					intent.putExtras(bundle);
					intent.putExtra("from", 2);
					context.startActivity(intent);
				}
			});

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion is only reported; removing the entry and calling
					// notifyDataSetChanged is up to the listener.
					if (deleteListener != null) {
						deleteListener.onDelete(position);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds one row's child views so that findViewById runs only when the row is first inflated.
	 */
	private final class AddressViewHolder {
		private LinearLayout linearLayout;
		// 收货人
		private TextView consigneeText;
		// 联系方式
		private TextView mobileText;
		// 收货地址
		private TextView addressText;
		// 默认按钮
		private ImageView addressImage;
		// 默认地址
		private TextView defaultText;
		// 编辑按钮
		private Button editButton;
		// 删除按钮
		private Button deleteButton;
	}

	public interface OnSetDefaultListener {
		void onSetDefault(int position);
	}

	public void setDefaultListener(OnSetDefaultListener listener) {
		this.defaultListener = listener;
	}

	public interface OnDeleteListener {
		void onDelete(int position);
	}

	public void setDeleteListener(OnDeleteListener listener) {
		this.deleteListener = listener;
	}

}
