/*
 * Binds a list of GamBean entries into fixed-size cells of a RecyclerView row. Each cell shows the
 * first image and a title, and a tap opens WebViewActivity with the entry's URL.
 * onCreateViewHolder inflates a cell, and BookCommonHolder looks up its views once.
 * onBindViewHolder fills those views and recomputes the cell and cover sizes from the screen width
 * on every bind. The adapter keeps the caller's list by reference, so changes to it appear only
 * after the caller notifies the adapter.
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
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.GamBean;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookCommonGridAdapter extends RecyclerView.Adapter<BookCommonGridAdapter.BookCommonHolder> {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Caller's list, read live: both getItemCount and the last-item margin check use its current
     * size.
     */
    private ArrayList<GamBean> items;

    public BookCommonGridAdapter(Context context, ArrayList<GamBean> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public BookCommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_book_common_gam_grid, parent, false);
        BookCommonHolder holder = new BookCommonHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BookCommonHolder holder, int position) {
        final GamBean gam = items.get(position);
        // The placeholder goes in before the load starts, so a recycled holder does not keep
        // showing the previous entry's cover while the new one loads.
        holder.image.setImageResource(R.drawable.common_default_good);
        ImageLoader.getInstance().displayImage(gam.getFirstImage(), holder.image);
        holder.name.setText(gam.getTitle());
        // getType() must be non-null here. For DRIFT and READ entries, the book name replaces the
        // title set just above.
        if (gam.getType().equals(GamBean.GamType.DRIFT) || gam.getType().equals(GamBean.GamType.READ)) {
            holder.name.setText(gam.getBookName());
        }

        // A new listener is attached on each bind, so a tap always uses the entry bound now and
        // not one captured for an earlier position.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", gam.getUrl());
                context.startActivity(intent);
            }
        });

        LinearLayout layout = holder.layout;
        View relative = holder.relative;

        int cropPx = DisplayUtils.dpToPx(context, 80);
        // Three covers share the screen width minus 80dp. For example, on a 1080px screen where
        // 80dp is 240px, width = 840 / 3 = 280px and height = 280 * 7 / 5 = 392px. The cell height
        // then adds 50dp below the cover for the name.
        int width = (DisplayUtils.getScreenWidth(context) - cropPx) / 3;
        int height = width * 7 / 5;
        int layoutHeight = height + DisplayUtils.dpToPx(context, 50);
        int margin = DisplayUtils.dpToPx(context, 20);
        int leftOrRignt = DisplayUtils.dpToPx(context, 15);
        int leftAndRignt = DisplayUtils.dpToPx(context, 5);
        ViewUtils.setViewSize(relative, width, height);
        // The first and last items get a wider outer margin
        if (position == 0) {
            ViewUtils.setViewMargins(layout, width, layoutHeight, leftOrRignt, margin, leftAndRignt, 0);
        } else if (position == items.size() - 1) {
            ViewUtils.setViewMargins(layout, width, layoutHeight, leftAndRignt, margin, leftOrRignt, 0);
        } else {
            ViewUtils.setViewMargins(layout, width, layoutHeight, leftAndRignt, margin, leftAndRignt, 0);
        }

    }

    /**
     * Caches the four views of one cell so that binding skips repeated findViewById lookups;
     * relative is the cover container that is resized on each bind.
     */
    public static class BookCommonHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        View relative;

        ImageView image;

        TextView name;

        public BookCommonHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.linear_layout);
            image = (ImageView) view.findViewById(R.id.book_image);
            name = (TextView) view.findViewById(R.id.book_name);
            relative = view.findViewById(R.id.book_relative);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
