/*
 * Lists AudioItem entries, each row showing a cover image, a title and a performer. Rows are
 * inflated from item_collection_audio once and recycled through a ViewHolder stored as the view's
 * tag. Each bind loads the cover with ImageLoader under the adapter's rounded display options and
 * writes both text fields. Unlike ActiveCommentAdapter and BabyInfoAdapter, getItem hands back the
 * AudioItem itself rather than its position.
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
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CollectionAudioAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<AudioItem> collectionList;
    /**
     * These options use one placeholder for loading, failure and empty URLs, and cache in both
     * memory and disk. Images are decoded as RGB_565, half the memory of ARGB_8888. The view is
     * reset before each load so a reused row never flashes an old cover, and images get 100-pixel
     * rounded corners.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good).showImageOnFail(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(100)).build();

    public CollectionAudioAdapter(Context context, ArrayList<AudioItem> collectionList) {
        this.collectionList = collectionList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return collectionList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry at position. An index outside 0 to getCount() - 1 throws from
        // ArrayList.get.
        return collectionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow an entry if the list is reordered.
        return position;
    }

    // 存放控件
    private final class ViewHolder {
        private ImageView image;
        private TextView titleText;
        private TextView performerText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // When there is no recycled row, a new one is inflated and its three children are cached
        // in the tag. Later binds read them back instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_collection_audio, null);
            holder.image = (ImageView) convertView.findViewById(R.id.audio_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.audio_name_text);
            holder.performerText = (TextView) convertView.findViewById(R.id.performer_text);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AudioItem item = collectionList.get(position);
        // A null entry is skipped, leaving the row's views as they were.
        if (item != null) {
            ImageLoader.getInstance().displayImage(item.getImgUrl(), holder.image, options);
            // Title and performer are written when non-empty. An empty value clears the
            // recycled row's earlier text.
            if (!StringUtils.isEmpty(item.getName()))
                holder.titleText.setText(item.getName());
            else
                holder.titleText.setText("");
            if (!StringUtils.isEmpty(item.getPerformer()))
                holder.performerText.setText(item.getPerformer());
            else
                holder.performerText.setText("");
        }
        return convertView;
    }
}
