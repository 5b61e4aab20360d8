/*
 * Shows a vertical list of GamBean rows, each with an optional cover image, the author's avatar
 * and name, a title and a "回答(n)" count, and opens WebViewActivity with the row's url when the row
 * is tapped. onCreateViewHolder inflates a row and GamListHolder looks up its child views once,
 * then onBindViewHolder hands each position to bindItem, which fills those views. The adapter
 * reads the list it was given, so it only stays in step with that list if the owner notifies it
 * after changing it.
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
import com.syrilio.android.client.model.GamBean;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GamListAdapter extends RecyclerView.Adapter<GamListAdapter.GamListHolder> {
    private Context context;
    private ArrayList<GamBean> items;
    private LayoutInflater inflater;

    public GamListAdapter(Context context, ArrayList<GamBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public GamListAdapter.GamListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView, which attaches the row itself.
        View view = inflater.inflate(R.layout.item_book_gam_list, parent, false);
        return new GamListHolder(view);
    }

    @Override
    public void onBindViewHolder(GamListHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    /**
     * Public so callers can rebind a holder directly, and position must be a valid index into
     * items.
     */
    public void bindItem(GamListHolder viewHolder, final int position) {
        final GamBean gam = items.get(position);

        // Holders are recycled, so both images go back to the placeholder before loading starts.
        // Otherwise the previous row's pictures would show until the new downloads finish.
        viewHolder.bookImage.setImageResource(R.drawable.common_default_good);
        viewHolder.authorImage.setImageResource(R.drawable.common_default_good);
        ImageLoader.getInstance().displayImage(gam.getFirstImage(), viewHolder.bookImage);
        ImageLoader.getInstance().displayImage(gam.getUserImage(), viewHolder.authorImage);
        viewHolder.name.setText(gam.getTitle());
        viewHolder.author.setText(gam.getUserName());
        // For example, a joinNum of 12 gives "回答(12)". String.valueOf does not change a String
        // that is already built.
        viewHolder.collection.setText(String.valueOf("回答(" + gam.getJoinNum() + ")"));

        // The cover is requested above even when its url is empty, and here it is only hidden.
        if (StringUtils.isEmpty(gam.getFirstImage())) {
            viewHolder.bookImage.setVisibility(View.GONE);
        } else {
            viewHolder.bookImage.setVisibility(View.VISIBLE);
        }

        // Only the last row hides its divider. Both branches set visibility because a recycled row
        // may have been the last one before.
        if (position == items.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", gam.getUrl());
                context.startActivity(intent);
            }
        });

        // The cover box is a third of the screen width minus a 30dp margin, with a 3:2 shape. For
        // example, on a 1080 px screen where 30dp is 90 px, the width is (1080 - 90) / 3 = 330 and
        // the height is 2 * 330 / 3 = 220.
        int margin = DisplayUtils.dpToPx(context, 30);
        int width = (DisplayUtils.getScreenWidth(context) - margin) / 3;
        int height = 2 * width / 3;
        ViewUtils.setViewSize(viewHolder.bookLayout, width, height);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's child views so that binding does not search the view tree again.
     */
    public static class GamListHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView name;
        private RoundImageView authorImage;
        private TextView author;
        private TextView collection;
        private RelativeLayout bookLayout;
        private ImageView bookImage;
        private View divider;

        public GamListHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.linear_layout);
            name = (TextView) v.findViewById(R.id.book_name);
            authorImage = (RoundImageView) v.findViewById(R.id.book_author_image);
            author = (TextView) v.findViewById(R.id.book_author);
            collection = (TextView) v.findViewById(R.id.book_collection);
            bookLayout = (RelativeLayout) v.findViewById(R.id.book_relative);
            bookImage = (ImageView) v.findViewById(R.id.book_image);
            divider = v.findViewById(R.id.divider_line);
        }
    }


}
