/*
 * Adapts a list of TodayArticle groups for an AdapterView. Each row shows a group title and a
 * cover image, plus a nested MyListView that the private ReadListItemAdapter fills with the
 * group's child articles. getView reuses recycled rows through a LikeReadViewHolder kept in the
 * view tag, then on every call rebinds the text, the image, the click listeners and a fresh child
 * adapter. The inner adapter picks one of two layout variants per child: a three-image strip when
 * the child has at least three image URLs, and a single-image row otherwise. Taps open
 * WebViewActivity with an item's detail URL, or LikeReadMoreActivity with the whole group.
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
import com.syrilio.android.client.model.TodayArticle;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.home.read.LikeReadMoreActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LikeReadAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list is stored as is, not copied. It must be non-null because getCount and
     * getItem call it directly.
     */
    private ArrayList<TodayArticle> items;

    public LikeReadAdapter(Context context, ArrayList<TodayArticle> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows its slot rather than its article if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LikeReadViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated, its
        // child views are looked up once and the holder is kept in the tag. A recycled row takes
        // its holder from the tag and skips findViewById.
        if(null == convertView) {
            holder = new LikeReadViewHolder();
            // attachToRoot is false, so the parent supplies layout params but adding the row is
            // left to the AdapterView itself.
            convertView = inflater.inflate(R.layout.item_book_like_read, parent,false);
            holder.titleText = (TextView)convertView.findViewById(R.id.list_title);
            holder.moreLayout = (LinearLayout)convertView.findViewById(R.id.list_more);
            holder.likeImage = (ImageView)convertView.findViewById(R.id.like_image);
            holder.likeList = (MyListView)convertView.findViewById(R.id.like_list);
            convertView.setTag(holder);
        }else {
            holder = (LikeReadViewHolder)convertView.getTag();
        }

        //绑定数据
        final TodayArticle item = this.items.get(position);
        // Everything from here runs for new and recycled rows alike, so each field is overwritten
        // to replace the previous item's content.
        holder.titleText.setText(item.getArticleName());
        ImageLoader.getInstance().displayImage(item.getImgUrl(), holder.likeImage);

        //点击事件
        holder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When StringUtils.isEmpty reports the detail URL empty, the tap does nothing;
                // otherwise the URL goes to WebViewActivity under the "url" extra.
                if(!StringUtils.isEmpty(item.getDetailUrl())){
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", item.getDetailUrl());
                    context.startActivity(intent);
                }
            }
        });
        // Listeners are set on every bind because a recycled row would otherwise keep a listener
        // that captured the item it showed before.
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,LikeReadMoreActivity.class);
                Bundle bundle = new Bundle();
                // The whole group travels under the "data" key through putSerializable, which
                // requires TodayArticle to be Serializable.
                bundle.putSerializable("data",item);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // A new child adapter is built on each bind from item.getList(), so the nested list shows
        // this row's children even when the row view is recycled.
        holder.likeList.setAdapter(new ReadListItemAdapter(context,item.getList()));
        return convertView;
    }

    /**
     * Binds the child articles of one group. It keeps its own inflater, context and list, which
     * shadow the outer adapter's fields of the same names.
     */
    private class ReadListItemAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private Context context;
        private ArrayList<TodayArticle> items;

        public ReadListItemAdapter(Context context, ArrayList<TodayArticle> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ReadListItemHolder holder = null;
            // Uses the same holder-in-tag reuse as the outer getView. The one inflated layout
            // contains both the single-image and the three-image variants.
            if(null == convertView) {
                holder = new ReadListItemHolder();
                convertView = inflater.inflate(R.layout.item_book_like_read_list, parent,false);

                //属性
                holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.linear_layout);
                holder.singleLayout = (LinearLayout)convertView.findViewById(R.id.linear_single);
                holder.textLayout = (LinearLayout)convertView.findViewById(R.id.text_linear);
                holder.readText = (TextView)convertView.findViewById(R.id.read_text);
                holder.sourceImage = (CircleImageView)convertView.findViewById(R.id.source_image);
                holder.sourceText = (TextView)convertView.findViewById(R.id.source_text);
                holder.visitText = (TextView)convertView.findViewById(R.id.visit_text);
                holder.readImage = (ImageView)convertView.findViewById(R.id.read_image);
                holder.threeLayout = (LinearLayout)convertView.findViewById(R.id.linear_three);
                holder.readTitle = (TextView)convertView.findViewById(R.id.read_title);
                holder.readImage1 = (ImageView)convertView.findViewById(R.id.read_image1);
                holder.readImage2 = (ImageView)convertView.findViewById(R.id.read_image2);
                holder.readImage3 = (ImageView)convertView.findViewById(R.id.read_image3);
                holder.sourceImage1 = (CircleImageView)convertView.findViewById(R.id.source_image1);
                holder.sourceText1 = (TextView)convertView.findViewById(R.id.source_text1);
                holder.visitText1 = (TextView)convertView.findViewById(R.id.visit_text1);
                holder.readImageLayout = (RelativeLayout)convertView.findViewById(R.id.read_image_relative);
                holder.readImageLayout1 = (RelativeLayout)convertView.findViewById(R.id.read_image_relative1);
                holder.readImageLayout2 = (RelativeLayout)convertView.findViewById(R.id.read_image_relative2);
                holder.readImageLayout3 = (RelativeLayout)convertView.findViewById(R.id.read_image_relative3);
                holder.readLine = convertView.findViewById(R.id.read_line);

                convertView.setTag(holder);
            }else{
                holder = (ReadListItemHolder) convertView.getTag();
            }

            //data
            final TodayArticle item = this.items.get(position);
            // Sizes are recomputed on each bind from the screen width. With a 1080 px screen and
            // 30 dp giving 90 px, imageWidth = (1080 - 90) / 3 = 330 and imageHeight = 330 * 2 / 3
            // = 220, with integer division dropping any remainder.
            int widthPadding = DisplayUtils.dpToPx(context, 30);
            int margin = DisplayUtils.dpToPx(context,3);
            int imageWidth = (DisplayUtils.getScreenWidth(context) - widthPadding) / 3;
            int imageHeight = imageWidth * 2 / 3;

            // Three or more image URLs select the three-image variant, which shows only indices 0
            // to 2; fewer select the single-image variant, which uses getImgUrl. Both branches set
            // visibility on both layouts because a recycled row may still show the other one.
            // getImageList must be non-null here.
            if (item.getImageList().size() >= 3) {
                holder.singleLayout.setVisibility(View.GONE);
                holder.threeLayout.setVisibility(View.VISIBLE);
                holder.readTitle.setText(item.getArticleName());

                ViewUtils.setViewSize(holder.readImageLayout1,imageWidth,imageHeight);
                ViewUtils.setViewSize(holder.readImageLayout2,imageWidth,imageHeight);
                ViewUtils.setViewSize(holder.readImageLayout3,imageWidth,imageHeight);

                ImageLoader.getInstance().displayImage(item.getImageList().get(0),holder.readImage1);
                ImageLoader.getInstance().displayImage(item.getImageList().get(1),holder.readImage2);
                ImageLoader.getInstance().displayImage(item.getImageList().get(2),holder.readImage3);

                holder.sourceText1.setText(item.getWemediaName());
                // The visit count appears as 阅读(n), e.g. 阅读(12) for a count of 12.
                holder.visitText1.setText("阅读(" +  item.getVisitNum() + ")");
            }else {
                holder.singleLayout.setVisibility(View.VISIBLE);
                holder.threeLayout.setVisibility(View.GONE);
                // The single image is narrowed by the 3 dp margin but keeps the strip height, e.g.
                // 330 - 9 = 321 px wide when 3 dp is 9 px.
                ViewUtils.setViewSize(holder.readImageLayout,imageWidth - margin,imageHeight);
                ImageLoader.getInstance().displayImage(item.getImgUrl(),holder.readImage);
                holder.readText.setText(item.getArticleName());
                holder.sourceText.setText(item.getWemediaName());
                holder.visitText.setText("阅读(" +  item.getVisitNum() + ")");
            }

            // The divider is hidden only on the last child. The else branch restores it on a
            // recycled view that was last used as the final row.
            if(position == this.items.size() - 1) {
                holder.readLine.setVisibility(View.GONE);
            }else {
                holder.readLine.setVisibility(View.VISIBLE);
            }

            //点击事件
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!StringUtils.isEmpty(item.getDetailUrl())){
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", item.getDetailUrl());
                        context.startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the views of both layout variants, so either variant can be bound without further
         * lookups.
         */
        private class ReadListItemHolder{
            private LinearLayout rootLayout;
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
            private ImageView readImage1;
            private ImageView readImage2;
            private ImageView readImage3;
            private RelativeLayout readImageLayout1;
            private RelativeLayout readImageLayout2;
            private RelativeLayout readImageLayout3;
            private CircleImageView sourceImage1;
            private TextView sourceText1;
            private TextView visitText1;

            private View readLine;
        }
    }

    /**
     * Caches the four views of an outer row between recycles.
     */
    private final class LikeReadViewHolder{
        private TextView titleText;
        private LinearLayout moreLayout;
        private ImageView likeImage;
        private MyListView likeList;
    }
}
