/*
 * Lists MediaComment entries, each showing the comment text, a relative time, and either a card
 * for the linked media item or a no-media text. getView reuses rows through a ViewHolder in the
 * view tag. It clears optional text fields when their values are empty, so recycled rows do not
 * keep old text. The wemedia status decides whether the media card or the no-media text is shown.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.MediaComment;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class MediaCommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MediaComment> items;
    /**
     * The same placeholder is used while loading, for an empty URI, and on failure. Images are
     * cached in memory and on disk, decoded as RGB_565, and drawn with a 100-pixel corner radius.
     * Views are reset before each load.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    public MediaCommentAdapter(Context context, ArrayList<MediaComment> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the MediaComment at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_media_comment, null);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.mediaLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.mediaImage = (ImageView) convertView.findViewById(R.id.media_image);
            holder.mediaTitleText = (TextView) convertView.findViewById(R.id.media_title_text);
            holder.mediaNameText = (TextView) convertView.findViewById(R.id.media_name_text);
            holder.noMediaText = (TextView) convertView.findViewById(R.id.no_media_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaComment comment = items.get(position);
        // A null entry skips all binding, so the row keeps whatever an earlier bind set.
        if (comment != null) {
            if (!StringUtils.isEmpty(comment.getComment())) {
                holder.contentText.setText(comment.getComment());
            } else {
                // Set explicitly so a recycled row does not keep the previous comment's text.
                holder.contentText.setText("");
            }
            long createTime = comment.getCreateTime();
            // The time is written in DATE_TIME_FORMAT and read back as a date. If that fails, the
            // exception is only logged and the time text is not set.
            String day = DateUtils.format(createTime, DateUtils.DATE_TIME_FORMAT);
            try {
                // The formatted string is parsed back so that formatTimeAgo receives a Date, from
                // which it builds the relative text.
                Date date = DateUtils.DATE_TIME_FORMAT.parse(day);
                String dayAgo = DateUtils.formatTimeAgo(date);
                holder.timeText.setText(dayAgo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int mediaStatus = comment.getWemediaStatus();
            // Only status 1 shows the media card. Any other value hides the card and shows the
            // no-media text instead.
            if (mediaStatus == 1) {
                holder.mediaLayout.setVisibility(View.VISIBLE);
                holder.noMediaText.setVisibility(View.GONE);
                String mediaImage = comment.getPrimaryImage();
                // A null or empty image URL shows the placeholder from imageOptions.
                ImageLoader.getInstance().displayImage(mediaImage, holder.mediaImage, imageOptions);
                if (!StringUtils.isEmpty(comment.getWemediaTitle())) {
                    holder.mediaTitleText.setText(comment.getWemediaTitle());
                } else {
                    // Cleared on empty so a recycled row does not show another media item's title.
                    holder.mediaTitleText.setText("");
                }
                if (!StringUtils.isEmpty(comment.getShopWemediaName())) {
                    holder.mediaNameText.setText(comment.getShopWemediaName());
                } else {
                    // Cleared on empty for the same reason as the title.
                    holder.mediaNameText.setText("");
                }
            } else {
                // The card's fields are left unchanged here, since the card is hidden.
                holder.mediaLayout.setVisibility(View.GONE);
                holder.noMediaText.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views so lookups happen once for each inflated row.
     */
    private final class ViewHolder {
        private TextView contentText;
        private TextView timeText;
        private LinearLayout mediaLayout;
        private ImageView mediaImage;
        private TextView mediaTitleText;
        private TextView mediaNameText;
        private TextView noMediaText;
    }

}
