/*
 * Shows a vertical list of VideoItem sections, each with a title, a cover image, a more link and a
 * nested grid of the section's child items. getView recycles rows through a LikeHolder stored as
 * the row's tag. It then wires the cover to open WebViewActivity with the item's url and the more
 * link to open LikeSeeMoreActivity carrying the whole item. The nested LikeGridAdapter is built
 * fresh on every getView from item.getList(). It uses the same tag-based recycling for each child
 * tile, opens the child's url on tap and sizes each tile's image from the screen width.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.home.see.LikeSeeMoreActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeLikeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<VideoItem> items;

    public HomeLikeAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The count is the size of the list passed to the constructor; the adapter keeps that
        // reference, so edits to the list appear after notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LikeHolder holder = null;

        // Views are inflated and looked up only for a new row; a recycled convertView already
        // carries its LikeHolder as its tag, which is set just below.
        if(convertView == null)
        {
            holder = new LikeHolder();
            // Inflated without a parent, so the inflater does not apply the layout params declared
            // on the layout file's root.
            convertView = inflater.inflate(R.layout.item_book_like_watch,null);

            holder.titleText = (TextView) convertView.findViewById(R.id.list_title);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.list_more);
            holder.likeImage = (ImageView) convertView.findViewById(R.id.like_image);
            holder.likeGrid = (MyGridView) convertView.findViewById(R.id.like_grid);

            convertView.setTag(holder);

        }else{
            holder = (LikeHolder) convertView.getTag();
        }

        final VideoItem item = items.get(position);

        // A null entry skips all binding, so a recycled row keeps the title, image, listeners and
        // grid it last had.
        if (item != null) {

            holder.titleText.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.likeImage);

            holder.likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap does nothing when the item has no url.
                    if (!StringUtils.isEmpty(item.getUrl())) {
                        Intent it = new Intent(context,WebViewActivity.class);
                        it.putExtra("url",item.getUrl());
                        context.startActivity(it);
                    }

                }
            });

            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, LikeSeeMoreActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole VideoItem travels under "data" through putSerializable, which only
                    // accepts it because VideoItem is Serializable.
                    bundle.putSerializable("data", item);
                    it.putExtras(bundle);
                    context.startActivity(it);
                }
            });

            // A new child adapter is created on every call, recycled rows included, so the nested
            // grid always shows the current section's list instead of an earlier row's.
            LikeGridAdapter likeGridAdapter = new LikeGridAdapter(context,item.getList());
            holder.likeGrid.setAdapter(likeGridAdapter);

        }

        return convertView;
    }

    /**
     * Caches one row's views; it is attached to the row with setTag and read back with getTag when
     * the row is reused.
     */
    private class LikeHolder {

        private TextView titleText;
        private LinearLayout moreLayout;
        private ImageView likeImage;
        private MyGridView likeGrid;

    }

    /**
     * Adapter for the nested grid. It keeps its own context, inflater and list, separate from the
     * outer adapter's fields of the same names, and its list holds one section's children.
     */
    private class LikeGridAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private Context context;
        private ArrayList<VideoItem> items;

        public LikeGridAdapter(Context context, ArrayList<VideoItem> items) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            LikeGridHolder holder = null;

            if(convertView == null)
            {
                holder = new LikeGridHolder();
                // Like the outer rows, tiles are inflated without a parent and reused through the
                // LikeGridHolder kept in the tag.
                convertView = inflater.inflate(R.layout.item_book_like_watch_grid,null);

                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.like_relative);
                holder.videoImage = (RoundImageView) convertView.findViewById(R.id.video_image);
                holder.layerImage = (ImageView) convertView.findViewById(R.id.layer_image);
                holder.videoText = (TextView) convertView.findViewById(R.id.video_text);

                convertView.setTag(holder);

            }else{
                holder = (LikeGridHolder) convertView.getTag();
            }

            final VideoItem item = items.get(position);

            if (item != null) {

                ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.videoImage);
                holder.videoText.setText(item.getTitle());

                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Child tiles ignore taps when their url is empty, as the section cover
                        // does.
                        if (!StringUtils.isEmpty(item.getUrl())) {
                            Intent it = new Intent(context,WebViewActivity.class);
                            it.putExtra("url",item.getUrl());
                            context.startActivity(it);
                        }

                    }
                });

            }

            // Sizing runs even for a null item. With dpToPx(45) = 135 on a 1080px screen, width =
            // (1080 - 135) / 2 = 472 and height = 472 * 2 / 3 = 314, a 3:2 frame sized so two
            // tiles fit across.
            int hPadding = DisplayUtils.dpToPx(context,45);
            int width = (DisplayUtils.getScreenWidth(context) - hPadding) / 2;
            int height = width * 2 / 3;
            ViewUtils.setViewSize(holder.relativeLayout, width, height);

            return convertView;
        }

        /**
         * Holds one tile's views, filled once when the tile is inflated.
         */
        private class LikeGridHolder {

            private LinearLayout linearLayout;
            private RelativeLayout relativeLayout;
            private RoundImageView videoImage;
            private ImageView layerImage;
            private TextView videoText;

        }

    }


}
