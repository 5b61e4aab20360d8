/*
 * Binds Coupon records to list rows showing face value, remaining count, supplier, validity
 * period, public-collection flag, status and minimum order amount, reusing row views through a
 * holder in each view's tag. Delete and edit act only when the shop read from UserSession at bind
 * time is a supplier; other shops get a toast. Deletion is handed by position to an optional
 * CouponDeleteListener, so the adapter itself never removes items. Edit opens CouponEditActivity
 * with the coupon serialized. Share opens ShareActivity with the coupon's share text and URL and
 * the shop's head image.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Coupon;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.shop.promotion.CouponEditActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;

import java.util.ArrayList;

public class CouponAdapter2 extends BaseAdapter {

	/**
	 * This listener is optional; while it is null, delete clicks by a supplier do nothing.
	 */
	private CouponDeleteListener deleteListener;
	private Context context;
	private ArrayList<Coupon> coupons;

	public CouponAdapter2(Context context, ArrayList<Coupon> coupons) {
		this.context = context;
		this.coupons = coupons;
	}

	public void setDeleteListener(CouponDeleteListener listener) {
		this.deleteListener = listener;
	}

	public int getCount() {
		return coupons.size();
	}

	public Object getItem(int position) {
		return coupons.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * New rows are inflated and their child views looked up once, and recycled rows take their
	 * holder from the tag.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		CouponViewHolder holder = null;

		if (convertView == null) {
			holder = new CouponViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);

			holder.layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
			holder.faceValueText = (TextView) convertView.findViewById(R.id.face_value_text);
			holder.publicReceiveText = (TextView) convertView.findViewById(R.id.public_receive);
			holder.statusText = (TextView) convertView.findViewById(R.id.status);
			holder.surplusNumberText = (TextView) convertView.findViewById(R.id.surplus_number);
			holder.supplierText = (TextView) convertView.findViewById(R.id.supplier_text);
			holder.startTimeText = (TextView) convertView.findViewById(R.id.start_time_text);
			holder.endTimeText = (TextView) convertView.findViewById(R.id.end_time_text);
			holder.satisfyText = (TextView) convertView.findViewById(R.id.satisfy_text);
			holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.delete_linear);
			holder.editButton = (LinearLayout) convertView.findViewById(R.id.edit_linear);
			holder.shareButton = (LinearLayout) convertView.findViewById(R.id.share_linear);

			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}

		final Coupon item = coupons.get(position);
		// A null entry skips all binding, so the row keeps the texts and listeners of its last
		// bind.
		if(item !=null){
			//列表背景配色
			if (position % 4 == 0) {
				holder.layout.setBackgroundResource(R.drawable.common_list_back1);
			} else if (position % 4 == 1) {
				holder.layout.setBackgroundResource(R.drawable.common_list_back2);
			} else if (position % 4 == 2) {
				holder.layout.setBackgroundResource(R.drawable.common_list_back3);
			} else {
				holder.layout.setBackgroundResource(R.drawable.common_list_back4);
			}
			
			// 面值
			String faceValueStr = String.valueOf((int) (item.getDiscountValue() / 100));
			holder.faceValueText.setText(faceValueStr);

			// The remaining count is the total minus the collected count. For example, 10000 shows
			// "1w", 15000 shows the ten-thousand-plus string, 100000 shows "10w", larger values
			// show the hundred-thousand-plus string, and anything else, including negatives, is
			// shown as a plain number.
			int result = item.getTotalCount() - item.getCollectCount();
			if (result == 10000) {
				holder.surplusNumberText.setText("1w");
			} else if (result > 10000 && result < 100000) {
				holder.surplusNumberText.setText(context.getString(R.string.ten_thousand_plus));
			} else if (result == 100000) {
				holder.surplusNumberText.setText("10w");
			} else if (result > 100000) {
				holder.surplusNumberText.setText(context.getString(R.string.one_hundred_thousand_plus));
			} else {
				holder.surplusNumberText.setText(String.valueOf(result));
			}

			// 供应商
			if (!StringUtils.isEmpty(item.getSupplierShopName())) {
				// Names longer than 9 characters are cut to 9 plus "...". An empty name clears the
				// text view.
				if (item.getSupplierShopName().length() > 9) {
					String supplierShopStr = "供货商：" + item.getSupplierShopName().substring(0, 9) + "...";
					holder.supplierText.setText(supplierShopStr);
				} else {
					String supplierShopStr = "供货商：" + item.getSupplierShopName();
					holder.supplierText.setText(supplierShopStr);
				}
			} else {
				holder.supplierText.setText("");
			}

			// 使用开始与结束时间

			String startTimeStr = DateUtils.format(item.getStartTime(), DateUtils.DATE_HOUR_FORMAT);
			// Start and end times are both formatted with DATE_HOUR_FORMAT.
			holder.startTimeText.setText(startTimeStr);
			String endTimeStr = DateUtils.format(item.getEndTime(), DateUtils.DATE_HOUR_FORMAT);
			holder.endTimeText.setText(endTimeStr);

			// 是否公开领取
			if (item.getIsPublicCollect() == 1) { //公开领取
				holder.publicReceiveText.setText("公开领取");
			} else { //不公开领取
				holder.publicReceiveText.setText("不公开领取");
			}
			// 状态
			int status = item.getStatus();
			// Status codes 0 to 4 map to fixed labels; any other code sets no text here.
			if (status == 0) {
				holder.statusText.setText("已删除");
			} else if (status == 1) {
				holder.statusText.setText("未开始");
			} else if (status == 2) {
				holder.statusText.setText("领取中");
			} else if (status == 3) {
				holder.statusText.setText("已过期");
			}else if (status == 4) {
				holder.statusText.setText("已领完");
			}

			// 满足金额
			String effectiveStr = "0";
			// If converting or formatting the effective value throws, the text keeps the fallback
			// "0".
			try {
				effectiveStr = MoneyUtils.formatMoney(Long.valueOf(item.getEffectiveValue()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.satisfyText.setText(String.valueOf("订单满" + effectiveStr + "元可用"));

			////删除按钮
			final Shop shop = UserSession.getShopInfo(context);
			// The shop is read once per bind and captured by both the delete and edit listeners,
			// so a click uses the session state from the time the row was bound.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shop.isSupplier()) {
						if (deleteListener != null) {
							deleteListener.onDelete(position);
						}
					} else {
						ToastUtils.showToast(context, context.getString(R.string.coupon_share_toast));
					}

				}
			});
			//编辑按钮
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shop.isSupplier()) {
						Intent intent = new Intent(context, CouponEditActivity.class);
						Bundle bundle = new Bundle();
						// The edit screen receives the coupon under the "data" key, and the "from"
						// extra is set to 2.
						bundle.putSerializable("data", item);
						intent.putExtras(bundle);
						intent.putExtra("from", 2);
						context.startActivity(intent);
					} else {
						ToastUtils.showToast(context, context.getString(R.string.coupon_share_toast));
					}
				}
			});
			//分享按钮
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareCoupon(position);
				}
			});
		}
		return convertView;
	}

	/** 分享优惠券 */
	private void shareCoupon(final int position) {
		// Content is the coupon's share text, or an empty string when that text is empty. The
		// title is fixed, and the image is the shop's head image rather than anything from the
		// coupon.
		Coupon item = coupons.get(position);

		String share_image = UserSession.getShopInfo(context).getHeadImg();
		
		String content = "";
		if (!StringUtils.isEmpty(item.getShareText())) {
			content = item.getShareText();
		} else {
			content = "";
		}

		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("share_title", "快来领取优惠券!");
		intent.putExtra("share_content", content);
		intent.putExtra("share_url", item.getShareUrl());
		intent.putExtra("share_image", share_image);
		intent.putExtra("share_from", 2);
		context.startActivity(intent);

	}

	private final class CouponViewHolder {
		private LinearLayout layout;
		private TextView faceValueText; //价格
		private TextView publicReceiveText;//是否公开领取
		private TextView statusText;
		private TextView surplusNumberText;//剩余领取数量
		private TextView supplierText;
		private TextView startTimeText; //开始时间
		private TextView endTimeText;//结束时间
		private TextView satisfyText;// 满足金额
		private LinearLayout deleteButton;
		private LinearLayout editButton;
		private LinearLayout shareButton;
	}

	/**
	 * Implemented by the caller, which receives the row position and is responsible for removing
	 * the coupon and refreshing the list.
	 */
	public interface CouponDeleteListener {
		void onDelete(int position);
	}
}
