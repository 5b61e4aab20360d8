/*
 * Binds Coupon entries to item_my_coupon rows for a ListView, showing face value, minimum order
 * amount, supplier shop name and validity range. Rows are recycled through CouponViewHolder and
 * have no click handling.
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
import com.syrilio.android.client.model.Coupon;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 描述 优惠券
 */
public class CouponAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference; the host must call notifyDataSetChanged after changing it.
     */
    private ArrayList<Coupon> items;

    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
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

    public CouponAdapter(Context context, ArrayList<Coupon> items) {
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        if (convertView == null) {
            holder = new CouponViewHolder();
            // Inflated without a parent, so the item root's layout params are not applied.
            convertView = inflater.inflate(R.layout.item_my_coupon, null);
            holder.faceValueText = (TextView) convertView.findViewById(R.id.face_value_text);
            holder.satisfyText = (TextView) convertView.findViewById(R.id.satisfy_text);
            holder.supplierText = (TextView) convertView.findViewById(R.id.supplier_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text);

            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        Coupon item = items.get(position);
        // A null entry leaves the recycled row's texts as they were and skips binding.
        if (item != null) {
            // The discount value is divided by 100 and truncated to a whole number: 1050 and 1099
            // both show 10元.
            holder.faceValueText.setText((int) (item.getDiscountValue() / 100) + "元");
            // The minimum order amount is formatted by MoneyUtils.formatMoney and placed inside
            // the 订单满…元可用 template.
            holder.satisfyText.setText("订单满" + MoneyUtils.formatMoney(item.getEffectiveValue()) + "元可用");
            holder.supplierText.setText("供货商：" + item.getSupplierShopName());
            // Start and end times use DateUtils' default format, joined with 至.
            holder.timeText.setText(DateUtils.formatDate(item.getStartTime()) + " 至 " + DateUtils.formatDate(item.getEndTime()));
        }
        return convertView;
    }

    /**
     * Caches the four text views of one coupon row, stored as the view's tag.
     */
    private final class CouponViewHolder {

        private TextView faceValueText;
        private TextView satisfyText;
        private TextView supplierText;
        private TextView timeText;
    }

}
