/*
 * Shows AudioItem entries in a grid of square images with titles. getView reuses rows through a
 * holder kept in the view tag and loads each entry's image. For a non-null entry, it sizes both
 * the image and the cover view to the same square, computed from the screen width.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DailyListenAdapter extends BaseAdapter {

    private static final String TAG = DailyListenAdapter.class.getSimpleName();

    private Context context;

    private ArrayList<AudioItem> items;

    public DailyListenAdapter(Context context, ArrayList<AudioItem> items) {
        this.context = context;
        this.items = items;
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
        DailyListenHolder holder = null;
        if (convertView == null) {
            holder = new DailyListenHolder();
            // Inflation and the three lookups happen only for a new row; recycled rows get their
            // holder back from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_daily_listen, null);
            holder.image = (RoundImageView) convertView.findViewById(R.id.item_daily_listen_image);
            holder.text = (TextView) convertView.findViewById(R.id.item_daily_listen_text);
            holder.cover = (ImageView) convertView.findViewById(R.id.item_daily_listen_cover);
            convertView.setTag(holder);
        } else {
            holder = (DailyListenHolder) convertView.getTag();
        }
        AudioItem audio = items.get(position);
        if (audio != null) {
            ImageLoader.getInstance().displayImage(audio.getImgUrl(), holder.image);
            // The title is set only when it is non-empty.
            if (!StringUtils.isEmpty(audio.getTitle())) {
                holder.text.setText(audio.getTitle());
            }
            // Three cells share the screen width minus 60dp, and the height uses the same formula
            // as the width, so both views come out square. For example, 1080px with 60dp = 180px
            // gives 900 / 3 = 300px on each side.
            int cropPx = DisplayUtils.dpToPx(context, 60);
            int width = (DisplayUtils.getScreenWidth(context) - cropPx) / 3;
            int height = (DisplayUtils.getScreenWidth(context) - cropPx) / 3;
            ViewUtils.setViewSize(holder.image, width, height);
            // The cover gets exactly the image's size, so the two views always match.
            ViewUtils.setViewSize(holder.cover, width, height);
        }
        return convertView;
    }

    /**
     * Caches the image, title and cover views of one row for reuse.
     */
    private final class DailyListenHolder {

        private RoundImageView image;
        private TextView text;

        private ImageView cover;

    }

}
