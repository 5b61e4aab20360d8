/*
 * Displays goods rows with image, name, a price line, sales, stock, listing time and, for supplier
 * shops, commission. The price line depends on the item: group-buy items show the sale price
 * struck through against the group price, and discounted items show it against the discount price.
 * Other items show the list price struck through against the sale price. The flag set through
 * setShowAgentTag decides whether each row carries an agent or self-run badge. Rows are recycled
 * through a ViewHolder tag and rebound on every call.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class LimitedGoodsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Good> goods;
	private LayoutInflater inflater;
	/**
	 * False by default, so type badges stay hidden until setShowAgentTag(true) is called.
	 */
	private boolean showAgentTag;
	/**
	 * Load options shared by all rows: the default goods drawable while loading, for an empty URL
	 * and on failure, memory and disk caching, and rounded corners of radius 100.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.common_default_good)
			.showImageForEmptyUri(R.drawable.common_default_good)
			.showImageOnFail(R.drawable.common_default_good).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100)).build(); // 设置图片加载指定格式


	public LimitedGoodsAdapter(Context context, ArrayList<Good> goods) {
		this.context = context;
		this.goods = goods;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int i) {
		return goods.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are the positions themselves.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_good_limited_list, null);
			holder = new ViewHolder();

			holder.linearLayout = (LinearLayout) view
					.findViewById(R.id.linear_layout);
			holder.goodsImage = (ImageView) view.findViewById(R.id.goods_image);
			holder.storeImage = (ImageView) view
					.findViewById(R.id.goods_image_store);
			holder.typeImage = (ImageView) view
					.findViewById(R.id.goods_image_type);

			holder.goodsName = (TextView) view.findViewById(R.id.goods_name);
			holder.serviceImage = (ImageView) view
					.findViewById(R.id.goods_service);
			holder.groupImage = (ImageView) view.findViewById(R.id.goods_group);

			holder.costPrice = (TextView) view
					.findViewById(R.id.goods_costprice);
			holder.price = (TextView) view.findViewById(R.id.goods_price);
			holder.sales = (TextView) view.findViewById(R.id.goods_sales);
			holder.stock = (TextView) view.findViewById(R.id.goods_stock);

			holder.commissionLinear = (LinearLayout) view
					.findViewById(R.id.commission_linear);
			holder.commission = (TextView) view
					.findViewById(R.id.goods_commission);

			holder.commissionRate = (TextView) view
					.findViewById(R.id.goods_commission_rate);
			holder.addTime = (TextView) view
					.findViewById(R.id.goods_add_time);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Good good = goods.get(i);
		
		// Backgrounds cycle through four drawables, e.g. i = 6 gives 6 % 4 = 2 and so
		// common_list_back3.
		if (i % 4 == 0) {
			holder.linearLayout.setBackgroundResource(R.drawable.common_list_back1);
		} else if (i % 4 == 1) {
			holder.linearLayout.setBackgroundResource(R.drawable.common_list_back2);
		} else if (i % 4 == 2) {
			holder.linearLayout.setBackgroundResource(R.drawable.common_list_back3);
		} else {
			holder.linearLayout.setBackgroundResource(R.drawable.common_list_back4);
		}

		// 商品名称
		if (!StringUtils.isEmpty(good.getName())) {
			// Names longer than 15 characters are cut to the first 15 plus "...", so a
			// 20-character name shows as 18 characters; a name of exactly 15 is shown whole.
			if (good.getName().length() > 15) {
				String text = good.getName().substring(0, 15) + "...";
				holder.goodsName.setText(text);
			} else {
				holder.goodsName.setText(good.getName());
			}
		} else {
			holder.goodsName.setText("");
		}

		// Group buy is tested first, so an item that is both group-buy and discounted shows the
		// group price.
		if (good.isGroupBuy()) {
			// 拼团标签
			holder.groupImage.setVisibility(View.VISIBLE);
			holder.groupImage.setImageResource(R.drawable.good_list_group);

			// 售价
			holder.costPrice.setText(String.valueOf("售价 " + good.getPrice()));

			// The group price is in cents and is scaled by 0.01, e.g. 2590 gives about 25.9 before
			// formatting to two decimals; getGroupOn() has to be non-null for group-buy items.
			String groupPrice = "拼团价 "
					+ StringUtils.formatDecimal(2, (float) (good.getGroupOn().getGroupPrice() * 0.01));
			holder.price.setText(groupPrice);

			ViewUtils.addStrikeThrough(holder.costPrice);
		} else if (good.isDiscount()) {
			// 折扣标签
			holder.groupImage.setVisibility(View.VISIBLE);
			holder.groupImage.setImageResource(R.drawable.good_list_discount);

			// 售价
			holder.costPrice.setText(String.valueOf("售价 " + good.getPrice()));

			// The discount price is passed as it is, without the cents scaling used for the group
			// price.
			String discountPrice = "折扣价 "
					+ StringUtils.formatDecimal(2, good.getMDiscount().getDiscountPrice());
			holder.price.setText(discountPrice);

			ViewUtils.addStrikeThrough(holder.costPrice);
		} else {
			// Plain items hide the promotion tag and show the list price struck through against
			// the sale price.
			holder.groupImage.setVisibility(View.GONE);
			holder.costPrice.setVisibility(View.VISIBLE);
			holder.costPrice.setText(String.valueOf("定价 " + good.getOriginPrice()));
			ViewUtils.addStrikeThrough(holder.costPrice);
			holder.price.setText(String.valueOf("售价 " + good.getPrice()));
		}

		// 代理商品、自营商品
		if (showAgentTag) {
			holder.typeImage.setVisibility(View.VISIBLE);
			if (good.isAgent()) {
				holder.typeImage
						.setImageResource(R.drawable.good_item_agent);
			} else {
				holder.typeImage
						.setImageResource(R.drawable.good_item_self);
			}
		} else {
			holder.typeImage.setVisibility(View.GONE);
		}

		// 卖家服务
		holder.serviceImage.setVisibility(View.GONE);

		// 销量
		holder.sales.setText(String.valueOf("销量 " + good.getSales()));

		// 库存
		holder.stock.setText(String.valueOf("库存 " + good.getStore()));

		// Commission and its rate appear only for supplier shops; the shop profile is fetched from
		// UserSession on every row bind.
		boolean showCommission = UserSession.getShopInfo(context).isSupplier();
		if (showCommission) {
			holder.commissionLinear.setVisibility(View.VISIBLE);
			// 佣金
			holder.commission.setText(String.valueOf("佣金 "
					+ good.getCommPrice()));

			// 佣金比率
			holder.commissionRate.setText(String.valueOf("佣金比率 "
					+ good.getCommission() + "%"));
		} else {
			holder.commissionLinear.setVisibility(View.GONE);
		}
		
		// 上架时间
		holder.addTime.setText(String.valueOf("上架时间 " + good.getOnlineTime()));

		// 库存为零时显示标记
		if (good.getStore() == 0L) {
			// The out-of-stock marker appears only when stock is exactly 0.
			holder.storeImage.setVisibility(View.VISIBLE);
		} else {
			holder.storeImage.setVisibility(View.GONE);
		}

		// The default drawable is set first, so a recycled row shows it instead of the previous
		// item's picture when the item has no images; when there is an image, the loader then
		// replaces it.
		holder.goodsImage.setImageResource(R.drawable.common_default_good);
		String[] imgs = good.getImage();
		if (imgs.length > 0) {
			// 加载商品图片
			ImageLoader.getInstance().displayImage(imgs[0], holder.goodsImage, imageOptions);
		}
		return view;
	}
	
	/**
	 * Rows already on screen change only after the next notifyDataSetChanged or rebind.
	 */
	public void setShowAgentTag(boolean showAgentTag){
		this.showAgentTag = showAgentTag; 
	}
	
	/**
	 * Caches a row's child views so each is looked up once per inflated row.
	 */
	private final class ViewHolder {
		private LinearLayout linearLayout;
		private ImageView goodsImage;
		private ImageView storeImage;
		private ImageView typeImage;
		
		private TextView goodsName;
		private ImageView serviceImage;
		private ImageView groupImage;
		private TextView costPrice;
		private TextView price;
		private TextView sales;
		private TextView stock;
		private LinearLayout commissionLinear;
		private TextView commission;
		private TextView commissionRate;
		private TextView addTime;
	}
}
