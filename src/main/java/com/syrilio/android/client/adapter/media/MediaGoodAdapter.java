/*
 * Binds Good entries to detailed rows that show a name, list and sale prices, sales, stock,
 * commission, shelf time, several status icons and an insert control. Most icons and labels are
 * set in both branches of their checks because rows are recycled and would otherwise keep an
 * earlier good's state. Whether a good is already inserted is read by shop good id from the static
 * map MediaAddGoodActivity.selectedGoods. Tapping either insert control only reports the position
 * to the ShopCallbacks.ChoiceListener. The caller-set showTypeBadge flag decides whether the agent
 * or self-sold badge appears.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 商品Adapter
 */
public class MediaGoodAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Good> items;
    // 选择商品回调
    private ShopCallbacks.ChoiceListener goodsListener;
    // 是否显示分销标志
    private boolean showTypeBadge;

    /*
       构造函数
    */
    public MediaGoodAdapter(Context context, ArrayList<Good> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    /*
       Adapter 回调函数
    */
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, not shop good ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodHolder holder;

        // One GoodHolder per inflated row caches all the child lookups, and recycled rows reuse it
        // through the tag.
        if (convertView == null) {
            holder = new GoodHolder();
            convertView = inflater.inflate(R.layout.item_media_add_good, null);

            holder.goodsBack = (LinearLayout) convertView.findViewById(R.id.good_list_back);
            holder.checkContainer = (LinearLayout) convertView.findViewById(R.id.good_check_linear);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.good_check_box);
            holder.image = (ImageView) convertView.findViewById(R.id.goods_image);
            holder.storeImage = (ImageView) convertView.findViewById(R.id.goods_image_store);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.goods_image_type);
            holder.nameView = (TextView) convertView.findViewById(R.id.goods_name);
            holder.costPriceView = (TextView) convertView.findViewById(R.id.goods_costprice);
            holder.priceView = (TextView) convertView.findViewById(R.id.goods_price);
            holder.serviceImage = (ImageView) convertView.findViewById(R.id.goods_service);
            holder.groupImage = (ImageView) convertView.findViewById(R.id.goods_group);
            holder.discountPriceView = (TextView) convertView.findViewById(R.id.goods_discount_price);
            holder.discountTagView = (TextView) convertView.findViewById(R.id.goods_discount_tag);
            holder.salesView = (TextView) convertView.findViewById(R.id.goods_sales);
            holder.timeView = (TextView) convertView.findViewById(R.id.goods_time);
            holder.storeView = (TextView) convertView.findViewById(R.id.goods_store);
            holder.commissionView = (TextView) convertView.findViewById(R.id.goods_commission);
            holder.commissionRateView = (TextView) convertView.findViewById(R.id.goods_commiss_pct);

            holder.insertImage = (ImageView) convertView.findViewById(R.id.goods_insert_image);
            holder.insertText = (TextView) convertView.findViewById(R.id.goods_insert_text);

            convertView.setTag(holder);
        } else {
            holder = (GoodHolder) convertView.getTag();
        }

        final Good good = items.get(position);
        // 价格格式化
        DecimalFormat priceFormat = new DecimalFormat("##0.00");
        // 折扣率格式化
        DecimalFormat rateFormat = new DecimalFormat("##0.0");

        // 当前商品价格信息
        String costPrice = priceFormat.format(good.getCostPrice());
        String price = priceFormat.format(good.getPrice());
        holder.costPriceView.setVisibility(View.VISIBLE);
        // ViewUtils.setStrikeThrough is applied to the list price on every bind, whether or not
        // the good is discounted, and the view is always made visible.
        ViewUtils.setStrikeThrough(holder.costPriceView);
        // 名称，价格
        holder.nameView.setText(good.getBookName());
        holder.costPriceView.setText("定价 " + costPrice);
        holder.priceView.setText("售价 " + price);
        // 销量，库存
        holder.salesView.setText("销量 " + good.getSales());
        holder.storeView.setText("库存 " + good.getStore());
        // 佣金
        String commission = priceFormat.format(good.getCommPrice());
        // The commission rate is the raw string from the model, so "15" shows as "15 %" after its
        // label.
        String commissionRate = good.getCommission();
        holder.commissionView.setText("佣金 " + commission);
        holder.commissionRateView.setText("佣金比率 " + commissionRate +" %");
        // 时间
        if (good.isOnline()) {
            holder.timeView.setText("上架时间 " + good.getOnlineTime());

        } else {
            holder.timeView.setText("下架时间 " + good.getOfflineTime());
        }
        // 服务
        if (good.getMGoodType() == 2) {
            holder.serviceImage.setVisibility(View.VISIBLE);
        } else {
            holder.serviceImage.setVisibility(View.GONE);
        }

        // 是否优惠
        if (good.isDiscount()) {
            // For a discounted good the sale price also goes through setStrikeThrough, and the
            // discounted price is shown in its own view.
            ViewUtils.setStrikeThrough(holder.priceView);
            // 优惠后的售价
            holder.priceView.setText("售价 " + price);

            // 折扣和原价
            float discountPrice = good.getMDiscount().getDiscountPrice();
            // The rate is on a ten-point scale: a discounted price of 8 on a price of 10 gives 10
            // * 8 / 10 = 8.0. This is float division, so a price of 0 gives Infinity or NaN rather
            // than an exception.
            float discount = 10.0f * discountPrice / good.getPrice();
            String sDiscountPrice = priceFormat.format(discountPrice);
            String sDiscount = rateFormat.format(discount);

            holder.groupImage.setVisibility(View.VISIBLE);
            holder.groupImage.setImageResource(R.drawable.good_list_discount);
            holder.discountTagView.setVisibility(View.GONE);
            holder.discountTagView.setText(sDiscount+"折");
            holder.discountPriceView.setText("¥ "+sDiscountPrice);
            holder.discountPriceView.setVisibility(View.VISIBLE);
        } else {
            // Clears the strike-through flag, which a recycled row may still carry from a
            // discounted good, before the plain price and hidden discount views are shown.
            holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceView.setText("售价 " + price);
            holder.discountPriceView.setVisibility(View.GONE);
            holder.discountTagView.setVisibility(View.GONE);
        }

        // 是否团购
        if (good.isGroupBuy()) {
            holder.groupImage.setVisibility(View.VISIBLE);
            holder.groupImage.setImageResource(R.drawable.good_list_group);
        } else if (!good.isDiscount()) {
            holder.groupImage.setVisibility(View.GONE);
        }
        // 是否缺货
        if (good.getStore() == 0) {
            holder.storeImage.setVisibility(View.VISIBLE);

        } else {
            holder.storeImage.setVisibility(View.GONE);
        }

        // 商品类型, 分销和自销
        if (showTypeBadge) {
            if (good.isAgent()) {
                holder.typeImage.setImageResource(R.drawable.good_item_agent);
            } else {
                holder.typeImage.setImageResource(R.drawable.good_item_self);
            }

            holder.typeImage.setVisibility(View.VISIBLE);
        } else {
            holder.typeImage.setVisibility(View.GONE);
        }

        // 图片
        holder.image.setImageResource(R.drawable.common_default_good);
        // 加载第一张图片
        String[] images = good.getImage();
        // Only the first image is loaded; an empty array leaves the placeholder in place.
        if (images.length > 0) {
            ImageLoader.getInstance().displayImage(images[0], holder.image);
        }

        // 背景图
        if (position % 4 == 0) {
            holder.goodsBack.setBackgroundResource(R.drawable.common_list_back1);
        } else if (position % 4 == 1) {
            holder.goodsBack.setBackgroundResource(R.drawable.common_list_back2);
        } else if (position % 4 == 2) {
            holder.goodsBack.setBackgroundResource(R.drawable.common_list_back3);
        } else if (position % 4 == 3) {
            holder.goodsBack.setBackgroundResource(R.drawable.common_list_back4);
        }


        // The lookup uses the shop good id, so the inserted state follows the good wherever it
        // sits in the list.
        if (MediaAddGoodActivity.selectedGoods.containsKey(good.getShopGoodId())) {
            holder.insertImage.setClickable(false);
            holder.insertImage.setImageResource(R.drawable.message_good_insert);
            holder.insertText.setText("已插入");
        } else {
            holder.insertImage.setClickable(true);
            holder.insertImage.setImageResource(R.drawable.message_good_uninsert);
            holder.insertText.setText("插入");
        }


        // Listeners are attached on every bind, in both states, and capture the current position.
        holder.insertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goodsListener != null) {
                    goodsListener.onChoice(position);
                }
            }
        });

        holder.insertText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goodsListener != null) {
                    goodsListener.onChoice(position);
                }
            }
        });

        // The check box area is hidden on every row, and this adapter has no select mode.
        holder.checkContainer.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        return convertView;
    }

    // 选择商品回调
    public void setGoodsListener(ShopCallbacks.ChoiceListener listener) {
        this.goodsListener = listener;
    }

    // 设置显示分销标志
    public void setShowTypeBadge(boolean badge) {
        // Takes effect for each row the next time it is bound.
        this.showTypeBadge = badge;
    }

    private final class GoodHolder {
        private LinearLayout goodsBack;         // 背景布局
        private LinearLayout checkContainer;    // Check布局
        private CheckBox checkBox;              // Check按钮
        private ImageView image;                // 商品图片
        private ImageView storeImage;           // 库存为零
        private ImageView typeImage;            // 自销或分销
        private TextView nameView;              // 书名
        private TextView priceView;             // 价格或折扣价格
        private TextView costPriceView;         // 原价
        private ImageView serviceImage;         // 服务
        private ImageView groupImage;           // 团购或打折
        private TextView discountPriceView;     // 折扣价格
        private TextView discountTagView;       // 折扣标签
        private TextView salesView;             // 销量
        private TextView storeView;             // 库存
        private TextView commissionView;        // 佣金
        private TextView commissionRateView;    // 佣金比例
        private TextView timeView;              // 时间
        private ImageView insertImage;          // 插入图标
        private TextView insertText;            // 插入文字
    }
}
