/*
 * Feeds a RecyclerView with AudioItem cards, each showing a cover image and a title, sized so that
 * three fit across the screen width. onCreateViewHolder inflates the card layout and wraps it in a
 * ListenViewHolder. onBindViewHolder sets the image and title, adds a click listener that opens
 * WebViewActivity with the item's detail URL, and applies a card size and margins computed from
 * the screen width. Cards at positions 0 to 2 get a doubled fourth margin argument; later cards do
 * not.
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
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ListenGridAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored as passed. getItemCount handles the empty case through ListUtils, but
     * onBindViewHolder indexes the list directly.
     */
    private ArrayList<AudioItem> items;

    public ListenGridAdapter2(Context context,ArrayList<AudioItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_book_like_listen_grid,parent,false);
        RecyclerView.ViewHolder holder = new ListenViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AudioItem item = this.items.get(position);
        ListenViewHolder viewHolder = (ListenViewHolder)holder;

        //绑定数据
        ImageLoader.getInstance().displayImage(item.getImgUrl(),viewHolder.coverImage);
        viewHolder.titleText.setText(item.getTitle());

        //点击事件
        viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when StringUtils.isEmpty reports the detail URL empty;
                // otherwise the URL is passed under the "url" extra.
                if(!StringUtils.isEmpty(item.getDetailUrl())){
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", item.getDetailUrl());
                    context.startActivity(intent);
                }
            }
        });

        //根据屏幕宽度设置控件尺寸
        int contentPadding = DisplayUtils.dpToPx(context, 58);
        int marginValue = DisplayUtils.dpToPx(context, 8);
        // Width and height use the same formula, so the image area is square. On a 1080 px screen
        // where 58 dp is 174 px and 45 dp is 135 px, the image is (1080 - 174) / 3 = 302 px on
        // each side and the card is 302 + 135 = 437 px tall.
        int imageWidth = (DisplayUtils.getScreenWidth(context) - contentPadding) / 3;
        int height = (DisplayUtils.getScreenWidth(context) - contentPadding) / 3;
        int totalHeight = height + DisplayUtils.dpToPx(context,45);
        ViewUtils.setViewSize(viewHolder.layerImage,imageWidth,height);
        ViewUtils.setViewSize(viewHolder.coverImage,imageWidth,height);

        LinearLayout relayout = viewHolder.containerLayout;
        // Positions 0 to 2 pass marginValue * 2 as the fourth margin argument. Every later
        // position passes marginValue for all four, and the three remainder branches below pass
        // identical values.
        if(position == 0) {//第一位
            ViewUtils.setViewMargins(relayout,imageWidth,totalHeight,marginValue,marginValue * 2,marginValue,marginValue);
        }else if(position == 1){//第二位
            ViewUtils.setViewMargins(relayout,imageWidth,totalHeight,marginValue,marginValue * 2,marginValue,marginValue);
        }else if(position == 2) {//第三位
            ViewUtils.setViewMargins(relayout,imageWidth,totalHeight,marginValue,marginValue * 2,marginValue,marginValue);
        }else{
            if(position % 3 == 0) {
                ViewUtils.setViewMargins(relayout,imageWidth,totalHeight,marginValue,marginValue,marginValue,marginValue);
            } else if(position % 3 == 1) {
                ViewUtils.setViewMargins(relayout,imageWidth,totalHeight,marginValue,marginValue,marginValue,marginValue);
            }else if(position % 3 == 2) {
                ViewUtils.setViewMargins(relayout,imageWidth,totalHeight,marginValue,marginValue,marginValue,marginValue);
            }
        }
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
     * Looks up the card's four views once per created holder, so binding only assigns data.
     */
    private class ListenViewHolder extends RecyclerView.ViewHolder {
        LinearLayout containerLayout;
        RoundImageView coverImage;
        TextView titleText;
        ImageView layerImage;

        ListenViewHolder(View view) {
            super(view);
            containerLayout = (LinearLayout)view.findViewById(R.id.linear_layout);
            coverImage = (RoundImageView)view.findViewById(R.id.listen_image);
            titleText = (TextView)view.findViewById(R.id.listen_text);
            layerImage = (ImageView)view.findViewById(R.id.layer_image);
        }
    }
}
