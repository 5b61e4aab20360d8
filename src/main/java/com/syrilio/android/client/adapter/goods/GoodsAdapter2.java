/*
 * Binds a list of Good records to list rows, choosing one of two row layouts by whether each good
 * is online. getView inflates or recycles a row, caches its child views in a ViewHolder, fills in
 * prices, stock, commission, badges and a rotating background, and wires the row's buttons to
 * listener callbacks that receive the row position. An edit mode, switched by setEditMode, shows a
 * checkbox per row whose state lives in checkedItems keyed by position and is reported to the
 * selection listener as a count. The share and promote buttons open ShareActivity with fields
 * taken from the good, but only for online goods; the other buttons go to whichever listeners the
 * caller registered through the setters.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks.ChoiceListener;
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks.CategoryListener;
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks.PutawayListener;
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks.EditListener;
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks.OfflineListener;
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks.DeleteListener;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品适配器
 */
public class GoodsAdapter2 extends BaseAdapter {

	public static final String TAG = GoodsAdapter2.class.getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the reference the caller passed in, so later changes the caller makes to that list
	 * show up here after notifyDataSetChanged; every position handed to listeners indexes into
	 * this list.
	 */
	private ArrayList<Good> items;
	/**
	 * When true, every row shows its checkbox; when false, each bound row clears checkedItems, so
	 * leaving edit mode drops all selections as rows redraw.
	 */
	private boolean editMode;
	/**
	 * Selection state keyed by row position: a key is present only while that row is checked, and
	 * the value itself is never read, only presence via get(...) != null. It is public and also
	 * returned by getCheckedItems, so outside code shares this same map.
	 */
	public HashMap<Integer, Boolean> checkedItems = new HashMap<>();
	/**
	 * Callbacks are optional; each click handler checks for null first, so an unset listener makes
	 * its button do nothing beyond logging. Note the pairing: removeButton calls deleteListener
	 * (OfflineListener) and deleteButton calls removeListener (DeleteListener).
	 */
	private PutawayListener listingListener;
	private DeleteListener removeListener;
	private OfflineListener deleteListener;
	private CategoryListener categoryListener;
	private ChoiceListener selectionListener;
	private EditListener editListener;

	/**
	 * Keeps the context both for inflating rows and for starting ShareActivity and showing toasts,
	 * so it must be able to start activities.
	 */
	public GoodsAdapter2(Context context, ArrayList<Good> messages) {
		this.context = context;
		this.items = messages;
		inflater = LayoutInflater.from(context);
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
		// Uses the position as the id, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Online goods map to type 0 and offline goods to type 1; this value picks both the layout
		// inflated in getView and which buttons are wired.
		Good entity = items.get(position);
		int type = -1;
		if (entity.isOnline()) {
			type = 0;
	    } else if (!entity.isOnline()){
	    	type = 1;
	    } else{
	    	type = super.getItemViewType(position);
	    }
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two types returned by getItemViewType, so the list only hands getView a
		// recycled row that was built with the same layout and whose ViewHolder has the buttons
		// that type expects.
		return 2;
	}

	/**
	 * Caches the child views of one row so findViewById runs only when a row is first inflated.
	 * Both layouts fill the shared fields; only the online layout fills removeButton and
	 * recommendButton, only the offline one fills addButton and deleteButton, and the ones left
	 * unset stay null for that row type.
	 */
	private final class ViewHolder {
		private LinearLayout listBack;
		private LinearLayout checkLinear;
		private CheckBox checkBox;
		private ImageView image;
		private ImageView imageStore;
		private ImageView serviceIcon;
		private ImageView groupIcon;
		private TextView name;
		private TextView price;
		private TextView costPrice;
		private TextView discountPrice;
		private TextView discountTag;
		private TextView sales;
		private TextView store;
		private TextView commission;
		private TextView commissionPct;
		private TextView time;
		private LinearLayout editButton;
		private LinearLayout addButton;
		private LinearLayout removeButton;
		private LinearLayout orderButton;
		private LinearLayout shareButton;
		private LinearLayout deleteButton;
		private LinearLayout recommendButton;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

        // Runs on every bound row: when the checked count equals the item count (for example 3 of
        // 3, or 0 of an empty list), the selection listener is told that full count again.
        if(items.size() == checkedItems.size()) {
            if (null != selectionListener) {
                selectionListener.onChoice(items.size());
            }
        }
		ViewHolder viewHolder = null; 
	    // contentView is only reused when non-null; it then carries the ViewHolder set by setTag
	    // when it was first inflated for this same type.
	    int type = getItemViewType(position);
        switch(type) {
            case 0:
                viewHolder = null;
                if (null == contentView) {
                    // Inflated without a parent view; this branch is the only place an online
                    // row's ViewHolder is built.
                    contentView = inflater.inflate(R.layout.item_good_supplier_online, null);
                    viewHolder = new ViewHolder();
                    viewHolder.listBack = (LinearLayout) contentView.findViewById(R.id.good_list_back);
                    viewHolder.checkLinear = (LinearLayout) contentView.findViewById(R.id.good_check_linear);
                    viewHolder.checkBox = (CheckBox) contentView.findViewById(R.id.good_check_box);
                    viewHolder.image = (ImageView)contentView.findViewById(R.id.goods_image);
                    viewHolder.imageStore = (ImageView)contentView.findViewById(R.id.goods_image_store);
                    viewHolder.serviceIcon = (ImageView)contentView.findViewById(R.id.goods_service);
                    viewHolder.groupIcon = (ImageView)contentView.findViewById(R.id.goods_group);
                    viewHolder.name = (TextView)contentView.findViewById(R.id.goods_name);
                    viewHolder.costPrice = (TextView)contentView.findViewById(R.id.goods_costprice);
                    viewHolder.price = (TextView)contentView.findViewById(R.id.goods_price);
                    viewHolder.discountPrice = (TextView)contentView.findViewById(R.id.goods_discount_price);
                    viewHolder.discountTag = (TextView)contentView.findViewById(R.id.goods_discount_tag);
                    viewHolder.sales = (TextView)contentView.findViewById(R.id.goods_sales);
                    viewHolder.time = (TextView)contentView.findViewById(R.id.goods_time);
                    viewHolder.store = (TextView)contentView.findViewById(R.id.goods_store);
                    viewHolder.commission = (TextView)contentView.findViewById(R.id.goods_commission);
                    viewHolder.commissionPct = (TextView)contentView.findViewById(R.id.goods_commiss_pct);
                    viewHolder.editButton = (LinearLayout)contentView.findViewById(R.id.goods_edit);
                    viewHolder.removeButton = (LinearLayout)contentView.findViewById(R.id.goods_remove);
                    viewHolder.orderButton = (LinearLayout)contentView.findViewById(R.id.goods_order);
                    viewHolder.shareButton = (LinearLayout)contentView.findViewById(R.id.goods_share);
                    viewHolder.recommendButton = (LinearLayout)contentView.findViewById(R.id.goods_recom);
                    // The holder is stored on the row so a recycled row reaches its cached views
                    // through getTag instead of searching again.
                    contentView.setTag(viewHolder);
                }else {
                    viewHolder = (ViewHolder) contentView.getTag();
                }
                break;
            case 1:
                viewHolder = null;
                if (null == contentView) {
                    // Offline rows use their own layout, which has add and delete buttons in place
                    // of the online layout's remove and recommend buttons.
                    contentView = inflater.inflate(R.layout.item_good_supplier_offline,null);
                    viewHolder = new ViewHolder();
                    viewHolder.listBack = (LinearLayout)contentView.findViewById(R.id.good_list_back);
                    viewHolder.checkLinear = (LinearLayout) contentView.findViewById(R.id.good_check_linear);
                    viewHolder.checkBox = (CheckBox) contentView.findViewById(R.id.good_check_box);
                    viewHolder.image = (ImageView)contentView.findViewById(R.id.goods_image);
                    viewHolder.imageStore = (ImageView)contentView.findViewById(R.id.goods_image_store);
                    viewHolder.serviceIcon = (ImageView)contentView.findViewById(R.id.goods_service);
                    viewHolder.groupIcon = (ImageView)contentView.findViewById(R.id.goods_group);
                    viewHolder.name = (TextView)contentView.findViewById(R.id.goods_name);
                    viewHolder.costPrice = (TextView)contentView.findViewById(R.id.goods_costprice);
                    viewHolder.price = (TextView)contentView.findViewById(R.id.goods_price);
                    viewHolder.discountPrice = (TextView)contentView.findViewById(R.id.goods_discount_price);
                    viewHolder.discountTag = (TextView)contentView.findViewById(R.id.goods_discount_tag);
                    viewHolder.sales = (TextView)contentView.findViewById(R.id.goods_sales);
                    viewHolder.time = (TextView)contentView.findViewById(R.id.goods_time);
                    viewHolder.store = (TextView)contentView.findViewById(R.id.goods_store);
                    viewHolder.commission = (TextView)contentView.findViewById(R.id.goods_commission);
                    viewHolder.commissionPct = (TextView)contentView.findViewById(R.id.goods_commiss_pct);
                    viewHolder.editButton = (LinearLayout)contentView.findViewById(R.id.goods_edit);
                    viewHolder.addButton = (LinearLayout)contentView.findViewById(R.id.goods_add);
                    viewHolder.orderButton = (LinearLayout)contentView.findViewById(R.id.goods_order);
                    viewHolder.shareButton = (LinearLayout)contentView.findViewById(R.id.goods_share);
                    viewHolder.deleteButton = (LinearLayout)contentView.findViewById(R.id.goods_delete);
                    contentView.setTag(viewHolder);
                }else {
                    viewHolder = (ViewHolder) contentView.getTag();
                }
                break;
        }

        // Both branches below repeat the same binding steps, differing only in which buttons they
        // wire.
        Good good = items.get(position);
        // Both formats keep at least one integer digit, so 12.5 prints as "12.50" with df and 8
        // prints as "8.0" with dfd.
        DecimalFormat df  = new DecimalFormat("##0.00");        //现实两位小数
        DecimalFormat dfd  = new DecimalFormat("##0.0");        //现实一位小数
        // Cost and sale prices are formatted once here and reused by both row types, for example a
        // price of 39.9 becomes "39.90".
        String prePrice = df.format(good.getCostPrice());
        String offPrice = df.format(good.getPrice());

        if(type == 0) {
            viewHolder.costPrice.setVisibility(View.VISIBLE);
            // The cost price is always struck through, whatever the discount state.
            ViewUtils.setStrikeThrough(viewHolder.costPrice);
            viewHolder.name.setText(good.getBookName());
            viewHolder.costPrice.setText(String.valueOf("定价 "+prePrice));
            viewHolder.price.setText(String.valueOf("售价 "+offPrice));
            viewHolder.sales.setText(String.valueOf("销量 "+good.getSales()));
            viewHolder.store.setText(String.valueOf("库存 "+good.getStore()));
            String commission = df.format(good.getCommPrice() );
            String commPercent = good.getCommission();
            viewHolder.commission.setText(String.valueOf("佣金 "+commission));
            viewHolder.commissionPct.setText(String.valueOf("佣金比率 "+commPercent + " %"));
            // Inside the type 0 branch the good is online, so this picks the online time; the same
            // check is repeated for the offline branch below.
            if(good.isOnline()) {
                viewHolder.time.setText(String.valueOf("上架时间 "+good.getOnlineTime()));
            } else {
                viewHolder.time.setText(String.valueOf("下架时间 "+good.getOfflineTime()));
            }
            viewHolder.serviceIcon.setVisibility(View.GONE);

            // A discounted good gets its sale price struck through and greyed, shows the discount
            // price, and sets the discount badge, which the group-buy check below may replace.
            if(good.isDiscount()) {
                ViewUtils.setStrikeThrough(viewHolder.price);
                viewHolder.price.setTextColor(Color.parseColor("#898989"));
                viewHolder.price.setText(String.valueOf("售价 "+offPrice));
                float discount = good.getMDiscount().getDiscountPrice();
                // The ratio is expressed out of ten: a price of 50 with a discount price of 40
                // gives 10 × 40 / 50 = 8.0. Float division by a zero price yields Infinity or NaN
                // rather than an exception.
                float discountPercent = 10.0F * discount / good.getPrice();
                String discountNum = df.format(discount);
                String discountPer = dfd.format(discountPercent);
                viewHolder.groupIcon.setVisibility(View.VISIBLE);
                viewHolder.groupIcon.setImageResource(R.drawable.good_list_discount);
                viewHolder.discountTag.setVisibility(View.GONE);
                viewHolder.discountTag.setText(String.valueOf(discountPer + "折"));
                viewHolder.discountPrice.setText(discountNum);
                viewHolder.discountPrice.setVisibility(View.VISIBLE);
            } else {
                // setFlags replaces every paint flag, so this removes any strike-through a
                // recycled row got from a discounted good it showed earlier, leaving only
                // anti-aliasing.
                viewHolder.price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG); // 清除删除线
                viewHolder.price.setTextColor(Color.parseColor("#ff8447"));
                viewHolder.price.setText(String.valueOf("售价 " + offPrice));
                viewHolder.discountPrice.setVisibility(View.GONE);
                viewHolder.discountTag.setVisibility(View.GONE);
            }

            // The stock-out overlay appears only when the stock is exactly zero.
            if (good.getStore() == 0){
                viewHolder.imageStore.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageStore.setVisibility(View.GONE);
            }

            // Group buy wins the badge over discount; the icon is hidden only when the good is
            // neither, because the discount branch above already made it visible for discounted
            // goods.
            if(good.isGroupBuy()) {
                viewHolder.groupIcon.setVisibility(View.VISIBLE);
                viewHolder.groupIcon.setImageResource(R.drawable.good_list_group);
            } else if(!good.isDiscount()) {
                viewHolder.groupIcon.setVisibility(View.GONE);
            }

            // The placeholder is set first so a recycled row never keeps the previous good's
            // picture while the new one loads or when there is none. getImage is expected to
            // return a non-null array; an empty one keeps the placeholder.
            viewHolder.image.setImageResource(R.drawable.common_default_good);
            String url[] = good.getImage();
            if(url.length > 0) {
                ImageLoader.getInstance().displayImage(url[0], viewHolder.image);
            }

            // Cycles four backgrounds by position: position 5 gives 5 % 4 = 1 and uses the second
            // one, position 8 gives 0 and uses the first.
            if(position % 4 == 0) {
                viewHolder.listBack.setBackgroundResource(R.drawable.common_list_back1);
            } else if(position % 4 == 1) {
                viewHolder.listBack.setBackgroundResource(R.drawable.common_list_back2);
            } else if(position % 4 == 2) {
                viewHolder.listBack.setBackgroundResource(R.drawable.common_list_back3);
            } else if(position % 4 == 3) {
                viewHolder.listBack.setBackgroundResource(R.drawable.common_list_back4);
            }

            // Listeners are set again on every bind so each handler captures the current position
            // rather than the one a recycled row was first built for.
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG,"编辑按钮选中",position);
                    if (null != editListener) {
                        editListener.onEdit(position);
                    }
                }
            });
            // The remove button on an online row goes to the OfflineListener held in
            // deleteListener.
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG,"下架按钮选中",position);
                    if (null != deleteListener) {
                        deleteListener.onOffline(position);
                    }
                }
            });
            viewHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG,"分类按钮选中",position);
                    if (null != categoryListener) {
                        categoryListener.onCategory(position);
                    }
                }
            });
            // Sharing needs no registered listener; shareGoods starts the share screen itself.
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG,"分享按钮选中",position);
                    shareGoods(position);
                }
            });
            // Only online rows have this button; promoteGoods shares the good's recruit link.
            viewHolder.recommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG, "推广按钮选中", position);
                    promoteGoods(position);
                }
            });
            if (editMode) {
                // The old listener is detached first, because setChecked below would otherwise
                // fire a listener captured for the row's previous position and change checkedItems
                // for the wrong good.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                // A row is checked exactly when its position is a key in checkedItems.
                viewHolder.checkBox.setChecked(checkedItems.get(position) != null);
                viewHolder.checkLinear.setVisibility(View.VISIBLE);
                // Each toggle adds or removes this position and reports the new count, for example
                // checking a third row reports 3.
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            checkedItems.put(position, true);
                            if (null != selectionListener) {
                                selectionListener.onChoice(checkedItems.size());
                            }
                        } else {
                            checkedItems.remove(position);
                            if (null != selectionListener) {
                                selectionListener.onChoice(checkedItems.size());
                            }
                        }
                    }
                });
            } else {
                // Runs on every bind outside edit mode, so checkedItems stays empty while edit
                // mode is off.
                checkedItems.clear();
                viewHolder.checkLinear.setVisibility(View.GONE);
            }
        } else if(type == 1) {
            // Same binding as the online branch; only the wired buttons differ.
            viewHolder.costPrice.setVisibility(View.VISIBLE);
            ViewUtils.setStrikeThrough(viewHolder.costPrice);
            viewHolder.name.setText(good.getBookName());
            viewHolder.costPrice.setText(String.valueOf("定价 " + prePrice));
            viewHolder.price.setText(String.valueOf("售价 " + offPrice));
            viewHolder.sales.setText(String.valueOf("销量 "+good.getSales()));
            viewHolder.store.setText(String.valueOf("库存 "+good.getStore()));
            String commission = df.format(good.getCommPrice() );
            String commPercent = good.getCommission();
            viewHolder.commission.setText(String.valueOf("佣金 "+commission));
            viewHolder.commissionPct.setText(String.valueOf("佣金比率 "+commPercent + " %"));
            if(good.isOnline()) {
               viewHolder.time.setText(String.valueOf("上架时间 "+good.getOnlineTime()));
            } else {
                viewHolder.time.setText(String.valueOf("下架时间 "+good.getOfflineTime()));
            }
            viewHolder.serviceIcon.setVisibility(View.GONE);

            // Same discount handling as the online branch: sale price struck and greyed, discount
            // price shown.
            if(good.isDiscount()) {
                ViewUtils.setStrikeThrough(viewHolder.price);
                viewHolder.price.setTextColor(Color.parseColor("#898989"));
               viewHolder.price.setText(String.valueOf("售价 "+offPrice));
                float nowPrice = good.getMDiscount().getDiscountPrice();
                // Same out-of-ten ratio: a price of 20 with a discount price of 15 gives 7.5.
                float discount = 10.0F * nowPrice / good.getPrice();
                String priceNum = df.format(nowPrice);
                String discountNum = dfd.format(discount);
                viewHolder.groupIcon.setVisibility(View.VISIBLE);
                viewHolder.groupIcon.setImageResource(R.drawable.good_list_discount);
                viewHolder.discountTag.setVisibility(View.GONE);
                viewHolder.discountTag.setText(String.valueOf(discountNum + "折"));
                viewHolder.discountPrice.setText(priceNum);
                viewHolder.discountPrice.setVisibility(View.VISIBLE);
            } else {
                // Clears a strike-through left by a recycled row, since setFlags replaces all
                // flags.
                viewHolder.price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG); // 清除删除线
                viewHolder.price.setTextColor(Color.parseColor("#ff8447"));
                viewHolder.price.setText(String.valueOf("售价 " + offPrice));
                viewHolder.discountPrice.setVisibility(View.GONE);
                viewHolder.discountTag.setVisibility(View.GONE);
            }

            if (good.getStore() == 0){
                viewHolder.imageStore.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageStore.setVisibility(View.GONE);
            }

            // Group buy overrides the discount badge; the icon is hidden only for goods with
            // neither.
            if(good.isGroupBuy()) {
                viewHolder.groupIcon.setVisibility(View.VISIBLE);
                viewHolder.groupIcon.setImageResource(R.drawable.good_list_group);
            } else if(!good.isDiscount()) {
               viewHolder.groupIcon.setVisibility(View.GONE);
            }

            // Placeholder first so the recycled row never shows a stale image.
            viewHolder.image.setImageResource(R.drawable.common_default_good);
            String url[] = good.getImage();
            if(url.length > 0) {
               ImageLoader.getInstance().displayImage(url[0], viewHolder.image);
            }

            if(position % 4 == 0) {
                viewHolder.listBack.setBackgroundResource(R.drawable.common_list_back1);
            } else if(position % 4 == 1) {
                viewHolder.listBack.setBackgroundResource(R.drawable.common_list_back2);
            } else if(position % 4 == 2) {
                viewHolder.listBack.setBackgroundResource(R.drawable.common_list_back3);
            } else if(position % 4 == 3) {
                viewHolder.listBack.setBackgroundResource(R.drawable.common_list_back4);
            }

            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG,"编辑按钮选中",position);
                    if (null != editListener) {
                        editListener.onEdit(position);
                    }
                }
            });
            // Only offline rows have this button; it reports the position to the PutawayListener
            // held in listingListener.
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG,"上架按钮选中",position);
                    if (null != listingListener) {
                        listingListener.onPutaway(position);
                    }
                }
            });
            viewHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG,"分类按钮选中",position);
                    if (null != categoryListener) {
                        categoryListener.onCategory(position);
                    }
                }
            });
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG,"分享按钮选中",position);
                    shareGoods(position);
                }
            });
            // The delete button goes to the DeleteListener held in removeListener.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logIntError(TAG,"删除按钮选中",position);
                    if (null != removeListener) {
                        removeListener.onDelete(position);
                    }
                }
            });
            // Same checkbox handling as the online branch, sharing the one checkedItems map across
            // both row types.
            if (editMode) {
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(checkedItems.get(position) != null);
                viewHolder.checkLinear.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            checkedItems.put(position, true);
                            if (null != selectionListener) {
                                selectionListener.onChoice(checkedItems.size());
                            }
                        } else {
                            checkedItems.remove(position);
                            if (null != selectionListener) {
                                selectionListener.onChoice(checkedItems.size());
                            }
                        }
                    }
                });
            } else {
                // Leaving edit mode empties the selection as each row binds.
                checkedItems.clear();
                viewHolder.checkLinear.setVisibility(View.GONE);
            }
        }
		return contentView;
	}

	/**
	 * Offline goods only get a toast; online goods open ShareActivity with the recruit link as the
	 * shared URL.
	 */
	private void promoteGoods(int position) {
		Good good = items.get(position);
		if (!good.isOnline()) {
			ToastUtils.showToast(context, context.getString(R.string.please_good_up));
		} else {
			// Uses the first image URL, or an empty string when the good has none.
			String image = items.get(position).getImage().length > 0 ? items
					.get(position).getImage()[0] : "";

			// Picks the text: a default string when both name and content are empty, the content
			// when only the name is empty, the name when only the content is empty, and otherwise
			// both joined by "|", so "A" and "B" give "A|B".
			String content = StringUtils.isEmpty(good.getName())
					&& StringUtils.isEmpty(good.getBookContent()) ? context.getString(R.string.share_notice_default)
					: (StringUtils.isEmpty(good.getName())) ? good.getBookContent() : (StringUtils
							.isEmpty(good.getBookContent())) ? good.getName() : good
							.getName() + "|" + good.getBookContent();

			// The extras are read by ShareActivity under these keys, so renaming a key here
			// requires the same change there; share_from is always 2 from this adapter.
			Intent intent = new Intent(context, ShareActivity.class);
			intent.putExtra("share_title", good.getBookName());
			intent.putExtra("share_content", content);
			intent.putExtra("share_url", good.getRecruitLink());
			intent.putExtra("share_image", image);
			intent.putExtra("share_from", 2);
			context.startActivity(intent);

		}
	}

	/**
	 * Same gating and content rules as promoteGoods; only the shared URL is chosen differently.
	 */
	private void shareGoods(int position) {
		Good good = items.get(position);
		if (!good.isOnline()) {
			ToastUtils.showToast(context, context.getString(R.string.please_good_up));
		} else {

			String image = items.get(position).getImage().length > 0 ? items
					.get(position).getImage()[0] : "";

			String content = StringUtils.isEmpty(good.getName())
					&& StringUtils.isEmpty(good.getBookContent()) ? context.getString(R.string.share_notice_default)
					: (StringUtils.isEmpty(good.getName())) ? good.getBookContent() : (StringUtils
							.isEmpty(good.getBookContent())) ? good.getName() : good
							.getName() + "|" + good.getBookContent();

			// The mark code is the fallback URL whenever the group-buy link below is not used.
			String markCodeUrl = good.getMarkCode();

			// A group-buy good with a non-empty buy link shares that link; otherwise, including
			// group-buy goods whose link is empty, the mark code is shared.
			String url = good.isGroupBuy()
					&& !StringUtils.isEmpty(good.getGroupOn().getBuyLink()) ? good
					.getGroupOn().getBuyLink() : markCodeUrl;

			Intent intent = new Intent(context, ShareActivity.class);
			intent.putExtra("share_title", good.getBookName());
			intent.putExtra("share_content", content);
			intent.putExtra("share_url", url);
			intent.putExtra("share_image", image);
			intent.putExtra("share_from", 2);
			context.startActivity(intent);

		}

	}

	/**
	 * Receives clicks from the offline rows' add button.
	 */
	public void setOnListingListener(PutawayListener listingListener) {
		this.listingListener = listingListener;
	}

	public void setOnRemoveListener(DeleteListener removeListener) {
		this.removeListener = removeListener;
	}

	/**
	 * Despite its name, this receives clicks from the online rows' remove button.
	 */
	public void setOnDeleteListener(OfflineListener listener) {
		this.deleteListener = listener;
	}

	public void setOnCategoryListener(CategoryListener categoryListener) {
		this.categoryListener = categoryListener;
	}

	public void setOnSelectionChangeListener(ChoiceListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setOnEditListener(EditListener editListener) {
		this.editListener = editListener;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Redraws all rows so checkboxes appear or disappear; turning edit mode off also clears
	 * checkedItems as the rows bind.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live map, not a copy, so changes the caller makes affect which rows show as
	 * checked.
	 */
	public HashMap<Integer, Boolean> getCheckedItems() {
		return checkedItems;
	}
	
}
