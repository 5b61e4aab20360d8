/*
 * Lists RelatedMedia items in a ListView with a title, a thumbnail chosen by media type, and a
 * delete icon. Taps on that icon go to a ReadMediaDeleteListener along with the row position.
 * Instead of a holder class, getView fetches the three child views through
 * ViewCacheUtil.findCachedView on each bind.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.RelatedMedia;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.ViewCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 共读内容的媒体列表
 */
public class ReadMediaAdapter extends BaseAdapter {

    private ArrayList<RelatedMedia> items;

    private LayoutInflater inflater;
    private ReadMediaDeleteListener listener;

    public interface ReadMediaDeleteListener {
        void onDeleteClick(int position);
    }

    public ReadMediaAdapter(Context context, ArrayList<RelatedMedia> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setListener(ReadMediaDeleteListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // A new row is inflated only when no recycled one is offered; the child lookup below runs
        // on both paths.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_read_media, null);
        }

        ImageView imageView = (ImageView) ViewCacheUtil.findCachedView(convertView, R.id.media_image);
        TextView titleText = (TextView) ViewCacheUtil.findCachedView(convertView, R.id.media_title);
        ImageView deleteImage = (ImageView) ViewCacheUtil.findCachedView(convertView, R.id.media_delete);

        RelatedMedia item = items.get(position);
        titleText.setText(item.getTitle());

        // The type must be non-null, since equals is called on it. Only the exact string
        // "image-text" gets an image; any other value gets the audio drawable.
        if (item.getType().equals("image-text")) {
            // The default drawable is set first so a recycled row does not show its previous image
            // when the URL is empty.
            imageView.setImageResource(R.drawable.common_default_good);
            if (!StringUtils.isEmpty(item.getResourcesUrl())) {
                // The resources URL may list several addresses separated by commas, and only the
                // first is loaded. For example, "a.jpg,b.jpg" gives "a.jpg", and a URL with no
                // comma is used as is.
                String url = item.getResourcesUrl().split(",")[0];
                ImageLoader.getInstance().displayImage(url, imageView);
            }

        } else {
            imageView.setImageResource(R.drawable.media_list_audio);
        }

        // Reset on every bind so the captured position matches the row; with no listener set, taps
        // do nothing.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
        return convertView;
    }

}
