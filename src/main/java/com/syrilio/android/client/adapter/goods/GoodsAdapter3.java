/*
 * Renders an agent's goods as rich rows and routes four per-row buttons. Each row shows prices,
 * promotion state, stock, sales, commission and a thumbnail. getView builds or reuses a
 * GoodsViewHolder, repaints each field from the Good at that position, and rebinds the click
 * listeners on every call. Cancel and category clicks are forwarded by position to listeners
 * registered through the two setters. Share and recommend clicks open ShareActivity directly.
 * Those positions index the same list passed to the constructor.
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
import com.syrilio.android.client.utils.TextStyleUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GoodsAdapter3 extends BaseAdapter {

    public static final String TAG = GoodsAdapter3.class.getSimpleName();

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<Good> items;

    /**
     * Optional: while it is null, a tap on the delete area is only logged.
     */
    private OnCancelAgentListener cancelListener;

    /**
     * Optional: while it is null, a tap on the order area is only logged.
     */
    private OnCategoryClickListener categoryListener;

    /**
     * Keeps the caller's list by reference, so edits to it appear after the usual
     * notifyDataSetChanged.
     */
    public GoodsAdapter3(Context context, ArrayList<Good> itemList) {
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

        GoodsViewHolder holder;

        // Views are looked up once per inflated row and cached in its tag. Recycled rows reuse
        // that holder, which is why every visible state below is set explicitly on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_good_agent_online, null);

            holder = new GoodsViewHolder();

            holder.backLayout = (LinearLayout) convertView
                    .findViewById(R.id.good_list_back);
            holder.image = (ImageView) convertView.findViewById(R.id.goods_image);
            holder.storeImage = (ImageView) convertView
                    .findViewById(R.id.goods_image_store);
            holder.name = (TextView) convertView.findViewById(R.id.goods_name);
            holder.costPrice = (TextView) convertView
                    .findViewById(R.id.goods_costprice);
            holder.price = (TextView) convertView.findViewById(R.id.goods_price);
            holder.discountPrice = (TextView) convertView
                    .findViewById(R.id.goods_discount_price);
            holder.serviceImage = (ImageView) convertView
                    .findViewById(R.id.goods_service);
            holder.groupImage = (ImageView) convertView.findViewById(R.id.goods_group);
            holder.discountTag = (TextView) convertView
                    .findViewById(R.id.goods_discount_tag);

            holder.commission = (TextView) convertView
                    .findViewById(R.id.goods_commission);
            holder.commissionRate = (TextView) convertView
                    .findViewById(R.id.goods_commiss_pct);
            holder.stock = (TextView) convertView.findViewById(R.id.goods_store);
            holder.sales = (TextView) convertView.findViewById(R.id.goods_sales);
            holder.time = (TextView) convertView.findViewById(R.id.goods_time);

            holder.deleteLayout = (LinearLayout) convertView
                    .findViewById(R.id.goods_delete);
            holder.orderLayout = (LinearLayout) convertView
                    .findViewById(R.id.goods_order);
            holder.shareLayout = (LinearLayout) convertView
                    .findViewById(R.id.goods_share);
            holder.recommendLayout = (LinearLayout) convertView
                    .findViewById(R.id.goods_recom);

            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        Good good = items.get(position);

        // Both prices are formatted with two decimals before their labels are prefixed.
        String costPrice = StringUtils.formatDecimal(2, good.getCostPrice());
        String price = StringUtils.formatDecimal(2, good.getPrice());
        holder.costPrice.setVisibility(View.VISIBLE);
        TextStyleUtils.strikeThrough(holder.costPrice);
        // The sale price's strike-through paint flag is cleared on every bind. This stops a row
        // recycled from a discounted good, whose price the discount branch passes to
        // strikeThrough, from keeping it.
        holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.name.setText(good.getName());
        holder.costPrice.setText(String.valueOf("定价 " + costPrice));
        // Only the group-buy branch keeps this label without a space; the discount and plain
        // branches replace it.
        holder.price.setText(String.valueOf("售价" + price));
        holder.sales.setText(String.valueOf("销量 " + good.getSales()));
        holder.stock.setText(String.valueOf("库存 " + good.getStore()));
        holder.time.setText(String.valueOf("代理时间 " + good.getAgentTime()));

        // Exactly one of three display modes is applied. Discount is tested first, so a good that
        // is both discounted and group-buy is shown as discounted.
        if (good.isDiscount()) {
            holder.costPrice.setVisibility(View.GONE);
            holder.groupImage.setVisibility(View.GONE);
            TextStyleUtils.strikeThrough(holder.price);
            holder.price.setText(String.valueOf("售价 " + price));
            float discountPrice = good.getMDiscount().getPrice();
            // The discount rate is expressed in tenths of the sale price. For example, a price of
            // 100 with a discount price of 80 gives 80 * 10 / 100 = 8.0, formatted with one
            // decimal and shown with the 折 suffix.
            float discountRate = discountPrice * 10 / good.getPrice();
            String discountPriceText = StringUtils
                    .formatDecimal(2, discountPrice);
            String discountRateText = StringUtils
                    .formatDecimal(1, discountRate);
            holder.groupImage.setVisibility(View.VISIBLE);
            holder.groupImage.setImageResource(R.drawable.good_list_discount);
            holder.discountTag.setText(String.valueOf(discountRateText + "折"));
            holder.discountTag.setVisibility(View.VISIBLE);
            holder.discountPrice.setText(String.valueOf("促销价 " + discountPriceText));
            holder.discountPrice.setVisibility(View.VISIBLE);
        } else if (good.isGroupBuy()) {
            holder.discountPrice.setVisibility(View.GONE);
            holder.discountTag.setVisibility(View.GONE);
            holder.groupImage.setVisibility(View.VISIBLE);
            holder.groupImage.setImageResource(R.drawable.good_list_group);
        } else {
            // Plain rows hide every promotion field and keep the cost price visible.
            holder.price.setText(String.valueOf("售价 " + price));
            holder.discountPrice.setVisibility(View.GONE);
            holder.discountTag.setVisibility(View.GONE);
            holder.groupImage.setVisibility(View.GONE);
        }

        // The out-of-stock badge appears only when stock is exactly zero.
        if (good.getStore() == 0) {
            holder.storeImage.setVisibility(View.VISIBLE);
        } else {
            holder.storeImage.setVisibility(View.GONE);
        }

        String commission = StringUtils
                .formatDecimal(2, good.getCommPrice());
        // The commission rate arrives as a string and is shown as it stands with a percent sign.
        // The commission amount is formatted with two decimals.
        String commissionRate = good.getCommission();
        holder.commission.setText(String.valueOf("佣金 " + commission));
        holder.commissionRate.setText(String.valueOf("佣金比率 " + commissionRate + " %"));

        // The placeholder is set first so a recycled row does not show the previous good's photo
        // before the first image loads. A good with no images keeps the placeholder.
        holder.image.setImageResource(R.drawable.common_default_good);
        String[] images = good.getImage();
        if (images.length > 0) {
            ImageLoader.getInstance().displayImage(images[0], holder.image);
        }

        // Backgrounds cycle through four drawables by position. For example, position 5 gives 5 %
        // 4 = 1 and the second background.
        if (position % 4 == 0) {
            holder.backLayout.setBackgroundResource(R.drawable.common_list_back1);
        } else if (position % 4 == 1) {
            holder.backLayout.setBackgroundResource(R.drawable.common_list_back2);
        } else if (position % 4 == 2) {
            holder.backLayout.setBackgroundResource(R.drawable.common_list_back3);
        } else if (position % 4 == 3) {
            holder.backLayout.setBackgroundResource(R.drawable.common_list_back4);
        }

        // Each listener captures the final position of this call, and rebinding on every call
        // makes a recycled row report its current index.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LogUtils.d(TAG, "取消代理选中", position);
                if (null != cancelListener) {
                    cancelListener.onCancelAgent(position);
                }
            }
        });
        holder.orderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LogUtils.d(TAG, "分类按钮选中", position);
                if (null != categoryListener) {
                    categoryListener.onCategoryClick(position);
                }
            }
        });
        // The share area uses the mark-code link and the recommend area uses the recruit link.
        // Both go through the same online check.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LogUtils.d(TAG, "分享按钮选中", position);
                shareGoodSecondary(position);
            }
        });
        holder.recommendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LogUtils.d(TAG, "推荐按钮选中", position);
                shareGoodPrimary(position);
            }
        });

        return convertView;
    }

    /**
     * Opens the share screen with the good's recommend link.
     */
    private void shareGoodPrimary(int position) {

        Good good = items.get(position);
        // An offline good does not open the share screen; a toast asks for the good to be put up
        // instead.
        if (!good.isOnline()) {
            ToastUtils.show(context, context.getString(R.string.please_good_up));
        } else {

            // The image stays an empty string when the good has no pictures.
            String image = "";

            if (items.get(position).getImage().length > 0) {
                image = items.get(position).getImage()[0];
            }

            String content;

            // Content falls back in order. Both empty gives the default notice; an empty name uses
            // the book content; empty book content uses the name. Otherwise the two are joined
            // with '|', for example name A and content B give "A|B".
            if (StringUtils.isEmpty(good.getName())
                    && StringUtils.isEmpty(good.getBookContent())) {
                content = context.getString(R.string.share_notice_default);
            } else if (StringUtils.isEmpty(good.getName())) {
                content = good.getBookContent();
            } else if (StringUtils.isEmpty(good.getBookContent())) {
                content = good.getName();
            } else {
                content = good.getName() + "|" + good.getBookContent();
            }

            Intent shareIntent = new Intent(context, ShareActivity.class);
            // The title is the name even when it is empty, and share_from is 2 for both share
            // paths in this adapter.
            shareIntent.putExtra("share_title", good.getName());
            shareIntent.putExtra("share_content", content);
            shareIntent.putExtra("share_url", good.getRecruitLink());
            shareIntent.putExtra("share_image", image);
            shareIntent.putExtra("share_from", 2);
            context.startActivity(shareIntent);
        }
    }

    /**
     * Opens the share screen with the good's share link.
     */
    private void shareGoodSecondary(int position) {

        // Mirrors shareGoodPrimary step for step. The only difference is share_url, which comes
        // from getMarkCode instead of getRecruitLink.
        Good good = items.get(position);
        if (!good.isOnline()) {
            ToastUtils.show(context, context.getString(R.string.please_good_up));
        } else {

            String image = "";

            if (items.get(position).getImage().length > 0) {
                image = items.get(position).getImage()[0];
            }

            String content;

            if (StringUtils.isEmpty(good.getName())
                    && StringUtils.isEmpty(good.getBookContent())) {
                content = context.getString(R.string.share_notice_default);
            } else if (StringUtils.isEmpty(good.getName())) {
                content = good.getBookContent();
            } else if (StringUtils.isEmpty(good.getBookContent())) {
                content = good.getName();
            } else {
                content = good.getName() + "|" + good.getBookContent();
            }

            Intent shareIntent = new Intent(context, ShareActivity.class);
            shareIntent.putExtra("share_title", good.getName());
            shareIntent.putExtra("share_content", content);
            shareIntent.putExtra("share_url", good.getMarkCode());
            shareIntent.putExtra("share_image", image);
            shareIntent.putExtra("share_from", 2);
            context.startActivity(shareIntent);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes delete taps log-only.
     */
    public void setCancelAgentListener(OnCancelAgentListener listener) {

        this.cancelListener = listener;
    }

    /**
     * Replaces any earlier listener; passing null makes order taps log-only.
     */
    public void setCategoryListener(OnCategoryClickListener listener) {

        this.categoryListener = listener;
    }

    /**
     * Per-row cache of the views found once when the row is inflated, stored as the row view's
     * tag.
     */
    private final class GoodsViewHolder {
        private LinearLayout backLayout;
        private ImageView image;
        private ImageView storeImage;
        private TextView name;
        private TextView price;
        private TextView costPrice;
        private TextView discountPrice;
        private TextView discountTag;
        private ImageView serviceImage;
        private ImageView groupImage;
        private TextView sales;
        private TextView stock;
        private TextView time;
        private TextView commission;
        private TextView commissionRate;
        private LinearLayout deleteLayout;
        private LinearLayout orderLayout;
        private LinearLayout shareLayout;
        private LinearLayout recommendLayout;
    }

    /**
     * Receives the adapter position of the row whose delete area was tapped.
     */
    public interface OnCancelAgentListener {

        public void onCancelAgent(int position);
    }

    /**
     * Receives the adapter position of the row whose order area was tapped.
     */
    public interface OnCategoryClickListener {

        public void onCategoryClick(int position);
    }

}
