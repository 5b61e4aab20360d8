/*
 * Lists VideoItem entries as a rounded image with a title, reusing rows through a holder in the
 * view tag. Null entries are skipped, and an empty title leaves the text view unchanged.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DailySeeAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<VideoItem> items;

    public DailySeeAdapter(Context context, ArrayList<VideoItem> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DailySeeHolder holder = null;
        // Only a new row is inflated and looked up; a recycled row supplies its holder through the
        // tag.
        if (convertView == null) {
            holder = new DailySeeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_daily_see, null);
            holder.image = (RoundImageView) convertView.findViewById(R.id.item_daily_see_image);
            holder.text = (TextView) convertView.findViewById(R.id.item_daily_see_text);
            convertView.setTag(holder);
        } else {
            holder = (DailySeeHolder) convertView.getTag();
        }
        VideoItem video = items.get(position);
        if (video != null) {
            // The image load starts on every bind of a non-null entry, including reused rows.
            ImageLoader.getInstance().displayImage(video.getImgUrl(), holder.image);
            if (!StringUtils.isEmpty(video.getTitle())) {
                holder.text.setText(video.getTitle());
            }

        }
        return convertView;
    }

    /**
     * Caches the image and title views of one row.
     */
    private final class DailySeeHolder {

        private RoundImageView image;
        private TextView text;

    }
}
