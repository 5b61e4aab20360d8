/*
 * Binds Material entries into video tiles built from item_book_like_watch_grid. Each tile shows an
 * image, a title and a video overlay, and a tap opens WebViewActivity with the entry's share url.
 * onCreateViewHolder inflates a tile into VideoGridHolder. onBindViewHolder fills it, sizes the
 * image frame and the tile from the screen width so two tiles fit across, and then sets margins by
 * position.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Material;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeVideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Material> items;

    public HomeVideoGridAdapter(Context context, ArrayList<Material> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_book_like_watch_grid, parent, false);
        VideoGridHolder videoGridHolder = new VideoGridHolder(view);
        return videoGridHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Material supplies its picture through getImgUrl and its link through getShareUrl, not
        // the VideoItem getters used by the other video adapters.
        final Material item = items.get(position);

        VideoGridHolder videoGridHolder = (VideoGridHolder) holder;
        ImageLoader.getInstance().displayImage(item.getImgUrl(), videoGridHolder.videoImage);
        videoGridHolder.videoText.setText(item.getTitle());
        // The overlay drawable is set on every bind and is the same for every tile.
        videoGridHolder.layerImage.setImageResource(R.drawable.transparent_layer_video);

        videoGridHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap is ignored when StringUtils reports the share url as empty.
                if (!StringUtils.isEmpty(item.getShareUrl())) {
                    Intent it = new Intent(context,WebViewActivity.class);
                    it.putExtra("url",item.getShareUrl());
                    context.startActivity(it);
                }

            }
        });

        // With dpToPx(45) = 135 on a 1080px screen, width = (1080 - 135) / 2 = 472, height = 472 *
        // 2 / 3 = 314, and with dpToPx(49) = 147 the tile is 461 tall, leaving room under the
        // image for the title.
        int hPadding = DisplayUtils.dpToPx(context,45);
        int width = (DisplayUtils.getScreenWidth(context) - hPadding) / 2;
        int height = width * 2 / 3;
        int layoutHeight = height + DisplayUtils.dpToPx(context, 49);
        ViewUtils.setViewSize(videoGridHolder.relativeLayout, width, height);

        // Positions 0 and 1 pass normalMargin * 2 as the second margin value, so at 8dp = 24px
        // they get 48px there. Every later position, even or odd, passes normalMargin for all four
        // values.
        int normalMargin = DisplayUtils.dpToPx(context,8);
        LinearLayout linear = videoGridHolder.linearLayout;
        if (position == 0) {

            ViewUtils.setViewMargins(linear, width, layoutHeight, normalMargin, normalMargin*2, normalMargin, normalMargin);

        } else if (position == 1) {

            ViewUtils.setViewMargins(linear, width, layoutHeight, normalMargin, normalMargin*2, normalMargin, normalMargin);

        } else if (position % 2 == 0) {

            ViewUtils.setViewMargins(linear, width, layoutHeight, normalMargin, normalMargin, normalMargin, normalMargin);

        } else if (position % 2 == 1) {

            ViewUtils.setViewMargins(linear, width, layoutHeight, normalMargin, normalMargin, normalMargin, normalMargin);

        }

    }

    @Override
    public int getItemCount() {

        // Returns 0 without calling size() whenever ListUtils.isEmpty reports true.
        int size = !ListUtils.isEmpty(items) ? items.size() : 0;
        return size;

    }

    /**
     * Holds the five tile views, found once per inflated tile and reused on each bind.
     */
    private class VideoGridHolder extends RecyclerView.ViewHolder{

        private LinearLayout linearLayout;
        private RelativeLayout relativeLayout;
        private RoundImageView videoImage;
        private ImageView layerImage;
        private TextView videoText;

        VideoGridHolder(View itemView) {
            super(itemView);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.like_relative);
            videoImage = (RoundImageView) itemView.findViewById(R.id.video_image);
            layerImage = (ImageView) itemView.findViewById(R.id.layer_image);
            videoText = (TextView) itemView.findViewById(R.id.video_text);

        }
    }

}
