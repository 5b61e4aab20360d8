/*
 * Binds a list of Good objects to rows of a shop's goods list. Each row uses one of four layouts,
 * chosen from the good's agent and online flags and the adapter's agentMode. getView inflates or
 * recycles a row, fills its price, discount, stock, promotion and commission views, and rebinds
 * every button so clicks report the row's current position to callbacks set through the setters.
 * In edit mode each row shows a checkbox whose state lives in selectedItems, a map from row
 * position to true that callers share through a public field and getSelectedItems. The share and
 * recommend buttons either start ShareActivity with the good's name, description, image and a
 * link, or show a toast when the good is not online.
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
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 产品列表适配器
 */
public class GoodsAdapter extends BaseAdapter {

    /**
     * Log tag that every button click handler passes to LogUtils along with the clicked position.
     */
    public static final String TAG = GoodsAdapter.class.getSimpleName();

    /**
     * Used to inflate rows, read string resources, show toasts and start ShareActivity from the
     * share and recommend buttons.
     */
    private Context context;
    /**
     * The constructor keeps the caller's list reference, and getCount, getItem, getView and both
     * share methods read from it on every call. A caller that changes the list must call
     * notifyDataSetChanged before the ListView asks for rows again.
     */
    private ArrayList<Good> goodsList;
    private LayoutInflater inflater;

    /**
     * Optional button callbacks. The click handlers read these fields at click time, so a callback
     * set after rows are bound still receives clicks. While a field is null, its button only logs.
     */
    private ShopCallbacks.PutawayListener putawayListener;
    private ShopCallbacks.DeleteListener deleteListener;
    private ShopCallbacks.AgentListener agentListener;
    private ShopCallbacks.OfflineListener offlineListener;
    private ShopCallbacks.CategoryListener categoryListener;
    /**
     * Receives the number of checked rows after every checkbox toggle. getView also sends it the
     * full list size whenever every row is checked.
     */
    private ShopCallbacks.ChoiceListener selectionListener;
    private ShopCallbacks.CancelAgentListener cancelAgentListener;
    private ShopCallbacks.EditListener editListener;

    /**
     * Adapter-wide switch for the type badge on each row. Layouts 0 and 1 use the self-support
     * badge and layouts 2 and 3 use the agent badge; when false, the badge is hidden on every row.
     */
    private boolean selfSupport;
    /**
     * Sends every agent good to layout 3 instead of layout 2, whether or not the good is online.
     */
    private boolean agentMode;
    /**
     * When true, layout 2 rows hide their delete and category buttons together with the divider
     * lines next to them.
     */
    private boolean hideAgentActions;
    /**
     * Controls whether checkboxes show; rows bound while it is false also empty selectedItems.
     */
    private boolean editMode;
    /**
     * Keys are row positions, not goods, and only the presence of a key marks a row as selected;
     * the stored value is always true. After goods are inserted or removed, a key points at
     * whichever good now sits at that index. getSelectedItems returns this same object, so every
     * caller shares one map.
     */
    public HashMap<Integer, Boolean> selectedItems = new HashMap<Integer, Boolean>();

    /**
     * Builds the LayoutInflater once from the given context; no view work happens until getView.
     */
    public GoodsAdapter(Context context, ArrayList<Good> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Must cover the four values getItemViewType returns, 0 to 3. The ListView keeps one recycle
     * pool per type, so a row handed back to getView always came from the same layout and its tag
     * holds a holder that layout filled.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    /**
     * The position doubles as the id, so ids follow rows rather than goods.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Traced cases: an own good that is online gives 0; an own good that is offline gives 1; an
     * agent good gives 3 when agentMode is on and 2 otherwise, whatever its online flag. Own and
     * agent goods both land on one of the four values.
     */
    @Override
    public int getItemViewType(int position) {
        Good good = goodsList.get(position);
        return !good.isAgent() && good.isOnline() ? 0 : !good.isAgent() && !good.isOnline() ? 1 : agentMode && good.isAgent() ? 3
                : good.isAgent() ? 2 : super.getItemViewType(position);
    }

    /**
     * Works in three stages. First it gets a holder for the row's layout type, either by inflating
     * the layout and looking up its views or by reading the tag of a recycled row. Then it formats
     * the price strings the cases share. Finally it fills the views, buttons and checkbox of the
     * one holder that matches the type. Only one of holder1 to holder4 is non-null in a call, and
     * each case uses only its own.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 全选状态
        if (goodsList.size() == selectedItems.size() && selectionListener != null) {
            selectionListener.onChoice(goodsList.size());
        }

        ViewHolder holder1 = null;// 自营店铺-在售商品
        ViewHolder holder2 = null;// 自营店铺-仓库中商品
        ViewHolder holder3 = null;// 代销店铺-在售商品
        ViewHolder holder4 = null;// 代销店铺-仓库中商品
        int type = getItemViewType(position);
        // Fresh rows: each layout has its own set of views. Only layout 1 has the put-on-sale
        // button, only layouts 2 and 3 have the commission texts, and only layout 3 has the agent
        // button. Fields a layout does not look up stay null in its holder.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_good_self_online, null);
                    holder1 = new ViewHolder();
                    holder1.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.good_list_back);
                    holder1.checkLayout = (LinearLayout) convertView.findViewById(R.id.good_check_linear);
                    holder1.checkBox = (CheckBox) convertView.findViewById(R.id.good_check_box);
                    holder1.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
                    holder1.soldOutImage = (ImageView) convertView.findViewById(R.id.goods_image_store);
                    holder1.typeImage = (ImageView) convertView.findViewById(R.id.goods_image_type);
                    holder1.serviceImage = (ImageView) convertView.findViewById(R.id.goods_service);
                    holder1.promotionImage = (ImageView) convertView.findViewById(R.id.goods_group);
                    holder1.nameText = (TextView) convertView.findViewById(R.id.goods_name);
                    holder1.listPriceText = (TextView) convertView.findViewById(R.id.goods_costprice);
                    holder1.salePriceText = (TextView) convertView.findViewById(R.id.goods_price);
                    holder1.discountPriceText = (TextView) convertView.findViewById(R.id.goods_discount_price);
                    holder1.discountTagText = (TextView) convertView.findViewById(R.id.goods_discount_tag);
                    holder1.salesText = (TextView) convertView.findViewById(R.id.goods_sales);
                    holder1.timeText = (TextView) convertView.findViewById(R.id.goods_time);
                    holder1.stockText = (TextView) convertView.findViewById(R.id.goods_store);
                    holder1.editLayout = (LinearLayout) convertView.findViewById(R.id.goods_edit);
                    holder1.deleteLayout = (LinearLayout) convertView.findViewById(R.id.goods_delete);
                    holder1.categoryLayout = (LinearLayout) convertView.findViewById(R.id.goods_order);
                    holder1.shareLayout = (LinearLayout) convertView.findViewById(R.id.goods_share);
                    // Storing the holder as the tag lets later binds of this recycled row skip the
                    // findViewById lookups.
                    convertView.setTag(holder1);
                    break;

                case 1:
                    convertView = inflater.inflate(R.layout.item_good_self_offline, null);
                    holder2 = new ViewHolder();
                    holder2.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.good_list_back);
                    holder2.checkLayout = (LinearLayout) convertView.findViewById(R.id.good_check_linear);
                    holder2.checkBox = (CheckBox) convertView.findViewById(R.id.good_check_box);
                    holder2.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
                    holder2.soldOutImage = (ImageView) convertView.findViewById(R.id.goods_image_store);
                    holder2.typeImage = (ImageView) convertView.findViewById(R.id.goods_image_type);
                    holder2.serviceImage = (ImageView) convertView.findViewById(R.id.goods_service);
                    holder2.promotionImage = (ImageView) convertView.findViewById(R.id.goods_group);
                    holder2.nameText = (TextView) convertView.findViewById(R.id.goods_name);
                    holder2.salePriceText = (TextView) convertView.findViewById(R.id.goods_price);
                    holder2.listPriceText = (TextView) convertView.findViewById(R.id.goods_costprice);
                    holder2.discountPriceText = (TextView) convertView.findViewById(R.id.goods_discount_price);
                    holder2.discountTagText = (TextView) convertView.findViewById(R.id.goods_discount_tag);
                    holder2.salesText = (TextView) convertView.findViewById(R.id.goods_sales);
                    holder2.timeText = (TextView) convertView.findViewById(R.id.goods_time);
                    holder2.stockText = (TextView) convertView.findViewById(R.id.goods_store);
                    holder2.editLayout = (LinearLayout) convertView.findViewById(R.id.goods_edit);
                    holder2.onSaleLayout = (LinearLayout) convertView.findViewById(R.id.goods_add);
                    holder2.deleteLayout = (LinearLayout) convertView.findViewById(R.id.goods_delete);
                    holder2.shareLayout = (LinearLayout) convertView.findViewById(R.id.goods_share);
                    convertView.setTag(holder2);
                    break;

                case 2:
                    convertView = inflater.inflate(R.layout.item_good_agent_online, null);
                    holder3 = new ViewHolder();
                    holder3.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.good_list_back);
                    holder3.checkLayout = (LinearLayout) convertView.findViewById(R.id.good_check_linear);
                    holder3.checkBox = (CheckBox) convertView.findViewById(R.id.good_check_box);
                    holder3.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
                    holder3.soldOutImage = (ImageView) convertView.findViewById(R.id.goods_image_store);
                    holder3.typeImage = (ImageView) convertView.findViewById(R.id.goods_image_type);
                    holder3.serviceImage = (ImageView) convertView.findViewById(R.id.goods_service);
                    holder3.promotionImage = (ImageView) convertView.findViewById(R.id.goods_group);
                    holder3.nameText = (TextView) convertView.findViewById(R.id.goods_name);
                    holder3.listPriceText = (TextView) convertView.findViewById(R.id.goods_costprice);
                    holder3.salePriceText = (TextView) convertView.findViewById(R.id.goods_price);
                    holder3.discountPriceText = (TextView) convertView.findViewById(R.id.goods_discount_price);
                    holder3.discountTagText = (TextView) convertView.findViewById(R.id.goods_discount_tag);
                    holder3.commissionText = (TextView) convertView.findViewById(R.id.goods_commission);
                    holder3.commissionRateText = (TextView) convertView.findViewById(R.id.goods_commiss_pct);
                    holder3.stockText = (TextView) convertView.findViewById(R.id.goods_store);
                    holder3.salesText = (TextView) convertView.findViewById(R.id.goods_sales);
                    holder3.timeText = (TextView) convertView.findViewById(R.id.goods_time);
                    holder3.deleteLayout = (LinearLayout) convertView.findViewById(R.id.goods_delete);
                    holder3.deleteLine = convertView.findViewById(R.id.goods_delete_line);
                    holder3.categoryLayout = (LinearLayout) convertView.findViewById(R.id.goods_order);
                    holder3.categoryLine = convertView.findViewById(R.id.goods_order_line);
                    holder3.shareLayout = (LinearLayout) convertView.findViewById(R.id.goods_share);
                    holder3.recommendLayout = (LinearLayout) convertView.findViewById(R.id.goods_recom);
                    convertView.setTag(holder3);
                    break;

                case 3:
                    convertView = inflater.inflate(R.layout.item_good_agent_offline, null);
                    holder4 = new ViewHolder();
                    holder4.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.good_list_back);
                    holder4.checkLayout = (LinearLayout) convertView.findViewById(R.id.good_check_linear);
                    holder4.checkBox = (CheckBox) convertView.findViewById(R.id.good_check_box);
                    holder4.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
                    holder4.soldOutImage = (ImageView) convertView.findViewById(R.id.goods_image_store);
                    holder4.typeImage = (ImageView) convertView.findViewById(R.id.goods_image_type);
                    holder4.serviceImage = (ImageView) convertView.findViewById(R.id.goods_service);
                    holder4.promotionImage = (ImageView) convertView.findViewById(R.id.goods_group);
                    holder4.nameText = (TextView) convertView.findViewById(R.id.goods_name);
                    holder4.listPriceText = (TextView) convertView.findViewById(R.id.goods_costprice);
                    holder4.salePriceText = (TextView) convertView.findViewById(R.id.goods_price);
                    holder4.discountPriceText = (TextView) convertView.findViewById(R.id.goods_discount_price);
                    holder4.discountTagText = (TextView) convertView.findViewById(R.id.goods_discount_tag);
                    holder4.commissionText = (TextView) convertView.findViewById(R.id.goods_commission);
                    holder4.commissionRateText = (TextView) convertView.findViewById(R.id.goods_commiss_pct);
                    holder4.stockText = (TextView) convertView.findViewById(R.id.goods_store);
                    holder4.salesText = (TextView) convertView.findViewById(R.id.goods_sales);
                    holder4.timeText = (TextView) convertView.findViewById(R.id.goods_time);
                    holder4.agentLayout = (LinearLayout) convertView.findViewById(R.id.goods_agent);
                    holder4.deleteLayout = (LinearLayout) convertView.findViewById(R.id.goods_delete);
                    holder4.recommendLayout = (LinearLayout) convertView.findViewById(R.id.goods_recom);
                    convertView.setTag(holder4);
                    break;
            }
        } else {
            // Recycled rows: the cast matches the case because the ListView only returns rows that
            // were produced for the same type.
            switch (type) {
                case 0:
                    holder1 = (ViewHolder) convertView.getTag();
                    break;

                case 1:
                    holder2 = (ViewHolder) convertView.getTag();
                    break;

                case 2:
                    holder3 = (ViewHolder) convertView.getTag();
                    break;

                case 3:
                    holder4 = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        Good good = goodsList.get(position);
        // "##0.00" always prints two decimals and at least one integer digit: 12.5 becomes "12.50"
        // and 0.5 becomes "0.50". "##0.0" prints one decimal, so a rate of 8 becomes "8.0". Both
        // formatters are created anew on each call.
        DecimalFormat df = new DecimalFormat("##0.00");
        DecimalFormat rate = new DecimalFormat("##0.0");
        // The cost price feeds the struck-through "定价" list price and the price feeds "售价", the
        // sale price. The discount branches below reuse saleText.
        String priceText = df.format(good.getCostPrice());
        String saleText = df.format(good.getPrice());

        switch (type) {
            case 0:// 自营商品-在售
                holder1.listPriceText.setVisibility(View.VISIBLE);
                // The list price is made visible and passed to the strike helper on every bind,
                // whatever state the recycled row last had.
                ViewUtils.setStrikeThrough(holder1.listPriceText);
                holder1.nameText.setText(good.getName());
                holder1.listPriceText.setText(String.valueOf("定价 " + priceText));
                holder1.salePriceText.setText(String.valueOf("售价 " + saleText));
                holder1.salesText.setText(String.valueOf("销量 " + good.getSales()));
                holder1.stockText.setText(String.valueOf("库存 " + good.getStore()));
                // Shows the value getOnlineTime returns as is, with no date formatting here.
                holder1.timeText.setText(String.valueOf("上架时间 " + good.getOnlineTime()));
                // The service badge is hidden on every row of all four layouts.
                holder1.serviceImage.setVisibility(View.GONE);

                // A discounted good shows its sale price in grey through the strike helper, plus
                // the discount price beside it. The else branch restores the sale price's look for
                // goods that are not discounted.
                if (good.isDiscount()) {// 商品正在打折
                    ViewUtils.setStrikeThrough(holder1.salePriceText);
                    holder1.salePriceText.setTextColor(Color.parseColor("#898989"));
                    holder1.salePriceText.setText(String.valueOf("售价 " + saleText));

                    // 获取打折信息
                    float discount = good.getMDiscount().getPrice();
                    float price = good.getPrice();
                    // The rate is on a ten-point scale: a discount price of 64 and a price of 80
                    // give 64 * 10 / 80 = 8.0, shown as "8.0折". A price of 0 gives float Infinity,
                    // or NaN when the discount price is also 0, rather than an exception, and that
                    // value goes straight to the formatter.
                    float disRate = discount * 10 / price;
                    String disText = df.format(discount);
                    String rateText = rate.format(disRate);

                    // The rate tag is hidden here, and this branch never shows it again, so the
                    // text set below stays invisible. The discount badge in promotionImage marks
                    // the row instead.
                    holder1.discountTagText.setVisibility(View.GONE);
                    holder1.promotionImage.setVisibility(View.VISIBLE);
                    holder1.promotionImage.setImageResource(R.drawable.good_list_discount);

                    // 设置打折信息
                    holder1.discountTagText.setText(String.valueOf(rateText + "折"));
                    holder1.discountPriceText.setText(disText);
                    holder1.discountPriceText.setVisibility(View.VISIBLE);
                } else {// 不在打折
                    // setFlags replaces the whole flag set with anti-aliasing only. On a recycled
                    // row that last showed a discounted good, this clears every other paint flag,
                    // including STRIKE_THRU_TEXT_FLAG. The color reset that follows undoes the
                    // grey for the same reason.
                    holder1.salePriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    holder1.salePriceText.setTextColor(Color.parseColor("#ff8447"));
                    holder1.salePriceText.setText(String.valueOf("售价 " + saleText));
                    // Both discount views are hidden explicitly, because a recycled row may still
                    // show them from a discounted good.
                    holder1.discountPriceText.setVisibility(View.GONE);
                    holder1.discountTagText.setVisibility(View.GONE);
                }

                // 判断库存是否售完
                if (good.getStore() == 0) {// 如果库存为0，则显示已售完
                    holder1.soldOutImage.setVisibility(View.VISIBLE);
                } else {
                    holder1.soldOutImage.setVisibility(View.GONE);
                }

                // 判断是否是拼团商品
                if (good.isGroupBuy()) {// 是拼团商品
                    holder1.promotionImage.setVisibility(View.VISIBLE);
                    holder1.promotionImage.setImageResource(R.drawable.good_list_group);
                } else {
                    if (!good.isDiscount()) {// 不是打折商品
                        holder1.promotionImage.setVisibility(View.GONE);
                    }
                }

                // 显示商品类型标签
                if (selfSupport) {
                    holder1.typeImage.setImageResource(R.drawable.good_item_self);
                    holder1.typeImage.setVisibility(View.VISIBLE);
                } else {
                    holder1.typeImage.setVisibility(View.GONE);
                }

                // The placeholder is set before any load starts. This way a recycled row never
                // keeps the previous good's picture, including for goods that have no images.
                // getImage() must not return null.
                holder1.goodsImage.setImageResource(R.drawable.common_default_good);
                String[] images1 = good.getImage();
                // Only the first image URL is used. ImageLoader loads it into the same view
                // asynchronously and replaces the placeholder once the load finishes.
                if (images1.length > 0) {
                    ImageLoader.getInstance().displayImage(images1[0], holder1.goodsImage);
                }

                // Cycles four backgrounds by position: 0 gets back1, 5 gets back2, 10 gets back3
                // and 7 gets back4. Positions are never negative, so one branch always runs.
                if (position % 4 == 0) {
                    holder1.backgroundLayout.setBackgroundResource(R.drawable.common_list_back1);
                } else if (position % 4 == 1) {
                    holder1.backgroundLayout.setBackgroundResource(R.drawable.common_list_back2);
                } else if (position % 4 == 2) {
                    holder1.backgroundLayout.setBackgroundResource(R.drawable.common_list_back3);
                } else if (position % 4 == 3) {
                    holder1.backgroundLayout.setBackgroundResource(R.drawable.common_list_back4);
                }

                // Every button's listener is replaced on each bind and captures the final position
                // parameter, so a recycled row reports its new index rather than the one it was
                // first inflated for.
                holder1.editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "编辑按钮选中", position);
                        if (editListener != null) {
                            editListener.onEdit(position);
                        }
                    }
                });

                // On this on-sale layout the delete button takes the good offline through
                // offlineListener; it does not delete it.
                holder1.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "下架按钮选中", position);
                        if (offlineListener != null) {
                            offlineListener.onOffline(position);
                        }
                    }
                });

                // Category clicks go to the same callback as the category button on layout 2.
                holder1.categoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "分类按钮选中", position);
                        if (categoryListener != null) {
                            categoryListener.onCategory(position);
                        }
                    }
                });

                // Sharing goes through shareGoodsLink, which for an online good sends its mark
                // code, or its group link when it is a group-buy good.
                holder1.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "分享按钮选中", position);
                        shareGoodsLink(position);
                    }
                });

                if (editMode) {
                    // Detaching first matters. setChecked fires whatever listener is attached, and
                    // on a recycled row that listener still holds the previous row's position, so
                    // it would add or remove the wrong key and report a wrong count.
                    holder1.checkBox.setOnCheckedChangeListener(null);// 去除选择监听，防止状态混乱
                    // Checked exactly when this position has a key in selectedItems; a missing key
                    // means unchecked.
                    holder1.checkBox.setChecked(selectedItems.get(position) != null);
                    holder1.checkLayout.setVisibility(View.VISIBLE);
                    // Each toggle adds or removes this row's key and reports the new map size.
                    // Checking an already-present key leaves the size unchanged, because put
                    // overwrites the value.
                    holder1.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
                            if (isChecked) {
                                selectedItems.put(position, true);
                                if (selectionListener != null) {
                                    selectionListener.onChoice(selectedItems.size());
                                }
                            } else {
                                selectedItems.remove(position);
                                if (selectionListener != null) {
                                    selectionListener.onChoice(selectedItems.size());
                                }
                            }
                        }
                    });
                } else {
                    // Clearing on every bind outside edit mode means that setEditMode(false),
                    // which rebinds the visible rows, empties the selection at once.
                    selectedItems.clear();
                    holder1.checkLayout.setVisibility(View.GONE);
                }

                break;

            // Layout 1 mirrors layout 0. The differences are the offline time instead of the
            // online time, a put-on-sale button, and a delete button that really deletes; it has
            // no category button.
            case 1:// 自营商品-仓库中
                holder2.listPriceText.setVisibility(View.VISIBLE);
                ViewUtils.setStrikeThrough(holder2.listPriceText);
                holder2.nameText.setText(good.getName());
                holder2.listPriceText.setText(String.valueOf("定价 " + priceText));
                holder2.salePriceText.setText(String.valueOf("售价 " + saleText));
                holder2.salesText.setText(String.valueOf("销量 " + good.getSales()));
                holder2.stockText.setText(String.valueOf("库存 " + good.getStore()));
                // Shows the value getOfflineTime returns as is.
                holder2.timeText.setText(String.valueOf("下架时间 " + good.getOfflineTime()));
                holder2.serviceImage.setVisibility(View.GONE);

                // Same discount handling and rate calculation as layout 0, including the rate tag
                // staying hidden.
                if (good.isDiscount()) {// 商品正在打折
                    ViewUtils.setStrikeThrough(holder2.salePriceText);
                    holder2.salePriceText.setTextColor(Color.parseColor("#898989"));
                    holder2.salePriceText.setText(String.valueOf("售价 " + saleText));

                    // 获取打折信息
                    float discount = good.getMDiscount().getPrice();
                    float price = good.getPrice();
                    float disRate = discount * 10 / price;
                    String disText = df.format(discount);
                    String rateText = rate.format(disRate);

                    // The discount badge set here may still be replaced by the group-buy check
                    // further down.
                    holder2.promotionImage.setVisibility(View.VISIBLE);
                    holder2.promotionImage.setImageResource(R.drawable.good_list_discount);
                    holder2.discountTagText.setVisibility(View.GONE);

                    // 设置打折信息
                    holder2.discountTagText.setText(String.valueOf(rateText + "折"));
                    holder2.discountPriceText.setText(disText);
                    holder2.discountPriceText.setVisibility(View.VISIBLE);

                } else {// 不在打折
                    // Replacing the paint flags clears any strike-through flag left from a
                    // discounted good on this recycled row.
                    holder2.salePriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    holder2.salePriceText.setTextColor(Color.parseColor("#ff8447"));
                    holder2.salePriceText.setText(String.valueOf("售价 " + saleText));
                    holder2.discountPriceText.setVisibility(View.GONE);
                    holder2.discountTagText.setVisibility(View.GONE);
                }

                // 判断库存是否售完
                if (good.getStore() == 0) {// 如果库存为0，则显示已售完
                    holder2.soldOutImage.setVisibility(View.VISIBLE);
                } else {
                    holder2.soldOutImage.setVisibility(View.GONE);
                }

                // 判断是否是拼团商品
                if (good.isGroupBuy()) {// 是拼团商品
                    holder2.promotionImage.setVisibility(View.VISIBLE);
                    holder2.promotionImage.setImageResource(R.drawable.good_list_group);
                } else {
                    if (!good.isDiscount()) {// 不是打折商品
                        holder2.promotionImage.setVisibility(View.GONE);
                    }
                }

                // 显示商品类型标签
                if (selfSupport) {
                    holder2.typeImage.setImageResource(R.drawable.good_item_self);
                    holder2.typeImage.setVisibility(View.VISIBLE);
                } else {
                    holder2.typeImage.setVisibility(View.GONE);
                }

                // The placeholder is set before any load for the same reason as on layout 0, so a
                // good without images never shows another good's picture.
                holder2.goodsImage.setImageResource(R.drawable.common_default_good);
                String[] images2 = good.getImage();
                if (images2.length > 0) {
                    ImageLoader.getInstance().displayImage(images2[0], holder2.goodsImage);
                }

                // Same four-background cycle by position as layout 0.
                if (position % 4 == 0) {
                    holder2.backgroundLayout.setBackgroundResource(R.drawable.common_list_back1);
                } else if (position % 4 == 1) {
                    holder2.backgroundLayout.setBackgroundResource(R.drawable.common_list_back2);
                } else if (position % 4 == 2) {
                    holder2.backgroundLayout.setBackgroundResource(R.drawable.common_list_back3);
                } else if (position % 4 == 3) {
                    holder2.backgroundLayout.setBackgroundResource(R.drawable.common_list_back4);
                }

                // Edit clicks on both own-good layouts go to the same editListener, which only
                // receives the position.
                holder2.editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "编辑按钮选中", position);
                        if (editListener != null) {
                            editListener.onEdit(position);
                        }
                    }
                });

                // Put-on-sale is only offered on this layout, the one for own goods that are not
                // online.
                holder2.onSaleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "上架按钮选中", position);
                        if (putawayListener != null) {
                            putawayListener.onPutaway(position);
                        }
                    }
                });

                // Unlike layout 0, the delete button here goes to deleteListener rather than
                // offlineListener.
                holder2.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "删除按钮选中", position);
                        if (deleteListener != null) {
                            deleteListener.onDelete(position);
                        }
                    }
                });

                // Share clicks on this layout hit the offline branch of shareGoodsLink, so they
                // always end in a toast while the good stays offline.
                holder2.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "分享按钮选中", position);
                        shareGoodsLink(position);
                    }
                });

                // Same checkbox rebinding as layout 0: detach, restore from selectedItems, then
                // reattach.
                if (editMode) {
                    holder2.checkBox.setOnCheckedChangeListener(null);// 去除选择监听，防止状态混乱
                    holder2.checkBox.setChecked(selectedItems.get(position) != null);
                    holder2.checkLayout.setVisibility(View.VISIBLE);
                    holder2.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
                            if (isChecked) {
                                selectedItems.put(position, true);
                                if (selectionListener != null) {
                                    selectionListener.onChoice(selectedItems.size());
                                }
                            } else {
                                selectedItems.remove(position);
                                if (selectionListener != null) {
                                    selectionListener.onChoice(selectedItems.size());
                                }
                            }
                        }
                    });
                } else {
                    // Leaving edit mode empties the shared selection map here as well.
                    selectedItems.clear();
                    holder2.checkLayout.setVisibility(View.GONE);
                }

                break;

            // Layout 2 is used for agent goods while agentMode is off. It adds commission texts,
            // the hideAgentActions toggle, a cancel-agency button and a recommend button to the
            // common fields.
            case 2:// 代理商品-在售
                holder3.listPriceText.setVisibility(View.VISIBLE);
                ViewUtils.setStrikeThrough(holder3.listPriceText);
                holder3.nameText.setText(good.getName());
                holder3.listPriceText.setText(String.valueOf("定价 " + priceText));
                holder3.salePriceText.setText(String.valueOf("售价" + saleText));
                holder3.salesText.setText(String.valueOf("销量 " + good.getSales()));
                holder3.stockText.setText(String.valueOf("库存 " + good.getStore()));
                // Agent rows show the value getAgentTime returns in place of an online or offline
                // time.
                holder3.timeText.setText(String.valueOf("代理时间 " + good.getAgentTime()));
                holder3.serviceImage.setVisibility(View.GONE);

                // Both branches below rewrite the sale price text with the spaced "售价 " label.
                if (good.isDiscount()) {// 商品正在打折
                    ViewUtils.setStrikeThrough(holder3.salePriceText);
                    holder3.salePriceText.setTextColor(Color.parseColor("#898989"));
                    holder3.salePriceText.setText(String.valueOf("售价 " + saleText));

                    // 获取打折信息
                    float discount = good.getMDiscount().getPrice();
                    float price = good.getPrice();
                    // Same ten-point rate as layout 0: a discount price of 45 on a price of 50
                    // gives 9.0, shown as "9.0折".
                    float disRate = discount * 10 / price;
                    String disText = df.format(discount);
                    String rateText = rate.format(disRate);

                    holder3.promotionImage.setVisibility(View.VISIBLE);
                    holder3.promotionImage.setImageResource(R.drawable.good_list_discount);
                    holder3.discountTagText.setVisibility(View.GONE);

                    // 设置打折信息
                    holder3.discountTagText.setText(String.valueOf(rateText + "折"));
                    holder3.discountPriceText.setText(disText);
                    holder3.discountPriceText.setVisibility(View.VISIBLE);
                } else {// 不在打折
                    holder3.salePriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    holder3.salePriceText.setTextColor(Color.parseColor("#ff8447"));
                    holder3.salePriceText.setText(String.valueOf("售价 " + saleText));
                    holder3.discountPriceText.setVisibility(View.GONE);
                    holder3.discountTagText.setVisibility(View.GONE);
                }

                // 判断库存是否售完
                if (good.getStore() == 0) {// 如果库存为0，则显示已售完
                    holder3.soldOutImage.setVisibility(View.VISIBLE);
                } else {
                    holder3.soldOutImage.setVisibility(View.GONE);
                }

                // 判断是否是拼团商品
                if (good.isGroupBuy()) {// 是拼团商品
                    // As on the other layouts, the group badge overrides the discount badge when
                    // both apply.
                    holder3.promotionImage.setVisibility(View.VISIBLE);
                    holder3.promotionImage.setImageResource(R.drawable.good_list_group);
                } else {
                    if (!good.isDiscount()) {// 不是打折商品
                        holder3.promotionImage.setVisibility(View.GONE);
                    }
                }

                // 显示商品类型标签
                if (selfSupport) {
                    // Agent rows get the agent badge whenever selfSupport is true.
                    holder3.typeImage.setImageResource(R.drawable.good_item_agent);
                    holder3.typeImage.setVisibility(View.VISIBLE);
                } else {
                    holder3.typeImage.setVisibility(View.GONE);
                }

                // A commission price of 3.5 gives "佣金 3.50". getCommission is used as the raw
                // string, so "10" becomes "佣金比率 10 %".
                String commssion = df.format(good.getCommPrice());
                String commsRate = good.getCommission();
                holder3.commissionText.setText(String.valueOf("佣金 " + commssion));
                holder3.commissionRateText.setText(String.valueOf("佣金比率 " + commsRate + " %"));

                // Placeholder first, then at most one image load, as on the other layouts.
                holder3.goodsImage.setImageResource(R.drawable.common_default_good);
                String[] images3 = good.getImage();
                if (images3.length > 0) {
                    ImageLoader.getInstance().displayImage(images3[0], holder3.goodsImage);
                }

                if (position % 4 == 0) {
                    holder3.backgroundLayout.setBackgroundResource(R.drawable.common_list_back1);
                } else if (position % 4 == 1) {
                    holder3.backgroundLayout.setBackgroundResource(R.drawable.common_list_back2);
                } else if (position % 4 == 2) {
                    holder3.backgroundLayout.setBackgroundResource(R.drawable.common_list_back3);
                } else if (position % 4 == 3) {
                    holder3.backgroundLayout.setBackgroundResource(R.drawable.common_list_back4);
                }

                // Both branches set every visibility because a recycled row may carry the opposite
                // state. The divider lines are switched together with their buttons.
                if (hideAgentActions) {
                    holder3.deleteLayout.setVisibility(View.GONE);
                    holder3.deleteLine.setVisibility(View.GONE);
                    holder3.categoryLayout.setVisibility(View.GONE);
                    holder3.categoryLine.setVisibility(View.GONE);
                } else {
                    holder3.deleteLayout.setVisibility(View.VISIBLE);
                    holder3.deleteLine.setVisibility(View.VISIBLE);
                    holder3.categoryLayout.setVisibility(View.VISIBLE);
                    holder3.categoryLine.setVisibility(View.VISIBLE);
                }

                // On this layout the delete button cancels the agency through cancelAgentListener.
                holder3.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "取消代理选中", position);
                        if (cancelAgentListener != null) {
                            cancelAgentListener.onCancelAgent(position);
                        }
                    }
                });

                // Category clicks report the position to the same categoryListener that layout 0
                // uses.
                holder3.categoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "分类按钮选中", position);
                        if (categoryListener != null) {
                            categoryListener.onCategory(position);
                        }
                    }
                });

                // Share uses shareGoodsLink, which shows the supplier toast if this agent good is
                // offline.
                holder3.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "分享按钮选中", position);
                        shareGoodsLink(position);
                    }
                });

                // Recommend goes through shareGoods, which shares the recruit link instead of the
                // mark code.
                holder3.recommendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "推荐按钮选中", position);
                        shareGoods(position);
                    }
                });

                // Checkbox handling is the same as on the own-good layouts, keyed by the same
                // position map.
                if (editMode) {
                    holder3.checkBox.setOnCheckedChangeListener(null);// 去除选择监听，防止状态混乱
                    holder3.checkBox.setChecked(selectedItems.get(position) != null);
                    holder3.checkLayout.setVisibility(View.VISIBLE);
                    holder3.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
                            if (isChecked) {
                                selectedItems.put(position, true);
                                if (selectionListener != null) {
                                    selectionListener.onChoice(selectedItems.size());
                                }
                            } else {
                                selectedItems.remove(position);
                                if (selectionListener != null) {
                                    selectionListener.onChoice(selectedItems.size());
                                }
                            }
                        }
                    });
                } else {
                    selectedItems.clear();
                    holder3.checkLayout.setVisibility(View.GONE);
                }

                break;

            // Layout 3 is chosen for every agent good while agentMode is on, online or not. It has
            // agent, delete and recommend buttons but no share or category button, and
            // hideAgentActions does not apply to it.
            case 3:// 代理商品-仓库中
                holder4.listPriceText.setVisibility(View.VISIBLE);
                ViewUtils.setStrikeThrough(holder4.listPriceText);
                holder4.nameText.setText(good.getName());
                holder4.listPriceText.setText(String.valueOf("定价 " + priceText));
                holder4.salePriceText.setText(String.valueOf("售价" + saleText));
                holder4.salesText.setText(String.valueOf("销量 " + good.getSales()));
                holder4.stockText.setText(String.valueOf("库存 " + good.getStore()));
                // As on layout 2, the agent time is shown as getAgentTime returns it.
                holder4.timeText.setText(String.valueOf("代理时间 " + good.getAgentTime()));
                holder4.serviceImage.setVisibility(View.GONE);

                if (good.isDiscount()) {// 商品正在打折
                    ViewUtils.setStrikeThrough(holder4.salePriceText);
                    holder4.salePriceText.setTextColor(Color.parseColor("#898989"));
                    holder4.salePriceText.setText(String.valueOf("售价 " + saleText));

                    // 获取打折信息
                    float discount = good.getMDiscount().getPrice();
                    float price = good.getPrice();
                    // Same ten-point rate calculation as the other layouts.
                    float disRate = discount * 10 / price;
                    String disText = df.format(discount);
                    String rateText = rate.format(disRate);

                    holder4.promotionImage.setVisibility(View.VISIBLE);
                    holder4.promotionImage.setImageResource(R.drawable.good_list_discount);
                    holder4.discountTagText.setVisibility(View.GONE);

                    // 设置打折信息
                    holder4.discountTagText.setText(String.valueOf(rateText + "折"));
                    holder4.discountPriceText.setText(disText);
                    holder4.discountPriceText.setVisibility(View.VISIBLE);

                } else {// 不在打折
                    holder4.salePriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    holder4.salePriceText.setTextColor(Color.parseColor("#ff8447"));
                    holder4.salePriceText.setText(String.valueOf("售价 " + saleText));
                    holder4.discountPriceText.setVisibility(View.GONE);
                    holder4.discountTagText.setVisibility(View.GONE);
                }

                // 判断库存是否售完
                if (good.getStore() == 0) {// 如果库存为0，则显示已售完
                    holder4.soldOutImage.setVisibility(View.VISIBLE);
                } else {
                    holder4.soldOutImage.setVisibility(View.GONE);
                }

                // 判断是否是拼团商品
                if (good.isGroupBuy()) {// 是拼团商品
                    holder4.promotionImage.setVisibility(View.VISIBLE);
                    holder4.promotionImage.setImageResource(R.drawable.good_list_group);
                } else {
                    if (!good.isDiscount()) {// 不是打折商品
                        holder4.promotionImage.setVisibility(View.GONE);
                    }
                }

                // 显示商品类型标签
                if (selfSupport) {
                    holder4.typeImage.setImageResource(R.drawable.good_item_agent);
                    holder4.typeImage.setVisibility(View.VISIBLE);
                } else {
                    holder4.typeImage.setVisibility(View.GONE);
                }

                // Produces the same two texts as layout 2, built by concatenation: 3.5 and "10"
                // give "佣金 3.50" and "佣金比率 10 %".
                String remark1 = "佣金 ";
                remark1 += df.format(good.getCommPrice());
                String remark2 = "佣金比率 ";
                remark2 += good.getCommission();
                remark2 += " %";
                holder4.commissionText.setText(remark1);
                holder4.commissionRateText.setText(remark2);

                // The placeholder clears any picture a recycled row still shows before at most one
                // new load starts.
                holder4.goodsImage.setImageResource(R.drawable.common_default_good);
                String[] images4 = good.getImage();
                if (images4.length > 0) {
                    ImageLoader.getInstance().displayImage(images4[0], holder4.goodsImage);
                }

                if (position % 4 == 0) {
                    holder4.backgroundLayout.setBackgroundResource(R.drawable.common_list_back1);
                } else if (position % 4 == 1) {
                    holder4.backgroundLayout.setBackgroundResource(R.drawable.common_list_back2);
                } else if (position % 4 == 2) {
                    holder4.backgroundLayout.setBackgroundResource(R.drawable.common_list_back3);
                } else if (position % 4 == 3) {
                    holder4.backgroundLayout.setBackgroundResource(R.drawable.common_list_back4);
                }

                // The agent button sends the position to agentListener; only this layout has one.
                holder4.agentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "代理按钮选中", position);
                        if (agentListener != null) {
                            agentListener.onAgent(position);
                        }
                    }
                });

                // Unlike layout 2, where delete cancels the agency, delete here goes to
                // deleteListener.
                holder4.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "删除按钮选中", position);
                        if (deleteListener != null) {
                            deleteListener.onDelete(position);
                        }
                    }
                });

                // Recommend works the same as on layout 2, so an offline good only produces a
                // toast.
                holder4.recommendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logIntError(TAG, "推荐按钮选中", position);
                        shareGoods(position);
                    }
                });

                // Same detach, restore and reattach order for the checkbox as the other layouts.
                if (editMode) {
                    holder4.checkBox.setOnCheckedChangeListener(null);// 去除选择监听，防止状态混乱
                    holder4.checkBox.setChecked(selectedItems.get(position) != null);
                    holder4.checkLayout.setVisibility(View.VISIBLE);
                    holder4.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
                            if (isChecked) {
                                selectedItems.put(position, true);
                                if (selectionListener != null) {
                                    selectionListener.onChoice(selectedItems.size());
                                }
                            } else {
                                selectedItems.remove(position);
                                if (selectionListener != null) {
                                    selectionListener.onChoice(selectedItems.size());
                                }
                            }
                        }
                    });
                } else {
                    selectedItems.clear();
                    holder4.checkLayout.setVisibility(View.GONE);
                }

                break;
        }

        // The row is returned with its holder still in the tag, ready for reuse by a later row of
        // the same type.
        return convertView;
    }

    /**
     * 推荐商品
     * 
     * @param position 商品位置
     */
    private void shareGoods(int position) {
        // Every good that is not online gets the same please-put-on-sale toast, agent or not; both
        // checks lead there. Only online goods open ShareActivity, with the recruit link as the
        // URL and share_from set to 2.
        Good good = goodsList.get(position);
        if (!good.isOnline() && good.isAgent()) {
            ToastUtils.showToast(context, context.getString(R.string.please_good_up));
        } else if (!good.isOnline()) {
            ToastUtils.showToast(context, context.getString(R.string.please_good_up));
        } else {
            String image = "";
            // The image extra stays an empty string when the good has no images; otherwise it is
            // the first URL.
            if (goodsList.get(position).getImage().length > 0) {
                image = goodsList.get(position).getImage()[0];
            }

            String content = "";
            // Content choice: both name and description empty gives the default notice; if one is
            // empty the other is used; if both are present they are joined with "|", so "Tea" and
            // "Green" give "Tea|Green".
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
            // The title is always the name, even when empty; only the content falls back to the
            // description or the notice.
            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra("share_title", good.getName());
            intent.putExtra("share_content", content);
            intent.putExtra("share_url", good.getRecruitLink());
            intent.putExtra("share_image", image);
            intent.putExtra("share_from", 2);
            context.startActivity(intent);
        }
    }

    /**
     * 分享商品
     * 
     * @param position 商品位置
     */
    private void shareGoodsLink(int position) {
        // Unlike shareGoods, an offline agent good gets its own toast saying the supplier took it
        // off sale, and the URL starts as the mark code instead of the recruit link.
        Good good = goodsList.get(position);
        if (!good.isOnline() && good.isAgent()) {
            ToastUtils.showToast(context, "供货商已下架该商品!");
        } else if (!good.isOnline()) {
            ToastUtils.showToast(context, context.getString(R.string.please_good_up));
        } else {
            String image = "";
            // Only the first image is shared; a good without images sends an empty string.
            if (goodsList.get(position).getImage().length > 0) {
                image = goodsList.get(position).getImage()[0];
            }

            String content = "";
            // Same content rule as shareGoods: a default notice, one non-empty part, or both parts
            // joined with "|".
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

            // 拼团商品优先使用拼团分享链接
            String url = good.getMarkCode();
            // When a group-buy good has a non-empty group share URL, that URL replaces the regular
            // share URL. getGroupOn() must not be null for any good that reports isGroupBuy.
            if (good.isGroupBuy() && !StringUtils.isEmpty(good.getGroupOn().getBuyLink())) {
                url = good.getGroupOn().getBuyLink();
            }

            // The extras use the same keys and share_from value as shareGoods, so ShareActivity
            // cannot tell the two buttons apart except by the URL.
            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra("share_title", good.getName());
            intent.putExtra("share_content", content);
            intent.putExtra("share_url", url);
            intent.putExtra("share_image", image);
            intent.putExtra("share_from", 2);
            context.startActivity(intent);
        }
    }

    /**
     * The callback setters only store the reference. Click handlers read the field when clicked,
     * so no rebind is needed, and passing null turns the button into a click that only logs.
     */
    public void setPutawayListener(ShopCallbacks.PutawayListener putawayListener) {
        this.putawayListener = putawayListener;
    }

    public void setDeleteListener(ShopCallbacks.DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setAgentListener(ShopCallbacks.AgentListener agentListener) {
        this.agentListener = agentListener;
    }

    public void setOfflineListener(ShopCallbacks.OfflineListener offlineListener) {
        this.offlineListener = offlineListener;
    }

    public void setCategoryListener(ShopCallbacks.CategoryListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    /**
     * Besides toggles, this callback also fires from getView whenever the selected count equals
     * the list size.
     */
    public void setSelectionListener(ShopCallbacks.ChoiceListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setCancelAgentListener(ShopCallbacks.CancelAgentListener cancelAgentListener) {
        this.cancelAgentListener = cancelAgentListener;
    }

    public void setEditListener(ShopCallbacks.EditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Read only while binding; rows already on screen change once the caller triggers
     * notifyDataSetChanged.
     */
    public void setSelfSupport(boolean selfSupport) {
        this.selfSupport = selfSupport;
    }

    /**
     * Changes what getItemViewType returns for agent goods, so rows on screen keep their old
     * layout until the list rebinds.
     */
    public void setAgentMode(boolean agentMode) {
        this.agentMode = agentMode;
    }

    /**
     * Affects only layout 2 rows, and only at their next bind.
     */
    public void setHideAgentActions(boolean hideAgentActions) { this.hideAgentActions = hideAgentActions; }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Calls notifyDataSetChanged so that every visible row rebinds, showing or hiding its
     * checkbox. With false, those binds also clear selectedItems.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, the same object as the public field, so a caller that edits it changes
     * which rows bind as checked.
     */
    public HashMap<Integer, Boolean> getSelectedItems() {
        return selectedItems;
    }

    /**
     * One holder type serves all four layouts. Each instance only fills the fields its layout
     * looked up and the rest stay null, so each case of getView touches only the fields its own
     * inflate branch assigned.
     */
    private final class ViewHolder {
        private LinearLayout backgroundLayout;// 背景
        private LinearLayout checkLayout;// 勾选框布局
        private CheckBox checkBox;// 勾选框
        private ImageView goodsImage;// 商品图片
        private ImageView soldOutImage;// 库存售完标签
        private ImageView typeImage;// 商品自营或代理标签
        private ImageView promotionImage;// 优惠标签
        private ImageView serviceImage;// 服务标签
        private TextView nameText;// 商品名称
        private TextView salePriceText;// 商品售价
        private TextView listPriceText;// 商品定价
        private TextView discountPriceText;// 优惠价格
        private TextView discountTagText;// 优惠折扣
        private TextView salesText;// 商品销量
        private TextView stockText;// 商品库存
        private TextView timeText;// 日期标签
        private TextView commissionText;// 佣金
        private TextView commissionRateText;// 佣金比率
        private LinearLayout editLayout;// 编辑
        /**
         * Only layout 1 assigns this button; it stays null in the other holders.
         */
        private LinearLayout onSaleLayout;// 上架
        private LinearLayout deleteLayout;// 删除
        /**
         * Only layout 2 has the two divider lines; they are hidden and shown together with their
         * buttons.
         */
        private View deleteLine;// 删除分隔线
        private View categoryLine;// 分类分隔线
        /**
         * Only layout 3 assigns the agent button.
         */
        private LinearLayout agentLayout;// 代理
        private LinearLayout categoryLayout;// 分类
        private LinearLayout shareLayout;// 分享
        private LinearLayout recommendLayout;// 推荐
    }
}
