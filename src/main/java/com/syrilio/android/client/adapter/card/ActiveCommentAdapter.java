/*
 * Binds a list of VoteComment entries to rows of item_active_comment for an AdapterView. getView
 * inflates a row once and caches its child views in a ViewHolder kept as the row's tag. On every
 * bind, including recycled rows, it loads the comment's image through the shared ImageLoader with
 * this adapter's options and writes the name and shop name. The list passed in is held by
 * reference, not copied, so the caller should call notifyDataSetChanged after changing it.
 */
package com.syrilio.android.client.adapter.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.VoteComment;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ActiveCommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<VoteComment> comments;
    /**
     * Display options shared by every row. The same placeholder shows while loading, on failure
     * and for an empty or null URL. Images are cached in memory and on disk, stretched to the
     * view's size and decoded as RGB_565 (no alpha, two bytes per pixel). The view is cleared
     * before each load, so a recycled row never shows the previous picture, and images are drawn
     * with 100-pixel rounded corners.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good).showImageOnFail(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(100)).build();

    public ActiveCommentAdapter(Context context, ArrayList<VoteComment> comments) {
        this.comments = comments;
        this.context = context;
        // The inflater is built once here so that each getView call can reuse it.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the VoteComment. Read comments directly for the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 存放控件
    private final class ViewHolder {
        private TextView timeText;
        private ImageView image;
        private TextView titleText, shopText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so a new row is inflated, its
        // children are looked up once, and the holder is stored in the tag. Otherwise the tag is
        // read back, so every row this adapter inflates must carry a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_active_comment, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.image = (ImageView) convertView.findViewById(R.id.active_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.active_title_text);
            holder.shopText = (TextView) convertView.findViewById(R.id.shop_name_text);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VoteComment item = comments.get(position);
        // A null entry is skipped, so nothing is written and the row keeps whatever its views
        // already show.
        if (item != null) {
            ImageLoader.getInstance().displayImage(item.getImg(), holder.image, options);
            // Name and shop name are only written when non-empty. Otherwise the text is cleared so
            // a recycled row does not keep its earlier text.
            if (!StringUtils.isEmpty(item.getName()))
                holder.titleText.setText(item.getName());
            else
                holder.titleText.setText("");
            if (!StringUtils.isEmpty(item.getShopName()))
                holder.shopText.setText(item.getShopName());
            else
                holder.shopText.setText("");
        }
        return convertView;
    }
}
