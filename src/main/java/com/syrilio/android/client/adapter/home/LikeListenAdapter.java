/*
 * Shows audiobook sections. Each AudioItem is a block with a title, a banner image, a "more" link
 * and a grid of its child AudioItems, filled by the inner LikeListenGridAdapter. The outer getView
 * reuses rows through a LikeListenHolder in the view tag, and it builds a new grid adapter over
 * item.getItems() on every bind. The banner and the grid cells open WebViewActivity only when
 * their url is non-empty. "More" sends the whole AudioItem to LikeListenMoreActivity.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.home.listen.LikeListenMoreActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 有声书
 */
public class LikeListenAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each element is one section, and its getItems() list fills that section's grid.
     */
    private ArrayList<AudioItem> items;
    private LayoutInflater inflater;

    public LikeListenAdapter(Context context, ArrayList<AudioItem> items) {
        this.context = context;
        this.items = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and its holder stored in the tag only when there is no recycled view.
        LikeListenHolder holder;
        if (convertView == null) {
            holder = new LikeListenHolder();
            convertView = inflater.inflate(R.layout.item_book_like_listen, null);
            holder.title = (TextView) convertView.findViewById(R.id.list_title);
            holder.more = (LinearLayout) convertView.findViewById(R.id.list_more);
            holder.image = (ImageView) convertView.findViewById(R.id.like_image);
            holder.grid = (MyGridView) convertView.findViewById(R.id.like_grid);
            convertView.setTag(holder);
        } else {
            holder = (LikeListenHolder) convertView.getTag();
        }

        final AudioItem item = items.get(position);
        // A null section is skipped, and the view is returned unchanged.
        if (item != null) {
            holder.title.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image);
            // Listeners are set again on each bind so that they capture the item for this position
            // and not the item a recycled row showed before.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty url makes the banner tap do nothing.
                    if (!StringUtils.isEmpty(item.getUrl())) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", item.getUrl());
                        context.startActivity(intent);
                    }
                }
            });
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LikeListenMoreActivity.class);
                    Bundle bundle = new Bundle();
                    // putSerializable needs AudioItem to be Serializable. The target activity gets
                    // the item from the intent extras, not the same object reference.
                    bundle.putSerializable("data", item);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            // A new grid adapter is made on each bind, so the grid always shows this section's
            // children.
            LikeListenGridAdapter listenGridAdapter = new LikeListenGridAdapter(context, item.getItems());
            holder.grid.setAdapter(listenGridAdapter);
        }
        return convertView;
    }


    /**
     * Caches the section row's title, "more" link, banner and grid.
     */
    private class LikeListenHolder {
        private TextView title;
        private LinearLayout more;
        private ImageView image;
        private MyGridView grid;
    }


    /**
     * An inner class whose context, items and inflater fields hide the outer ones with the same
     * names, so inside it those names mean the grid's own data.
     */
    private class LikeListenGridAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<AudioItem> items;
        private LayoutInflater inflater;

        public LikeListenGridAdapter(Context context, ArrayList<AudioItem> items) {
            this.context = context;
            this.items = items;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Grid cells use the same holder-in-tag reuse as the outer rows.
            LikeListenGridHolder holder;
            if (convertView == null) {
                holder = new LikeListenGridHolder();
                convertView = inflater.inflate(R.layout.item_book_like_listen_grid, null);
                holder.container = (LinearLayout) convertView.findViewById(R.id.linear_layout);
                holder.image = (RoundImageView) convertView.findViewById(R.id.listen_image);
                holder.layer = (ImageView) convertView.findViewById(R.id.layer_image);
                holder.text = (TextView) convertView.findViewById(R.id.listen_text);
                convertView.setTag(holder);
            } else {
                holder = (LikeListenGridHolder) convertView.getTag();
            }

            final AudioItem item = items.get(position);
            if (item != null) {
                ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image);
                holder.text.setText(item.getTitle());
                // A tap opens the cell's url in WebViewActivity, and an empty url makes the tap do
                // nothing.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtils.isEmpty(item.getUrl())) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", item.getUrl());
                            context.startActivity(intent);
                        }
                    }
                });

                // The overlay drawable is set again on each bind, so every cell shows the same
                // layer over its cover.
                holder.layer.setImageResource(R.drawable.transparent_layer_audio);
                // Cells are square, with side = (screen width - 60dp) / 3. For example, on a 1080
                // px screen where 60dp is 180 px, each side is (1080 - 180) / 3 = 300. The image
                // and the overlay get the same size so the layer covers the cover exactly.
                int margin = DisplayUtils.dpToPx(context, 60);
                int sizes = (DisplayUtils.getScreenWidth(context) - margin) / 3;
                int sized = (DisplayUtils.getScreenWidth(context) - margin) / 3;
                ViewUtils.setViewSize(holder.image, sizes, sized);
                ViewUtils.setViewSize(holder.layer, sizes, sized);

            }
            return convertView;
        }

        /**
         * Caches a grid cell's container, cover, overlay and title.
         */
        private class LikeListenGridHolder {
            private LinearLayout container;
            private RoundImageView image;
            private ImageView layer;
            private TextView text;
        }
    }

}
