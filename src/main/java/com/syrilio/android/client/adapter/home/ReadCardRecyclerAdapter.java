/*
 * Feeds a RecyclerView with Material entries, using the same row layout as the article lists and
 * switching each row between a three-image strip and a single-image row. onBindViewHolder computes
 * image sizes from the screen width and fills the chosen variant with the entry's title, images,
 * source and visit count. It also sets a click listener that opens WebViewActivity with the
 * entry's share URL. ReadCardViewHolder resolves every view of both variants once per holder, so
 * binding only assigns values.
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
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReadCardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored as passed, not copied. getItemCount guards the empty case, but onBindViewHolder
     * indexes the list directly.
     */
    private ArrayList<Material> items;

    public ReadCardRecyclerAdapter(Context context,ArrayList<Material> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This layout holds both variants; the visibility chosen at bind time decides which one
        // shows.
        View view = inflater.inflate(R.layout.item_book_like_read_list,parent,false);
        RecyclerView.ViewHolder holder = new ReadCardViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Material item = this.items.get(position);
        ReadCardViewHolder viewHolder = (ReadCardViewHolder)holder;

        // On a 1080 px screen with 30 dp as 90 px, each image cell is (1080 - 90) / 3 = 330 px
        // wide and 330 * 2 / 3 = 220 px high. leftPadding, at 3 dp or 9 px, narrows the single
        // image to 321 px.
        int padding = DisplayUtils.dpToPx(context, 30);
        int leftPadding = DisplayUtils.dpToPx(context, 3);
        int imageWidth = (DisplayUtils.getScreenWidth(context) - padding) / 3;
        int imageHeight = imageWidth * 2 / 3;
        // Three or more URLs in getImageList choose the three-image variant, which shows only the
        // first three. Fewer, including none, choose the single-image variant, which uses
        // getImgUrl instead. getImageList must be non-null. Both visibilities are set every time
        // because a recycled holder may still show the other variant.
        if(item.getImageList().size() >= 3) {
            viewHolder.singleLayout.setVisibility(View.GONE);
            viewHolder.threeLayout.setVisibility(View.VISIBLE);

            viewHolder.readTitle.setText(item.getTitle());
            ViewUtils.setViewSize(viewHolder.readImageLayout1,imageWidth, imageHeight);
            ViewUtils.setViewSize(viewHolder.readImageLayout2,imageWidth, imageHeight);
            ViewUtils.setViewSize(viewHolder.readImageLayout3,imageWidth, imageHeight);

            ImageLoader.getInstance().displayImage(item.getImageList().get(0), viewHolder.readImage1);
            ImageLoader.getInstance().displayImage(item.getImageList().get(1), viewHolder.readImage2);
            ImageLoader.getInstance().displayImage(item.getImageList().get(2), viewHolder.readImage3);

            viewHolder.sourceText1.setText(item.getSource());
            // The visit count is rendered as 阅读(n), e.g. 阅读(7) for a count of 7.
            viewHolder.visitText1.setText("阅读(" + item.getVisitCount() + ")");
        }else {
            viewHolder.singleLayout.setVisibility(View.VISIBLE);
            viewHolder.threeLayout.setVisibility(View.GONE);

            ViewUtils.setViewSize(viewHolder.readImageLayout,imageWidth - leftPadding, imageHeight);
            ImageLoader.getInstance().displayImage(item.getImgUrl(), viewHolder.readImage);

            viewHolder.readText.setText(item.getTitle());
            viewHolder.sourceText.setText(item.getSource());
            viewHolder.visitText.setText("阅读(" + item.getVisitCount() + ")");
        }

        // Set on every bind so that a recycled holder's listener captures the current entry rather
        // than the one it showed before.
        viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the TodayArticle adapters, the link comes from getShareUrl. When
                // StringUtils.isEmpty reports it empty, the tap does nothing.
                if(!StringUtils.isEmpty(item.getShareUrl())){
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", item.getShareUrl());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 without calling size() when ListUtils.isEmpty reports the list empty.
        if(! ListUtils.isEmpty(this.items)){
            return this.items.size();
        }
        return 0;
    }

    /**
     * Caches the views of both layout variants plus the container and divider, all looked up once
     * in the constructor.
     */
    private class ReadCardViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout containerLayout;

        private LinearLayout singleLayout;
        private LinearLayout textLayout;
        private TextView readText;
        private CircleImageView sourceImage;
        private TextView sourceText;
        private TextView visitText;

        private RelativeLayout readImageLayout;
        private ImageView readImage;

        private LinearLayout threeLayout;
        private TextView readTitle;
        private RelativeLayout readImageLayout1;
        private ImageView readImage1;
        private RelativeLayout readImageLayout2;
        private ImageView readImage2;
        private RelativeLayout readImageLayout3;
        private ImageView readImage3;
        private CircleImageView sourceImage1;
        private TextView sourceText1;
        private TextView visitText1;

        private View readLine;

        ReadCardViewHolder(View itemView) {
            super(itemView);
            containerLayout = (LinearLayout)itemView.findViewById(R.id.linear_layout);

            singleLayout = (LinearLayout)itemView.findViewById(R.id.linear_single);
            textLayout = (LinearLayout)itemView.findViewById(R.id.text_linear);
            readText = (TextView)itemView.findViewById(R.id.read_text);
            sourceImage = (CircleImageView)itemView.findViewById(R.id.source_image);
            sourceText = (TextView)itemView.findViewById(R.id.source_text);
            visitText = (TextView)itemView.findViewById(R.id.visit_text);

            readImageLayout = (RelativeLayout)itemView.findViewById(R.id.read_image_relative);
            readImage = (ImageView)itemView.findViewById(R.id.read_image);

            threeLayout = (LinearLayout)itemView.findViewById(R.id.linear_three);
            readTitle = (TextView)itemView.findViewById(R.id.read_title);
            readImageLayout1 = (RelativeLayout)itemView.findViewById(R.id.read_image_relative1);
            readImage1 = (ImageView)itemView.findViewById(R.id.read_image1);

            readImageLayout2 = (RelativeLayout)itemView.findViewById(R.id.read_image_relative2);
            readImage2 = (ImageView)itemView.findViewById(R.id.read_image2);
            readImageLayout3 = (RelativeLayout)itemView.findViewById(R.id.read_image_relative3);
            readImage3 = (ImageView)itemView.findViewById(R.id.read_image3);

            sourceImage1 = (CircleImageView)itemView.findViewById(R.id.source_image1);
            sourceText1 = (TextView)itemView.findViewById(R.id.source_text1);
            visitText1 = (TextView)itemView.findViewById(R.id.visit_text1);

            readLine = itemView.findViewById(R.id.read_line);
        }
    }

}
