/*
 * Shows a fixed set of fifteen avatar images loaded from the app's assets and lets the user pick
 * one. Each row decodes its header image, crops it to a circle and shows a check mark when its
 * position equals selectedPosition. Tapping an avatar stores its position and calls
 * notifyDataSetChanged, so every visible row is redrawn and only the newly picked one keeps the
 * check. The constructor seeds the initial choice, and getSelectedPosition reports the current
 * one.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.utils.AssetUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.ImageUtils2;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.ViewCacheUtil;

import java.io.InputStream;

public class ShopHeaderAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private int selectedPosition = -1;

    /**
     * 构造方法
     * @param context
     */
    public ShopHeaderAdapter(Context context, int position) {
        super();
        this.context = context;
        setSelectedPosition(position);
        inflater = LayoutInflater.from(this.context);
    }
    @Override
    public int getCount() {
        // The count is fixed and has to match the number of header images in the assets, because
        // each position maps to one file.
        return 15;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shop_header, null);
        }

        CircleImageView headerImage = (CircleImageView) ViewCacheUtil.findCachedView(convertView, R.id.shop_head);
        ImageView selectImage = (ImageView) ViewCacheUtil.findCachedView(convertView, R.id.shop_head_check);
        try {
            // Positions start at 0 while the file numbers start at 1, so position 0 loads
            // header1.png and position 14 loads header15.png.
            String name = "header/header" + (position+1) + ".png";
            // try-with-resources closes the stream once the bitmap is decoded. If opening or
            // decoding throws, the outer catch also skips the check mark and the click listener
            // for that row.
            try (InputStream is = AssetUtils.openAsset(context, name)) {
                headerImage.setImageBitmap(ImageUtils.toCircle(ImageUtils2.decodeStream(is)));
            }
            if(position==selectedPosition){
                selectImage.setVisibility(View.VISIBLE);
            }
            else{
                selectImage.setVisibility(View.GONE);
            }
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
