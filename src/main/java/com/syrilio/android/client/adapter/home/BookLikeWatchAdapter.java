/*
 * Fills a grid with at most four GamBean entries from a possibly longer list, each shown as a
 * rounded image with its title. getView reuses recycled rows through a holder stored in the view's
 * tag. It then binds the image, the title and a click that opens WebViewActivity when the entry
 * has a URL, and sizes the image area from the screen width. The list is held by reference and
 * read again on each call.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class BookLikeWatchAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<GamBean> items;

    public BookLikeWatchAdapter(Context context, ArrayList<GamBean> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The grid never shows more than four cells. For example, a list of 7 gives 4, a list of 2
        // gives 2, and an empty list gives 0.
        return items.size() <= 4 ? items.size() : 4;
    };

    @Override
    public Object getItem(int position) {
        // Not capped: any index valid for the full list is accepted, though the grid only asks for
        // the first four.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookLikeWatchHolder holder = null;
        // Inflation and view lookups run only for a new row; a recycled row brings its holder back
        // through the tag set below.
        if (convertView == null) {
            holder = new BookLikeWatchHolder();
            convertView = inflater.inflate(R.layout.item_book_like_watch_grid, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.likeRelative = (RelativeLayout) convertView.findViewById(R.id.like_relative);
            holder.image = (RoundImageView) convertView.findViewById(R.id.video_image);
            holder.layer = (ImageView) convertView.findViewById(R.id.layer_image);
            holder.text = (TextView) convertView.findViewById(R.id.video_text);
            convertView.setTag(holder);
        } else {
            holder = (BookLikeWatchHolder) convertView.getTag();
        }
        final GamBean gam = items.get(position);
        if (gam != null) {
            ImageLoader.getInstance().displayImage(gam.getFirstImage(), holder.image);
            holder.text.setText(gam.getTitle());
            // The layer image is hidden on every bind, so a reused row never shows it.
            holder.layer.setVisibility(View.GONE);
            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on an entry with an empty URL does nothing.
                    if (!StringUtils.isEmpty(gam.getUrl())) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", gam.getUrl());
                        context.startActivity(intent);
                    }

                }
            });
        }
        // Two cells share the screen width minus 45dp, at a 3:2 width-to-height ratio. For
        // example, 1080px with 45dp = 135px gives width (1080 - 135) / 2 = 472px and height 472 *
        // 2 / 3 = 314px. This sizing runs even when the entry is null.
        int cropPx = DisplayUtils.dpToPx(context, 45);
        int width = (DisplayUtils.getScreenWidth(context) - cropPx) / 2;
        ViewUtils.setViewSize(holder.likeRelative, width, width * 2 / 3);
        return convertView;
    }

    private class BookLikeWatchHolder {
        private LinearLayout layout;
        private RelativeLayout likeRelative;
        private RoundImageView image;
        private ImageView layer;
        private TextView text;
    }

}
