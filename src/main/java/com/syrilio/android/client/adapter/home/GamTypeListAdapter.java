/*
 * Shows GamBean items in a ListView, and setType chooses how each row's title, count label and
 * image area look. getView reuses rows through a GamTypeHolder kept in the view's tag, then fills
 * the row according to the current type. setType must be called before the list is drawn, because
 * getView calls type.equals on every non-null item.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.GamBean;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GamTypeListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GamBean> items;
    private LayoutInflater inflater;
    /**
     * This value is read on every bind, so changing it only affects rows that are bound
     * afterwards.
     */
    private GamBean.GamType type;

    public GamTypeListAdapter(Context context, ArrayList<GamBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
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
        GamTypeHolder holder;
        // A row is inflated and its holder built only when there is no recycled view. A recycled
        // view gets its holder back from the tag.
        if (convertView == null) {
            holder = new GamTypeHolder();
            convertView = inflater.inflate(R.layout.item_book_gam_type_list, null);

            holder.name = (TextView) convertView.findViewById(R.id.gam_name);
            holder.userImage = (CircleImageView) convertView.findViewById(R.id.gam_user_image);
            holder.userName = (TextView) convertView.findViewById(R.id.gam_user_name);
            holder.comment = (ImageView) convertView.findViewById(R.id.gam_comment);
            holder.collection = (TextView) convertView.findViewById(R.id.gam_collection);
            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.gam_image_relative);
            holder.image = (ImageView) convertView.findViewById(R.id.gam_image);
            convertView.setTag(holder);
        } else {
            holder = (GamTypeHolder) convertView.getTag();
        }
        GamBean gam = items.get(position);
        // A null entry is skipped, and the view is returned as it is.
        if (gam != null) {
            if (type.equals(GamBean.GamType.DRIFT) || type.equals(GamBean.GamType.READ)) {
                // DRIFT and READ put the book name first. For example, book "A" and title "B" give
                // "《A》|B".
                holder.name.setText("《" + gam.getBookName() + "》|" + gam.getTitle());
            } else {
                holder.name.setText(gam.getTitle());
            }

            // A null or empty user name is shown as an empty string.
            holder.userName.setText(StringUtils.isEmpty(gam.getUserName()) ? "" : gam.getUserName());
            // SUBJECT rows label the count "回答(n)", and every other type uses "参与(n)".
            if (type.equals(GamBean.GamType.SUBJECT)) {
                holder.collection.setText(String.valueOf("回答(" + gam.getJoinNum() + ")"));
            } else {
                holder.collection.setText(String.valueOf("参与(" + gam.getJoinNum() + ")"));
            }
            // The image is reset to the placeholder first, so a recycled row does not keep the
            // previous picture while the new one loads.
            holder.image.setImageResource(R.drawable.common_default_gam);
            // Only SUBJECT rows hide the image area when there is no first image. Other types
            // always show it and request the url as it is.
            if (type.equals(GamBean.GamType.SUBJECT)) {
                if (StringUtils.isEmpty(gam.getFirstImage())) {
                    holder.imageLayout.setVisibility(View.GONE);
                } else {
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(gam.getFirstImage(), holder.image);
                }
            } else {
                holder.imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(gam.getFirstImage(), holder.image);
            }

            ImageLoader.getInstance().displayImage(gam.getUserImage(), holder.userImage);
            // Same sizing as the list rows: a third of (screen width - 30dp), with the height at
            // two thirds of that width.
            int margin = DisplayUtils.dpToPx(context, 30);
            int width = (DisplayUtils.getScreenWidth(context) - margin) / 3;
            int height = 2 * width / 3;
            ViewUtils.setViewSize(holder.imageLayout, width, height);
        }
        return convertView;
    }

    /**
     * Must be called before the first getView.
     */
    public void setType(GamBean.GamType type) {
        this.type = type;
    }

    /**
     * Caches the row's child views, and is kept in the row's tag between binds.
     */
    private final class GamTypeHolder {
        private TextView name;
        private CircleImageView userImage;
        private TextView userName;
        private TextView collection;
        private ImageView comment;
        private RelativeLayout imageLayout;
        private ImageView image;
    }
}
