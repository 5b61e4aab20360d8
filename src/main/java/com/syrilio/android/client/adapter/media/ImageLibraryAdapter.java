/*
 * Shows a list of NetImage entries with one picture per row, loading each URL asynchronously
 * through the Universal Image Loader singleton. Rows are reused through a ViewHolder kept in the
 * view tag. Every load uses the shared imageOptions, which set the placeholder, caching, decoding
 * and rounded-corner drawing.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.NetImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ImageLibraryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes to the list need a notifyDataSetChanged call.
     */
    private ArrayList<NetImage> items;
    /**
     * One banner placeholder is used while loading, for a null or empty URL, and on failure.
     * Bitmaps are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
     * pixel and has no alpha. They are drawn with corners rounded by a 100-pixel radius.
     * resetViewBeforeLoading clears a recycled view, so the old picture is not shown while the new
     * one loads.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_banner)
            .showImageForEmptyUri(R.drawable.common_default_banner)
            .showImageOnFail(R.drawable.common_default_banner)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    public ImageLibraryAdapter(Context context, ArrayList<NetImage> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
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
        // The id is the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_media_image_library, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NetImage item = items.get(position);
        // Each bind starts a load for this ImageView. The loader tracks which URI a view last
        // asked for, so a recycled row ends up showing the current item's image.
        ImageLoader.getInstance().displayImage(item.getUrl(), holder.image, imageOptions);

        return convertView;
    }

    private final class ViewHolder {
        private ImageView image;
    }

}
