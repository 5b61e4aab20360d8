/*
 * Binds a list of Good records to rows of a goods-management list, reusing row views through a
 * holder kept in each view's tag. getView fills the name, price, sales, stock, agent-time and
 * commission texts. It then picks one of three display modes: discount, group buy or plain price.
 * The share and recommend buttons on each row both refuse goods that are not online. Otherwise
 * both start ShareActivity with the same title, content and image extras, and differ only in the
 * URL extra. The adapter reads the caller's list by position and never changes it.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 *
 * 控制商品管理界面的适配器
 *
 */
public class CommodityManagementAdapter extends BaseAdapter {

	public static final String TAG = CommodityManagementAdapter.class.getSimpleName();
	/**
	 * The caller's list is held by reference, so getCount, getItem and the click handlers always
	 * see its current contents.
	 */
	private ArrayList<Good> commodities;
	private Context context;

	private LayoutInflater inflater;

	public CommodityManagementAdapter(Context context, ArrayList<Good> commodities) {
		this.context = context;
		this.commodities = commodities;
		// The inflater is created once from the constructor's context and reused for every new
		// row.
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return commodities.size();
	}

	public Object getItem(int position) {
		return commodities.get(position);
	}

	public long getItemId(int position) {
		// The row id is the position itself, so ids shift when the list is reordered or items are
		// inserted.
		return position;
	}

	/**
	 * A view is inflated and its child views are looked up only when no recycled view is supplied.
	 * Every later bind reuses the holder from the tag, so each field that any branch changes must
	 * be set again here.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommodityViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_commodity_management, null);
			holder = new CommodityViewHolder();

			holder.listBack = (LinearLayout) convertView.findViewById(R.id.good_list_back);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goodsImageStore = (ImageView) convertView.findViewById(R.id.goods_image_store);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.costPrice = (TextView) convertView.findViewById(R.id.goods_costprice);
			holder.price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.discountPrice = (TextView) convertView.findViewById(R.id.goods_discount_price);

			holder.groupImage = (ImageView) convertView.findViewById(R.id.goods_group);
			holder.discountTag = (TextView) convertView.findViewById(R.id.goods_discount_tag);

			holder.commission = (TextView) convertView.findViewById(R.id.goods_commission);
			holder.commissionPercent = (TextView) convertView.findViewById(R.id.goods_commiss_pct);

			holder.store = (TextView) convertView.findViewById(R.id.goods_store);
			holder.sales = (TextView) convertView.findViewById(R.id.goods_sales);
			holder.time = (TextView) convertView.findViewById(R.id.goods_time);

			holder.shareButton = (LinearLayout) convertView.findViewById(R.id.goods_share);
			holder.recommendButton = (LinearLayout) convertView.findViewById(R.id.goods_recom);
			
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (CommodityViewHolder) convertView.getTag();
		}

		Good item = commodities.get(position);

		String costpriceStr = StringUtils.formatDecimal(2, item.getCostPrice());
		String priceStr = StringUtils.formatDecimal(2, item.getPrice());

		// These resets are needed because a recycled row may come from a discount row, which hides
		// the cost price and strikes through the sale price.
		holder.costPrice.setVisibility(View.VISIBLE);
		ViewUtils.setStrikeThrough(holder.costPrice);
		holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

		holder.goodsName.setText(item.getBookName());
		holder.costPrice.setText(String.valueOf("定价 " + costpriceStr));
		// Only the group-buy branch keeps this label without a space after "售价"; the discount and
		// plain branches overwrite it with "售价 ".
		holder.price.setText(String.valueOf("售价" + priceStr));
		holder.sales.setText(String.valueOf("销量 " + item.getSales()));
		holder.store.setText(String.valueOf("库存 " + item.getStore()));
		holder.time.setText(String.valueOf("代理时间 " + item.getAgentTime()));

		if (item.isDiscount()) {
			// 促销，折扣
			holder.costPrice.setVisibility(View.GONE);
			holder.groupImage.setVisibility(View.GONE);
			ViewUtils.setStrikeThrough(holder.price);
			holder.price.setText(String.valueOf("售价 " + priceStr));
			float discountPrice = item.getMDiscount().getDiscountPrice();
			String discountPriceStr = StringUtils.formatDecimal(2, discountPrice);
			// The rate is expressed on a ten-point scale. For example, price 50 and discount price
			// 40 give 10 * 40 / 50 = 8, which is shown with one decimal requested and followed by
			// "折".
			float discountRate = 10 * discountPrice / item.getPrice();

			String discountRateStr = StringUtils.formatDecimal(1, discountRate);

			holder.groupImage.setVisibility(View.VISIBLE);
			holder.groupImage.setImageResource(R.drawable.good_list_discount);
			holder.discountTag.setText(String.valueOf(discountRateStr + "折"));
			holder.discountTag.setVisibility(View.VISIBLE);
			holder.discountPrice.setText(String.valueOf("促销价 " + discountPriceStr));
			holder.discountPrice.setVisibility(View.VISIBLE);
		} else if (item.isGroupBuy()) {
			// 拼团
			holder.groupImage.setVisibility(View.VISIBLE);
			holder.groupImage.setImageResource(R.drawable.good_list_group);
			holder.discountPrice.setVisibility(View.GONE);
			holder.discountTag.setVisibility(View.GONE);

		} else {
			holder.price.setText(String.valueOf("售价 " + priceStr));
			holder.discountPrice.setVisibility(View.GONE);
			holder.discountTag.setVisibility(View.GONE);
			holder.groupImage.setVisibility(View.GONE);
		}

		// The stock overlay image is visible only when stock is exactly 0; any other value hides
		// it.
		if (item.getStore() == 0) {
			holder.goodsImageStore.setVisibility(View.VISIBLE);
		} else {
			holder.goodsImageStore.setVisibility(View.GONE);
		}

		// 佣金
		String commissPriceStr = StringUtils.formatDecimal(2, item.getCommPrice());
		// 佣金比率
		String commissPrecentStr = item.getCommission();
		holder.commission.setText(String.valueOf("佣金 " + commissPriceStr));
		// The commission ratio comes from the model as a string and is shown as given, followed by
		// " %".
		holder.commissionPercent.setText(String.valueOf("佣金比率 " + commissPrecentStr + " %"));

		//添加图书封面
		holder.goodsImage.setImageResource(R.drawable.common_default_good);
		// The default cover is set first, so a recycled row never keeps the previous good's
		// picture. Only the first image URL is loaded, and an empty array leaves the default
		// cover.
		String[] images = item.getImage();
		if (images.length > 0) {
			ImageLoader.getInstance().displayImage(images[0], holder.goodsImage);
		}

		//列表背景配色
		if (position % 4 == 0) {
			// Backgrounds cycle every four rows; for example, position 5 gives 5 % 4 = 1 and uses
			// the second background.
			holder.listBack.setBackgroundResource(R.drawable.common_list_back1);
		} else if (position % 4 == 1) {
			holder.listBack.setBackgroundResource(R.drawable.common_list_back2);
		} else if (position % 4 == 2) {
			holder.listBack.setBackgroundResource(R.drawable.common_list_back3);
		} else if (position % 4 == 3) {
			holder.listBack.setBackgroundResource(R.drawable.common_list_back4);
		}

		// Listeners are replaced on every bind, so they capture this row's position rather than
		// the position the recycled view was first built for.
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.logIntError(TAG, "分享按钮选中", position);
				shareCommodity(position);
			}
		});
		holder.recommendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.logIntError(TAG, "推荐按钮选中", position);
				recommendCommodity(position);
			}
		});

		return convertView;
	}

	/**
	 * Checks that the good is online, builds the share content and opens ShareActivity with the
	 * recruit link as the URL.
	 */
	private void recommendCommodity(int position) {
		Good good = commodities.get(position);
		if (!good.isOnline()) {
			ToastUtils.showToast(context, context.getString(R.string.please_good_up));
			return;
		}

		String share_image = "";
		if (commodities.get(position).getImage().length > 0) {
			share_image = commodities.get(position).getImage()[0];
		}
		String content = null;
		// The content is the name and book content joined by "|" when both are present, or
		// whichever one is not empty. When both are empty, the default notice string is used.
		if (StringUtils.isEmpty(good.getName()) && StringUtils.isEmpty(good.getBookContent())) {
			content = context.getString(R.string.share_notice_default);
		} else {
			if (StringUtils.isEmpty(good.getName())) {
				content = good.getBookContent();
			} else if (StringUtils.isEmpty(good.getBookContent())) {
				content = good.getName();
			} else {
				content = good.getName() + "|" + good.getBookContent();
			}
		}
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("share_title", good.getBookName());
		intent.putExtra("share_content", content);
		intent.putExtra("share_url", good.getRecruitLink());
		intent.putExtra("share_image", share_image);
		intent.putExtra("share_from", 2);
		context.startActivity(intent);
	}

	/**
	 * Same checks and content rules as recommendCommodity, but it sends the mark code as the share
	 * URL.
	 */
	private void shareCommodity(int position) {
		Good good = commodities.get(position);
		if (!good.isOnline()) {
			ToastUtils.showToast(context, context.getString(R.string.please_good_up));
			return;
		}

		String share_image = "";
		if (commodities.get(position).getImage().length > 0) {
			share_image = commodities.get(position).getImage()[0];
		}
		String content = null;
		if (StringUtils.isEmpty(good.getName()) && StringUtils.isEmpty(good.getBookContent())) {
			content = context.getString(R.string.share_notice_default);
		} else {
			if (StringUtils.isEmpty(good.getName())) {
				content = good.getBookContent();
			} else if (StringUtils.isEmpty(good.getBookContent())) {
				content = good.getName();
			} else {
				content = good.getName() + "|" + good.getBookContent();
			}
		}
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("share_title", good.getBookName());
		intent.putExtra("share_content", content);
		intent.putExtra("share_url", good.getMarkCode());
		intent.putExtra("share_image", share_image);
		intent.putExtra("share_from", 2);
		context.startActivity(intent);
	}

	/**
	 * Caches the row's child views so that binding only sets their contents.
	 */
	private final class CommodityViewHolder {
		private LinearLayout listBack;
		private ImageView goodsImage;
		private ImageView goodsImageStore;
		private TextView goodsName;
		private TextView price;  //售价
		private TextView costPrice; //定价
		private TextView discountPrice;//促销价
		private ImageView groupImage;  //团购/拼团
		private TextView discountTag;  //促销折扣
		private TextView sales;
		private TextView store;
		private TextView time;
		private TextView commission;//佣金价格
		private TextView commissionPercent;//佣金比率
		private LinearLayout shareButton;
		private LinearLayout recommendButton;
	}

}
