/*
 * Binds VideoItem entries into the same video tile layout used by HomeVideoGridAdapter. It takes
 * the image from getImageUrl and the link from getUrl, and a tap opens WebViewActivity only when
 * that url is not empty. onCreateViewHolder inflates a tile into VideoListHolder. onBindViewHolder
 * fills the image, overlay and title, then sizes and spaces each tile from the screen width so two
 * fit across, with the first two positions given a larger second margin value.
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
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<VideoItem> items;

    public HomeVideoListAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_book_like_watch_grid, parent, false);
        VideoListHolder videoListHolder = new VideoListHolder(view);
        return videoListHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The item is read by position without a null check, and the final local is captured by
        // the click listener below.
        final VideoItem item = items.get(position);

        VideoListHolder videoListHolder = (VideoListHolder) holder;
        ImageLoader.getInstance().displayImage(item.getImageUrl(), videoListHolder.videoImage);
        // The overlay drawable is set on every bind, so a recycled tile shows the same overlay.
        videoListHolder.layerImage.setImageResource(R.drawable.transparent_layer_video);
        videoListHolder.videoText.setText(item.getTitle());

        // The listener is replaced on each bind, so a recycled tile opens the url of the item it
        // now shows.
        videoListHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!StringUtils.isEmpty(item.getUrl())) {
                    Intent it = new Intent(context,WebViewActivity.class);
                    it.putExtra("url",item.getUrl());
                    context.startActivity(it);
                }

            }
        });

        // Worked example on a 720px screen where dpToPx(45) = 90: width = (720 - 90) / 2 = 315,
        // height = 315 * 2 / 3 = 210, and with dpToPx(49) = 98 the whole tile is 308 tall.
        int hPadding = DisplayUtils.dpToPx(context,45);
        int width = (DisplayUtils.getScreenWidth(context) - hPadding) / 2;
        int height = width * 2 / 3;
        int layoutHeight = height + DisplayUtils.dpToPx(context, 49);
        ViewUtils.setViewSize(videoListHolder.relativeLayout, width, height);

        // Positions 0 and 1 get normalMargin * 2 as the second margin value, e.g. 32px when 8dp
        // converts to 16px. Every later position, even or odd, gets normalMargin for all four
        // values.
        int normalMargin = DisplayUtils.dpToPx(context,8);
        LinearLayout linear = videoListHolder.linearLayout;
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
        // Gives an empty list whenever ListUtils.isEmpty reports true, without calling size().
        return !ListUtils.isEmpty(items) ? items.size() : 0;
    }

    /**
     * Holds the five tile views, found once when the tile is inflated so that binding does no
     * lookups.
     */
    private class VideoListHolder extends RecyclerView.ViewHolder{

        private LinearLayout linearLayout;
        private RelativeLayout relativeLayout;
        private RoundImageView videoImage;
        private ImageView layerImage;
        private TextView videoText;

        VideoListHolder(View itemView) {
            super(itemView);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.like_relative);
            videoImage = (RoundImageView) itemView.findViewById(R.id.video_image);
            layerImage = (ImageView) itemView.findViewById(R.id.layer_image);
            videoText = (TextView) itemView.findViewById(R.id.video_text);

        }
    }

}
