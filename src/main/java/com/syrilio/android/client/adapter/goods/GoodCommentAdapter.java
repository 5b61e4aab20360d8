/*
 * Renders product comments as rows with a rounded image, a name, the comment text, a time string
 * and a read-only star rating. getView inflates the row layout only when no view is passed in, and
 * keeps the child views in a CommentViewHolder held as the row's tag. Images load asynchronously
 * through the shared Universal Image Loader instance, using one set of display options for every
 * row. The comment list comes from the constructor and is read in place, so it belongs to the
 * caller.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.GoodComment;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class GoodCommentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GoodComment> comments;

    /**
     * The same placeholder shows while loading, for an empty URI and on failure. Images are cached
     * in memory and on disk, decoded as RGB_565 at two bytes per pixel instead of four, stretched
     * to the view's exact size, and drawn with 100-pixel rounded corners. Each view is reset
     * before loading, so a recycled row does not briefly show the previous comment's image.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    public GoodCommentAdapter(Context context, ArrayList<GoodComment> comments) {
        super();
        this.comments = comments;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // The five findViewById lookups run only on a fresh inflate; reuse takes them from the
        // tag.
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = inflater.inflate(R.layout.item_good_comment, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.user_head_image);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name_text);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            holder.commentText = (TextView) convertView.findViewById(R.id.comment_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            convertView.setTag(holder);

        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        GoodComment comment = comments.get(position);
        if (comment != null) {
            // Only the first of the comma-separated images is shown
            String imageUrl = comment.getImages().split(",")[0];
            // For images "a.jpg,b.jpg" the loader gets "a.jpg", and a value with no comma is used
            // whole.
            ImageLoader.getInstance().displayImage(imageUrl, holder.headImage, imageOptions);
            // Empty name, content or time values clear the text.
            if (!StringUtils.isEmpty(comment.getShopMerchandisName())) {
                holder.userName.setText(comment.getShopMerchandisName());
            } else {
                // Setting text explicitly in the empty case keeps a recycled row from showing the
                // previous comment's name. The same holds for the content and time below.
                holder.userName.setText("");
            }

            if (!StringUtils.isEmpty(comment.getContent())) {
                holder.commentText.setText(comment.getContent());
            } else {
                holder.commentText.setText("");
            }

            if (!StringUtils.isEmpty(comment.getCreateTime())) {
                holder.timeText.setText(comment.getCreateTime());
            } else {
                holder.timeText.setText("");
            }
            // Disabling the bar makes it display the value only, so a touch cannot change the
            // rating.
            holder.ratingBar.setRating(comment.getRating());
            holder.ratingBar.setEnabled(false);
        }
        return convertView;
    }

    /**
     * Holds one row's child views between binds, and stays attached as that row's tag.
     */
    private final class CommentViewHolder {
        private ImageView headImage;
        private TextView userName;
        private RatingBar ratingBar;
        private TextView commentText;
        private TextView timeText;
    }
}
