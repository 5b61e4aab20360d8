/*
 * Feeds a RecyclerView with TodayArticle entries, laying each out in one of two ways: a
 * three-image strip when the article has at least three image URLs, or otherwise a single image
 * beside its text. onCreateViewHolder inflates the shared row layout into a ReadListViewHolder.
 * onBindViewHolder sizes the images from the screen width, fills the chosen variant and sets a
 * click listener that opens WebViewActivity with the article's detail URL. The sizing and variant
 * rules match the nested rows of LikeReadAdapter.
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
import com.syrilio.android.client.model.TodayArticle;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReadListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Stored without copying. getItemCount guards the empty case, but onBindViewHolder reads the
     * list by index.
     */
    private ArrayList<TodayArticle> items;

    public ReadListRecyclerAdapter(Context context, ArrayList<TodayArticle> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares item_book_like_read_list with the other read adapters, so the holder can resolve
        // both layout variants.
        View view = inflater.inflate(R.layout.item_book_like_read_list,parent,false);
        RecyclerView.ViewHolder holder = new ReadListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TodayArticle item = this.items.get(position);
        ReadListViewHolder viewHolder = (ReadListViewHolder) holder;

        //data
        int padding = DisplayUtils.dpToPx(context, 30);
        int leftPadding = DisplayUtils.dpToPx(context, 3);
        // On a 720 px wide screen with 30 dp at 60 px, imageWidth is (720 - 60) / 3 = 220 and
        // imageHeight is 220 * 2 / 3 = 146, with integer division dropping the remainder.
        int imageWidth = (DisplayUtils.getScreenWidth(context) - padding) / 3;
        int imageHeight = imageWidth * 2 / 3;
        // At least three image URLs select the three-image variant, which displays only indices 0
        // to 2; otherwise the single-image variant uses getImgUrl. getImageList must be non-null.
        // Both variants' visibility is set on every bind because holders are recycled.
        if(item.getImageList().size() >= 3) {
            viewHolder.singleLayout.setVisibility(View.GONE);
            viewHolder.threeLayout.setVisibility(View.VISIBLE);

            viewHolder.readTitle.setText(item.getArticleName());
            ViewUtils.setViewSize(viewHolder.readImageLayout1,imageWidth,imageHeight);
            ViewUtils.setViewSize(viewHolder.readImageLayout2,imageWidth,imageHeight);
            ViewUtils.setViewSize(viewHolder.readImageLayout3,imageWidth,imageHeight);

            ImageLoader.getInstance().displayImage(item.getImageList().get(0),viewHolder.readImage1);
            ImageLoader.getInstance().displayImage(item.getImageList().get(1),viewHolder.readImage2);
            ImageLoader.getInstance().displayImage(item.getImageList().get(2),viewHolder.readImage3);

            viewHolder.sourceText1.setText(item.getWemediaName());
            // Shows the visit number as 阅读(n), e.g. 阅读(0) when it is 0.
            viewHolder.visitText1.setText("阅读(" +  item.getVisitNum() + ")");
        }else {
            viewHolder.singleLayout.setVisibility(View.VISIBLE);
            viewHolder.threeLayout.setVisibility(View.GONE);
            // The single image cell is narrowed by 3 dp, e.g. 220 - 6 = 214 px when 3 dp is 6 px.
            ViewUtils.setViewSize(viewHolder.readImageLayout,imageWidth - leftPadding,imageHeight);

            ImageLoader.getInstance().displayImage(item.getImgUrl(),viewHolder.readImage);
            viewHolder.readText.setText(item.getArticleName());
            viewHolder.sourceText.setText(item.getWemediaName());
            viewHolder.visitText.setText("阅读(" +  item.getVisitNum() + ")");
        }

        //点击事件
        viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No activity starts when StringUtils.isEmpty reports the detail URL empty;
                // otherwise the URL travels as the "url" extra.
                if(!StringUtils.isEmpty(item.getDetailUrl())){
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", item.getDetailUrl());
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
     * Resolves every view of both layout variants once per created holder, so rebinding does no
     * lookups.
     */
    private class ReadListViewHolder extends RecyclerView.ViewHolder {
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

        ReadListViewHolder(View itemView) {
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
