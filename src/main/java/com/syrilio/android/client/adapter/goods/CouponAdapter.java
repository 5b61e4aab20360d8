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
import com.xiaofeng.image.core.DisplayOptions;
import com.xiaofeng.image.core.option.ImageScaleType;
import com.xiaofeng.image.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 描述 优惠券
 */
public class CouponAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Coupon> items;

    /**
     * Uses the default goods image while loading, for an empty URI and on failure. RGB_565 stores
     * two bytes per pixel and has no alpha.
     */
    private DisplayOptions displayOptions = new DisplayOptions.Builder()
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
     * The list is kept by reference, not copied. A null list makes getCount throw
     * NullPointerException.
     */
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
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        // Child views are looked up once per inflated row and cached in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = inflater.inflate(R.layout.item_my_coupon, null);
            holder.image = (ImageView) convertView.findViewById(R.id.audio_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.audio_name_text);
            holder.performerText = (TextView) convertView.findViewById(R.id.performer_text);

            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        Coupon item = items.get(position);
        if (item != null) {
        }
        return convertView;
    }

    private final class CouponViewHolder {

        private ImageView image;
        private TextView nameText;
        private TextView performerText;
    }

}
