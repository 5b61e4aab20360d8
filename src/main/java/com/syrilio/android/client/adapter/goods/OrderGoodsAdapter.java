/*
 * Binds a list of OrderGood entries to rows of the item_order_goods layout. Each row shows a
 * rounded product image, a name, a unit price and a quantity. The list view asks getCount for the
 * row total and then calls getView for each visible row. getView reuses a recycled row through the
 * holder kept in its tag, so the four findViewById lookups run once per inflated row. The
 * constructor keeps a reference to the caller's list rather than a copy, so that list is the
 * adapter's data.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.OrderGood;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * Description:订单详情中的商品信息
 */
public class OrderGoodsAdapter extends BaseAdapter {

    //商品图片的显示配置
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    /**
     * getCount returns this list's size and getView indexes it by position, so the list given to
     * the constructor must not be null.
     */
    private ArrayList<OrderGood> items;
    private LayoutInflater mInflater;

    public OrderGoodsAdapter(Context context, ArrayList<OrderGood> items) {
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is null when the list has no recycled row to offer. The layout is then inflated
     * and its child views cached in a new holder; otherwise the holder is read back from the row's
     * tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderGoodsViewHolder holder;
        if (convertView == null) {
            holder = new OrderGoodsViewHolder();
            convertView = mInflater.inflate(R.layout.item_order_goods, null);
            holder.image = convertView.findViewById(R.id.good_image);
            holder.name = convertView.findViewById(R.id.good_name_text);
            holder.price = convertView.findViewById(R.id.good_price_text);
            holder.num = convertView.findViewById(R.id.good_num_text);

            // The else branch casts this tag back, so any row passed in as convertView must have
            // been inflated by this adapter.
            convertView.setTag(holder);
        } else {
            holder = (OrderGoodsViewHolder) convertView.getTag();
        }
        OrderGood orderGood = items.get(position);
        // For a non-null item the image request uses the shared options. The default good drawable
        // covers loading, an empty URI and failure, and resetViewBeforeLoading stops a recycled
        // row from showing the previous product's picture while the new one loads.
        if (orderGood != null) {
            //商品图片
            ImageLoader.getInstance().displayImage(orderGood.getImg(), holder.image, options);
            //商品名称
            if (!StringUtils.isEmpty(orderGood.getName())) {
                holder.name.setText(orderGood.getName());
            }
            //商品价格
            if (!StringUtils.isEmpty(orderGood.getUnitPrice())) {
                // Any exception from the conversion or setText is caught and only printed, and the
                // price view keeps the text it already had.
                try {
                    String price = MoneyUtils.fenToYuan(orderGood.getUnitPrice());
                    // The converted string follows a yuan sign, so if fenToYuan returns 12.50 the
                    // view reads ¥12.50.
                    holder.price.setText("¥" +price);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //商品数量
            if (!StringUtils.isEmpty(orderGood.getCount())) {
                // The count follows a multiplication sign, so a count of 3 reads ×3.
                holder.num.setText("×" + orderGood.getCount());
            }
        }
        return convertView;
    }

    /**
     * Caches the four child views of one row; it is created once per inflated row and stored in
     * that row's tag.
     */
    private final class OrderGoodsViewHolder {
        private ImageView image;
        private TextView name;
        private TextView price;
        private TextView num;
    }
}
