/*
 * Lists TodayArticle entries as a rounded article image with its name, plus the source's round
 * avatar and source name. getView reuses rows through a holder in the view tag. For a non-null
 * entry, it starts two ImageLoader loads and sets each text only when that text is non-empty.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.TodayArticle;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DailyReadAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<TodayArticle> items;

    public DailyReadAdapter(Context context, ArrayList<TodayArticle> list) {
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
        DailyReadHolder holder = null;
        // New rows are inflated and all four views looked up once; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            holder = new DailyReadHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_daily_read, null);
            holder.image = (RoundImageView) convertView.findViewById(R.id.read_image);
            holder.text = (TextView) convertView.findViewById(R.id.read_text);
            holder.sourceImage = (CircleImageView) convertView.findViewById(R.id.source_image);
            holder.sourceText = (TextView) convertView.findViewById(R.id.source_text);
            convertView.setTag(holder);
        } else {
            holder = (DailyReadHolder) convertView.getTag();
        }
        TodayArticle read = items.get(position);
        if (read != null) {
            ImageLoader.getInstance().displayImage(read.getImgUrl(), holder.image);
            // An empty article name leaves the text view as it was.
            if (!StringUtils.isEmpty(read.getArticleName())) {
                holder.text.setText(read.getArticleName());
            }
            // The second load fills the source avatar, separate from the article image above.
            ImageLoader.getInstance().displayImage(read.getHeadImg(), holder.sourceImage);
            if (!StringUtils.isEmpty(read.getWemediaName())) {
                holder.sourceText.setText(read.getWemediaName());
            }
        }
        return convertView;
    }

    /**
     * Holds the article image and text plus the source avatar and name for one row.
     */
    private final class DailyReadHolder {

        private RoundImageView image;
        private TextView text;

        private CircleImageView sourceImage;

        private TextView sourceText;

    }
}
