/*
 * Renders Good entries as rows of item_lookfor_good, showing the image, name, prices, stock,
 * sales, commission, agent count and supplier. Three caller settings shape each row: selectable
 * adds checkboxes whose state is kept in checkedPositions, pricingMode controls the group-buy or
 * discount badges and price, and mode turns the favorite slot into delete or a favorite toggle.
 * Agent and favorite taps are reported by position to the listeners the caller sets, and the
 * contact area opens a popup menu from showPopupMenu. The setters do not refresh the list, so a
 * caller that changes them after display must call notifyDataSetChanged.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GoodsListAdapter extends BaseAdapter{
	
	private Context context;
	
	private ArrayList<Good> goods;
	
	private OnAgentClickListener agentListener;
	
	private OnCollectClickListener collectListener;
	
	/**
	 * mode, selectable and pricingMode start at 0 or false, so until they are set, rows show the
	 * favorite toggle, no checkboxes and no pricing badges.
	 */
	private int mode;
	
	private boolean selectable;
	
	private int pricingMode;
	
	/**
	 * Maps a row position to true while its box is checked; unchecking removes the key instead of
	 * storing false, so presence alone means checked. Keys are positions, so they stop matching
	 * the same goods if the list is reordered or shortened.
	 */
	public HashMap<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();
	
	/**
	 * The order must match the case numbers in showPopupMenu's click handler: 0 site message, 1
	 * chat, 2 copy QQ, 3 copy WeChat.
	 */
	private String[] menuItems = { "站内信", "发消息", "QQ", "微信" };
	
	public GoodsListAdapter(Context context, ArrayList<Good> goods) {
		this.context = context;
		this.goods = goods;
	}
	
	public void setSelectable(boolean flag) {
		this.selectable = flag;
	}
	
	/**
	 * Built once per adapter. Images are cached in memory and on disk, decoded as RGB_565,
	 * stretched to the view, cleared before loading so a recycled row does not flash the old
	 * image, and drawn with corners of radius 100 px. The default good picture shows while
	 * loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.common_default_good)
			.showImageForEmptyUri(R.drawable.common_default_good)
			.showImageOnFail(R.drawable.common_default_good)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100))
			.build();

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the live map with no copy made, so the caller sees later checkbox changes and can
	 * edit the map.
	 */
	public HashMap<Integer, Boolean> getCheckedPositions() {
		return checkedPositions;
	}
	
	/**
	 * 1：显示删除  其他：显示收藏
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * 1：显示拼团/折扣标识  其他：隐藏
	 * @param pricingMode
	 */
	public void setPricingMode(int pricingMode) {
		this.pricingMode = pricingMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder = null;
		if (convertView == null) {
			holder = new GoodsViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lookfor_good, null);
			holder.topLine = convertView.findViewById(R.id.top_line);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
			holder.groupStatusImage = (ImageView) convertView.findViewById(R.id.group_on_status);
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.goodsNameText = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.serviceImage = (ImageView) convertView.findViewById(R.id.goods_service);
			holder.groupImage = (ImageView) convertView.findViewById(R.id.goods_group);
			holder.basePriceText = (TextView) convertView.findViewById(R.id.goods_base_price);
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
			holder.supplierText = (TextView) convertView
					.findViewById(R.id.supplier);
			holder.agentLinear = (LinearLayout) convertView
					.findViewById(R.id.agent_linear);
			holder.agentImage = (ImageView) convertView
					.findViewById(R.id.agent_image);
			holder.agentText = (TextView) convertView
					.findViewById(R.id.agent_text);
			holder.collectionLinear = (LinearLayout) convertView
					.findViewById(R.id.collection_linear);
			holder.collectionImage = (ImageView) convertView
					.findViewById(R.id.collection_image);
			holder.collectionText = (TextView) convertView
					.findViewById(R.id.collection_text);
			holder.contactLinear = (LinearLayout) convertView.findViewById(R.id.contact_linear);
			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}
		
		Good good = goods.get(position);
		if (good != null) {
			// The separator line is hidden only above the first row.
			if (position == 0) {
				holder.topLine.setVisibility(View.GONE);
			}else {
				holder.topLine.setVisibility(View.VISIBLE);
			}
			//多选按钮
			if (selectable) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// The listener is bound before setChecked because setChecked on a recycled row can
				// fire it. Binding first makes that call write this row's own position, which only
				// repeats the stored state. In the reverse order, the previous row's listener
				// would record the new state under the old position.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkedPositions.put(position, true);
						}else {
							checkedPositions.remove(position);
						}
					}
				});
				holder.checkBox.setChecked(checkedPositions.get(position) != null);
			}else {
				holder.checkBox.setVisibility(View.GONE);
			}
			
			if (position % 4 == 0) {
				holder.linearLayout.setBackgroundResource(R.drawable.common_list_back1);
			}else if (position % 4 == 1) {
				holder.linearLayout.setBackgroundResource(R.drawable.common_list_back2);
			}else if (position % 4 == 2) {
				holder.linearLayout.setBackgroundResource(R.drawable.common_list_back3);
			}else {
				holder.linearLayout.setBackgroundResource(R.drawable.common_list_back4);
			}
			
			//商品图片&名称
			if (good.getImage().length != 0) {
				ImageLoader.getInstance()
						.displayImage(good.getImage()[0], holder.goodsImage,
								imageOptions);
			}else {
				holder.goodsImage.setImageResource(R.drawable.common_default_good);
			}
			if (!StringUtils.isEmpty(good.getName())) {
				holder.goodsNameText.setText(good.getName());
			}else {
				holder.goodsNameText.setText("");
			}
			
			//定价方式
			if (pricingMode == 0) {
				LogUtils.log("LookForGoodsAdapter", "", "");
				holder.groupImage.setVisibility(View.GONE);
				holder.groupStatusImage.setVisibility(View.GONE);
			}else if (pricingMode == 1) {
				holder.groupImage.setVisibility(View.VISIBLE);
				holder.groupStatusImage.setVisibility(View.VISIBLE);
				if (good.isGroupBuy()) {
					holder.groupImage.setImageResource(R.drawable.good_list_group);
					if (good.getGroupOn() != null) {
						// The group price is scaled by 0.01 before formatting, so 1999 shows as
						// 19.99.
						float groupPrice = (float) (good.getGroupOn().getGroupPrice() * 0.01);
						holder.priceText.setText(StringUtils.formatDecimal(2, groupPrice));
					}else {
						holder.priceText.setText("");
					}
					// A present group-on record gets the grouping badge; without one, the
					// not-started badge shows.
					if (good.getGroupOn() != null) {
						holder.groupStatusImage.setImageResource(R.drawable.group_on_grouping);
					}else {
						holder.groupStatusImage.setImageResource(R.drawable.group_on_nostart);
					}
				}else {
					holder.groupImage.setImageResource(R.drawable.good_list_discount);
					if (good.getMDiscount() != null) {
						// The discount price is used as it is, without the 0.01 scaling applied to
						// group prices; without a discount record, the regular price shows.
						float discountPrice = good.getMDiscount().getPrice();
						holder.priceText.setText(StringUtils.formatDecimal(2, discountPrice));
					}else {
						holder.priceText.setText(StringUtils.formatDecimal(2, good.getPrice()));
					}
					// Both basePriceText visibility and salePriceText text are set again further
					// down, by the base-price and price blocks, for every row.
					holder.basePriceText.setVisibility(View.GONE);
					String clientPrice = "售价 "
							+ StringUtils.formatDecimal(2,
									good.getPrice());
					holder.salePriceText
							.setText(clientPrice);
					ViewUtils.setStrikeThrough(holder.salePriceText);
					// Discount status 1 shows the grouping badge and 2 shows not-started. Other
					// statuses clear the badge image.
					if (good.getMDiscount() != null && good.getMDiscount().getStatus() == 1) {
						holder.groupStatusImage.setImageResource(R.drawable.group_on_grouping);
					}else if (good.getMDiscount() != null && good.getMDiscount().getStatus() == 2) {
						holder.groupStatusImage.setImageResource(R.drawable.group_on_nostart);
					}else {
						holder.groupStatusImage.setImageDrawable(null);
					}
				}
			}else {
				holder.groupImage.setVisibility(View.GONE);
				holder.groupStatusImage.setVisibility(View.GONE);
			}
			
			//服务费
			holder.serviceImage.setVisibility(View.GONE);
			// A flag of 1 shows the cost price, struck through, with the "定价" label; any other
			// value hides it.
			if (good.getBasePriceFlag() == 1) {
				holder.serviceImage.setVisibility(View.GONE);
				holder.basePriceText.setVisibility(View.VISIBLE);
				String basePrice = "定价 "
						+ StringUtils.formatDecimal(2,
								good.getCostPrice());
				holder.basePriceText
						.setText(basePrice);
				ViewUtils.setStrikeThrough(holder.basePriceText);
			}else {
				holder.basePriceText.setVisibility(View.GONE);
			}
			
			//价格
			String salePrice = StringUtils.formatDecimal(2,
							good.getPrice());
			// Runs for every row, so it replaces the text the discount branch set with the same
			// formatted regular price.
			holder.salePriceText.setText(String.valueOf("售价 "+salePrice));
			
			//销量
			holder.salesNumText.setText(String.valueOf("销量 "+good.getSales()));
			//库存
			holder.stockText.setText(String.valueOf("库存 "+good.getStore()));
			//佣金
			String commission = StringUtils.formatDecimal(2, good.getCommPrice());
			holder.commissionText.setText(String.valueOf("佣金 "+commission));
			//佣金比率
			holder.commissionRateText.setText(String.valueOf("佣金比率 "+good.getCommission()+"%"));
			//代理商
			holder.agentNumText.setText(String.valueOf("代理商 "+good.getAgentNum()));
			//供货商
			if (!StringUtils.isEmpty(good.getShopName())) {
				holder.supplierText.setText(String.valueOf("供货商 "+good.getShopName()));
			}else {
				holder.supplierText.setText("");
			}
			
			//请货
			if (good.isAgent()) {
				holder.agentImage.setImageResource(R.drawable.good_list_cancel);
				holder.agentText.setText("取消代理");
			}else {
				holder.agentImage.setImageResource(R.drawable.good_list_agent);
				holder.agentText.setText("我要代理");
			}
			
			//收藏
			if (mode == 1) {
				holder.collectionImage.setImageResource(R.drawable.good_list_delete);
                holder.collectionText.setText("删除");
			}else if (mode == 2) {
				if (good.getIsFavorite() == 0) {
                    holder.collectionImage
                            .setImageResource(R.drawable.item_uncollection);
                    holder.collectionText.setText("收藏");
				}else {
					holder.collectionImage
                    .setImageResource(R.drawable.item_collection);
					holder.collectionText.setText("取消收藏");
					
				}
			}else {
				if (good.getIsFavorite() == 0) {
                    holder.collectionImage
                    .setImageResource(R.drawable.item_uncollection);
                    holder.collectionText.setText("收藏");
				}else {
					holder.collectionImage
                    .setImageResource(R.drawable.item_collection);
					holder.collectionText.setText("取消收藏");
					
				}
			}
			
			//监听
			holder.agentLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (agentListener != null) {
						agentListener.onAgentClick2(position);
					}
				}
			});
			
			// Favorite taps are only reported by position; which action applies depends on mode,
			// and the listener has to tell the cases apart.
			holder.collectionLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (collectListener != null) {
						collectListener.onCollectClick(position);
					}
				}
			});
			
			// Opens the contact popup for this row; the good itself is looked up only when a menu
			// item is tapped.
			holder.contactLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPopupMenu(v, position);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Builds and shows a focusable drop-down that lists menuItems; the chosen entry acts on
	 * goods.get(position) and on the current session shop. The menu opens below the anchor when it
	 * fits under it, and above the anchor otherwise.
	 */
	private void showPopupMenu(View v, final int position) {
		View dropView = LayoutInflater.from(context).inflate(
				R.layout.layout_drop_pop, null);
		// Width is a third of the screen minus 22 px, using integer division: a 1080 px screen
		// gives (1080 - 22) / 3 = 352 px.
		final PopupWindow popupWindow = new PopupWindow(dropView,
				(DisplayUtils2.getScreenWidth(context) - 22) / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background drawable is set so that the focusable popup can be dismissed by
		// a touch outside it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		ListView listView = (ListView) dropView.findViewById(R.id.listview);
		DropDownAdapter adapter = new DropDownAdapter(context,
				toList(menuItems));
		listView.setAdapter(adapter);
		// The shop is read once when the menu opens. Cases 0 and 1 compare its id with the good's
		// shop id, and a match shows a toast instead of opening a conversation.
		final Shop shop = UserSession.getShop(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View v, int pos, long id) {
				// The good is fetched when the item is tapped, so it reflects the list at that
				// moment rather than when the menu opened.
				Good good = goods.get(position);
				popupWindow.dismiss();
				switch (pos) {
				case 0:
					// 私信
					if (shop.getShopId().equals(good.getShopId())) {
                        ToastUtils.show(context, "不能向自己发送站内信");
					} else {
						Intent intent = new Intent(context,
								CreateMessageActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("from", "agent");
						intent.putExtra("shop_id", good.getShopId());
						intent.putExtra("shop_name", good.getShopName());
						context.startActivity(intent);
					}
					break;
				case 1:
					// 发消息
					if (shop.getShopId().equals(good.getShopId())) {
                        ToastUtils.show(context, "不能向自己发送消息");
					} else {
						// A chat starts only when the messaging client instance exists and the
						// good carries a non-empty chat user id; otherwise the toast reports the
						// peer as offline.
						if (RongIM.getInstance() != null
								&& !StringUtils.isEmpty(good.getRongUserId())) {
							RongIM.getInstance().startPrivateChat(context,
									good.getRongUserId(), good.getName());
						} else {
                            ToastUtils.show(context, "对方处于离线状态");
						}
					}
					break;
				case 2:
					// 复制QQ
					String qq = good.getQq();
					if (!StringUtils.isEmpty(qq)) {
						StringUtils.copyToClipboard(qq, context);
                        ToastUtils
                                .show(context, context.getString(R.string.success_copy_qq));
					} else {
                        ToastUtils.show(context, context.getString(R.string.user_no_set_qq));
					}
					break;
				case 3:
					// 复制微信
					String wechat = good.getWeChat();
					if (!StringUtils.isEmpty(wechat)) {
						StringUtils.copyToClipboard(wechat, context);
                        ToastUtils.show(context,
                                context.getString(R.string.success_copy_wechat));
					} else {
                        ToastUtils.show(context,
                                context.getString(R.string.user_no_set_wechat));
					}
					break;
				}
			}
		});

		// location[1] is the anchor's top edge in screen pixels, which remainingHeight compares
		// with the menu's height.
		int[] location = new int[2];
        v.getLocationOnScreen(location);

		int size = toList(menuItems).size();
		int remainHeight = remainingHeight(context, location[1], size);
		// At 3 px per dp each row is 132 px, so 4 items need 4 * 132 + 4 = 532 px. An anchor at y
		// 1500 on a 1920 px screen leaves -112, so the popup is placed at 1500 - (528 + 3) = 969,
		// above the anchor.
		if (remainHeight <= 0) {
			popupWindow
					.showAtLocation(
							v,
							Gravity.NO_GRAVITY,
							location[0],
							location[1]
									- (size * DisplayUtils.dpToPx(context, 44) + 3));
        } else {
            popupWindow.showAsDropDown(v, 0, 0);
		}
	}

	/**
	 * Screen height minus the anchor's y minus the menu height, counted as length rows of 44 dp
	 * plus 4 px; zero or less means the menu would not fit below the anchor.
	 */
	private int remainingHeight(Context context, int y, int length) {
		int screenHeight = DisplayUtils2.getScreenHeight(context);
		return screenHeight
				- y
				- (length * DisplayUtils.dpToPx(context, 44) + 4);
	}
	
	/**
	 * Copies the array into a new ArrayList on each call; showPopupMenu calls it twice, once for
	 * the adapter and once for the row count.
	 */
	private ArrayList<String> toList(String[] strs) {
		ArrayList<String> list = new ArrayList<String>();
        Collections.addAll(list, strs);
		return list;
	}
	
	/**
	 * Holds a row's child views, found once when the row is inflated and carried in the row's tag.
	 */
	private final class GoodsViewHolder {
		private View topLine;
		//多选
		private CheckBox checkBox;
		//背景
		private LinearLayout linearLayout;
		//拼团状态
		private ImageView groupStatusImage;
		//缩略图
		private ImageView goodsImage;
		//名称
		private TextView goodsNameText;
		//服务费
		private ImageView serviceImage;
		//促销
		private ImageView groupImage;
		//定价
		private TextView basePriceText;
		//售价
		private TextView salePriceText;
		//拼团/折扣价格
		private TextView priceText;
		//库存
		private TextView stockText;
		//销量
		private TextView salesNumText;
		//佣金
		private TextView commissionText;
		//比率
		private TextView commissionRateText;
		//代理商
		private TextView agentNumText;
		//供货商
		private TextView supplierText;
		//代理I布局
		private LinearLayout agentLinear;
		//代理II图
		private ImageView agentImage;
		//代理III字
		private TextView agentText;
		//收藏I布局
		private LinearLayout collectionLinear;
		//收藏II图
		private ImageView collectionImage;
		//收藏III字
		private TextView collectionText;
		//联系布局
		private LinearLayout contactLinear;
	}
	
	public void setAgentListener(OnAgentClickListener listener) {
		agentListener = listener;
	}
	
	/**
	 * Receives the position of the tapped agent area; the adapter passes no action, so the
	 * listener reads isAgent from the good itself.
	 */
	public interface OnAgentClickListener {
		void onAgentClick2(int position);
	}
	
	public void setCollectListener(OnCollectClickListener listener) {
		collectListener = listener;
	}
	
	public interface OnCollectClickListener {
		void onCollectClick(int position);
	}

}
