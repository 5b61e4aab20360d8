/*
 * Lists goods for commission management. Each row shows the image, name, price lines, stock,
 * sales, commission and agent count, and offers a selection checkbox plus three actions. Checkbox
 * state is kept in checkedStates, keyed by position, rather than in the views, so it survives row
 * recycling, and every change also notifies the OnSelectionChangedListener. The commission action
 * passes the position to OnCommissionSetClickListener. The two share actions open ShareActivity
 * directly through shareGood and shareGoodByUrl, which differ only in the link they send. Mode 1
 * hides the checkboxes.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 佣金设置
 * 
 */
public class CommissionSetAdapter extends BaseAdapter {

	private ArrayList<Good> goods;
	/**
	 * Holds only checked positions, each mapped to true; unchecking removes the key. So size() is
	 * the number of selected rows and keySet() lists them. The keys are list positions, so they
	 * stop matching the goods if items are inserted or removed without clearing the map.
	 */
	public HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

	private OnCommissionSetClickListener commissionSetListener;
	/**
	 * Either listener may stay null, and each use checks for null first.
	 */
	private OnSelectionChangedListener selectionListener;
	private Context context;

	/**
	 * 显示图片的配置
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().
			showImageOnLoading(R.drawable.common_default_good).showImageForEmptyUri(R.drawable.common_default_good). // 设置图片Uri为空或是错误的时候显示的图片
			showImageOnFail(R.drawable.common_default_good). // 设置图片加载或解码过程中发生错误显示的图片
			cacheInMemory(true).// 设置下载的图片是否缓存在内存中
			cacheOnDisk(true).// 设置下载的图片是否缓存在SD卡中
			considerExifParams(true).
			imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
			bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).
			displayer(new RoundedBitmapDisplayer(100)).build();

	/**
	 * 模式：1 为查看，不显示勾选框
	 */
	private int mode;

	/**
	 * The mode is fixed for the adapter's lifetime. Any value other than 1 shows the checkboxes.
	 */
	public CommissionSetAdapter(Context context, ArrayList<Good> goods, int mode) {
		this.context = context;
		this.goods = goods;
		this.mode = mode;
	}

	public int getCount() {
		return goods.size();
	}

	public Object getItem(int position) {
		return goods.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live map, so callers that read or clear it change what the checkboxes show on
	 * the next bind.
	 */
	public HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_commission_set, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.linear_layout);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.setcomm_checkbox);
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.serviceIcon = (ImageView) convertView
					.findViewById(R.id.goods_service);
			holder.groupIcon = (ImageView) convertView
					.findViewById(R.id.goods_group);
			holder.basePriceText = (TextView) convertView
					.findViewById(R.id.goods_base_price);
			holder.salePriceText = (TextView) convertView
					.findViewById(R.id.goods_sale_price);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.stockText = (TextView) convertView
					.findViewById(R.id.goods_stock);
			holder.salesNumText = (TextView) convertView
					.findViewById(R.id.goods_sales_num);
			holder.commissionText = (TextView) convertView
					.findViewById(R.id.goods_commission);
			holder.commissionRateText = (TextView) convertView
					.findViewById(R.id.goods_commission_rate);
			holder.agentNumText = (TextView) convertView
					.findViewById(R.id.agent_num);
			holder.setCommissionLayout = (LinearLayout) convertView
					.findViewById(R.id.setcommission_linear);
			holder.recruitLayout = (LinearLayout) convertView
					.findViewById(R.id.recruitment_agencies_linear);
			holder.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.share_good_linear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 商品
		 */
		final Good good = goods.get(position);
		// A null good skips all binding, so the recycled row keeps whatever its last position
		// drew.
		if (good != null) {

			if (mode == 1) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				// The new listener must be attached before setChecked. A recycled checkbox still
				// carries its previous position's listener, and changing the state first would let
				// that old listener put or remove the wrong key. In this order, a state change
				// fires the current listener, which writes back the value just read from the map
				// and then calls onSelectionChanged.
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									checkedStates.put(position, true);
								} else {
									checkedStates.remove(position);
								}

								if (selectionListener != null) {
									selectionListener.onSelectionChanged();
								}
							}
						});
				// A missing key means unchecked, so a row that was never touched starts unchecked.
				holder.checkBox
						.setChecked(checkedStates.get(position) == null ? false
								: true);
			}

			// Backgrounds cycle every four rows, with position % 4 choosing one of four drawables.
			if (position % 4 == 0) {
				holder.layout
						.setBackgroundResource(R.drawable.common_list_back1);
			} else if (position % 4 == 1) {
				holder.layout
						.setBackgroundResource(R.drawable.common_list_back2);
			} else if (position % 4 == 2) {
				holder.layout
						.setBackgroundResource(R.drawable.common_list_back3);
			} else {
				holder.layout
						.setBackgroundResource(R.drawable.common_list_back4);
			}

			// Only the first image is shown. An empty array sets the default drawable directly,
			// without calling ImageLoader.
			if (good.getImage().length != 0) {
				ImageLoader.getInstance().displayImage(good.getImage()[0], holder.goodsImage,
						imageOptions);
			} else {
				holder.goodsImage.setImageResource(R.drawable.common_default_good);
			}
			if (!StringUtils.isEmpty(good.getBookName())) {
				holder.goodsName.setText(good.getBookName());
			} else {
				holder.goodsName.setText("");
			}

			// The service icon is hidden on every row.
			holder.serviceIcon.setVisibility(View.GONE);

			/**
			 * 有拼团，折扣，显示折扣拼团图标，否则只显示原价,
			 */
			if (good.isDiscount()) { // 折扣
				// Discount is checked first, so a good flagged as both discounted and group-buy
				// shows only the discount price. In both special branches the list price is hidden
				// and the sale price is struck through.
				holder.groupIcon.setVisibility(View.VISIBLE);
				holder.groupIcon.setImageResource(R.drawable.good_list_discount);
				holder.basePriceText.setVisibility(View.GONE);
				holder.priceText.setVisibility(View.VISIBLE);
				String priceStr = "折扣价 "
						+ StringUtils.formatPrice(2, good.getMDiscount().getDiscountPrice());
				holder.priceText.setText(priceStr);

				String salePrice = "售价 "
						+ StringUtils.formatPrice(2, good.getPrice());
				holder.salePriceText.setText(salePrice);
				ViewUtils.setStrikeThrough(holder.salePriceText);

			} else if (good.isGroupBuy()) { // 拼团
				holder.groupIcon.setVisibility(View.VISIBLE);
				holder.groupIcon.setImageResource(R.drawable.good_list_group);
				holder.basePriceText.setVisibility(View.GONE);
				holder.priceText.setVisibility(View.VISIBLE);
				// The group price is scaled by 0.01 before formatting, so 1990 becomes 19.9. The
				// discount price and the sale price are passed to formatPrice unscaled.
				String priceStr = "拼团价 "
						+ StringUtils.formatPrice(2, (float) (good.getGroupOn()
								.getGroupPrice() * 0.01));
				holder.priceText.setText(priceStr);

				String salePrice = "售价 "
						+ StringUtils.formatPrice(2, good.getPrice());
				holder.salePriceText.setText(salePrice);
				ViewUtils.setStrikeThrough(holder.salePriceText);
			} else {
				holder.groupIcon.setVisibility(View.GONE);
				holder.basePriceText.setVisibility(View.VISIBLE);
				holder.priceText.setVisibility(View.GONE);
				String priceStr = "定价 "
						+ StringUtils.formatPrice(2, good.getCostPrice());
				holder.basePriceText.setText(priceStr);
				ViewUtils.setStrikeThrough(holder.basePriceText);

				String salePrice = "售价 "
						+ StringUtils.formatPrice(2, good.getPrice());
				holder.salePriceText.setText(salePrice);
				// The strike-through flag is cleared explicitly because a recycled row may have
				// been a discount or group-buy row whose sale price was struck.
				holder.salePriceText.setPaintFlags(holder.salePriceText.getPaintFlags()
						& ~Paint.STRIKE_THRU_TEXT_FLAG);
			}

			String stockStr = "库存 " + good.getStore();
			holder.stockText.setText(stockStr);

			String salesStr = "销量 " + good.getSales();
			holder.salesNumText.setText(salesStr);

			String commStr = "佣金 "
					+ StringUtils.formatPrice(2, good.getCommPrice());
			holder.commissionText.setText(commStr);

			String commRateStr = "佣金比率 " + good.getCommission() + "%";
			holder.commissionRateText.setText(commRateStr);

			String agentNumStr = "代理商数量 " + good.getAgentNum();
			holder.agentNumText.setText(agentNumStr);

			// All three row actions are rebound on every bind, so each anonymous listener captures
			// the current position rather than one from an earlier use of the row.
			holder.setCommissionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (commissionSetListener != null) {
						commissionSetListener.onCommissionSetClick(position);
					}
				}
			});

			// The recruit action shares the good's recruit link, while the share action below
			// shares its mark code.
			holder.recruitLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareGood(position);
				}
			});

			holder.shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareGoodByUrl(position);
				}
			});
		}

		return convertView;
	}

	private final class ViewHolder {
		private LinearLayout layout;
		private CheckBox checkBox;
		private ImageView goodsImage;
		private TextView goodsName;
		private ImageView groupIcon;
		private ImageView serviceIcon;
		private TextView basePriceText;
		private TextView salePriceText;
		private TextView priceText;
		private TextView stockText;
		private TextView salesNumText;
		private TextView commissionText;
		private TextView commissionRateText;
		private TextView agentNumText;
		private LinearLayout setCommissionLayout;
		private LinearLayout recruitLayout;
		private LinearLayout shareLayout;
	}

	public void setOnCommissionSetClickListener(
			OnCommissionSetClickListener listener) {
		this.commissionSetListener = listener;
	}


	public void setOnSelectionChangedListener(
			OnSelectionChangedListener listener) {
		this.selectionListener = listener;
	}

	public interface OnCommissionSetClickListener {
		void onCommissionSetClick(int position);
	}

	public interface OnSelectionChangedListener {
		void onSelectionChanged();
	}
	
	/**
	 * For an online good, opens ShareActivity. The title is the book name, the icon is the first
	 * image URL or an empty string, and the URL is the recruit link. An offline good only gets a
	 * toast. The content joins name and book content with |, uses either one alone when the other
	 * is empty, and uses share_notice_default when both are empty; for example, name A and content
	 * B give A|B.
	 */
	private void shareGood(int position) {

		final Good good = goods.get(position);
		
		if (good.isOnline()) {
			String iconUrl = "";
			if (goods.get(position).getImage().length > 0) {
				iconUrl = goods.get(position).getImage()[0];
			}
			
			String shareContent = "";
			if (StringUtils.isEmpty(good.getName()) && StringUtils.isEmpty(good.getBookContent())) {
				shareContent = context.getString(R.string.share_notice_default);
			} else {
				if (StringUtils.isEmpty(good.getName())) {
					shareContent = good.getBookContent();
				} else if (StringUtils.isEmpty(good.getBookContent())) {
					shareContent = good.getName();
				} else {
					shareContent = good.getName() + "|" + good.getBookContent();
				}
			}

			Intent intent = new Intent(context, ShareActivity.class);
			intent.putExtra("share_title", good.getBookName());
			intent.putExtra("share_content", shareContent);
			intent.putExtra("share_url", good.getRecruitLink());
			intent.putExtra("share_image", iconUrl);
			// Both share paths send the same share_from value of 2.
			intent.putExtra("share_from", 2);
			context.startActivity(intent);
		} else {
			ToastUtils.showToast(context, context.getString(R.string.please_good_up));
		}

	}
	
	/**
	 * Follows the same steps as shareGood, except that share_url carries getMarkCode() instead of
	 * the recruit link.
	 */
	private void shareGoodByUrl(int position) {

		final Good good = goods.get(position);

		if (good.isOnline()) {
			String iconUrl = "";
			if (goods.get(position).getImage().length > 0) {
				iconUrl = goods.get(position).getImage()[0];
			}
			
			String shareContent = "";
			if (StringUtils.isEmpty(good.getName()) && StringUtils.isEmpty(good.getBookContent())) {
				shareContent = context.getString(R.string.share_notice_default);
			} else {
				if (StringUtils.isEmpty(good.getName())) {
					shareContent = good.getBookContent();
				} else if (StringUtils.isEmpty(good.getBookContent())) {
					shareContent = good.getName();
				} else {
					shareContent = good.getName() + "|" + good.getBookContent();
				}
			}
			
			Intent intent = new Intent(context, ShareActivity.class);
			intent.putExtra("share_title", good.getBookName());
			intent.putExtra("share_content", shareContent);
			intent.putExtra("share_url", good.getMarkCode());
			intent.putExtra("share_image", iconUrl);
			intent.putExtra("share_from", 2);
			context.startActivity(intent);
		} else {
			ToastUtils.showToast(context, context.getString(R.string.please_good_up));
		}
		
	}
}
