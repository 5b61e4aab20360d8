/*
 * Fills a ListView with book drifts. Each row shows the cover, the book name wrapped in 《》, the
 * current location, the title, the initiator's avatar and name, the join count, and an icon chosen
 * by isLeader. It uses the same pattern of recycled rows with a ViewHolder in the tag. Delete,
 * mark and share taps are forwarded by position to an optional OnDriftClickListener, which is
 * checked for null at tap time.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BookDrift;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 书单漂流列表适配器
 */
public class BookDriftAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and reused for every row.
     */
    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference; the count and items are read from it on each call.
     */
    private ArrayList<BookDrift> drifts;
    /**
     * Optional; each tap is dropped while it is null.
     */
    private OnDriftClickListener listener;

    public BookDriftAdapter(Context context, ArrayList<BookDrift> drifts){
        this.drifts = drifts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return drifts.size();
    }

    @Override
    public Object getItem(int position) {
        return drifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items across list changes.
        return position;
    }

    /**
     * Inflates and looks up views only for a new row. Every call then rebinds all content and
     * listeners for the current drift.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_drift_list_new, null);
            holder = new ViewHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.read_book_cover);
            holder.nameText = (TextView) convertView.findViewById(R.id.read_book_name);
            holder.addressText = (TextView) convertView.findViewById(R.id.read_book_address);
            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.read_bottom_linear);
            holder.titleText = (TextView) convertView.findViewById(R.id.read_title);
            holder.userImage = (CircleImageView) convertView.findViewById(R.id.read_user_image);
            holder.userNameText = (TextView) convertView.findViewById(R.id.read_user_name);
            holder.collectionText = (TextView) convertView.findViewById(R.id.read_collection);
            holder.collectionImage = (ImageView) convertView.findViewById(R.id.read_collection_image);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.read_delete);
            holder.markLayout = (LinearLayout) convertView.findViewById(R.id.read_mark);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.read_share);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.read_type);
            // Caching the holder in the tag lets a reused row skip every findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookDrift drift = drifts.get(position);
        ImageLoader.getInstance().displayImage(drift.getCoverImg(), holder.coverImage);
        // The initiator's avatar is loaded into the circular image view.
        ImageLoader.getInstance().displayImage(drift.getUserImg(), holder.userImage);
        holder.nameText.setText("《"+ drift.getBookName() + "》");
        //地址为空时改用书的地址
        String address = drift.getAddress();
        if(StringUtils.isEmpty(address)) {
            address = drift.getBookAddress();
        }
        holder.addressText.setText(String.valueOf("当前位置:" + address));
        holder.titleText.setText(drift.getTitle());
        // Two spaces separate the user name from the 发起 label.
        holder.userNameText.setText(String.valueOf(drift.getUserName() + "  发起"));
        holder.collectionText.setText(String.valueOf("参与人 " + drift.getJoinCount()));
        // The collection icon is hidden on every bind.
        holder.collectionImage.setVisibility(View.GONE);
        //图标
        if(drift.isLeader()){
            holder.typeImage.setImageResource(R.drawable.book_list_drift_leader);
        }else{
            holder.typeImage.setImageResource(R.drawable.book_list_drift_join);
        }
        // Each listener captures the final position of this bind; recycled rows get fresh
        // listeners.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onDeleteClick(position);
                }
            }
        });

        holder.markLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onMarkClick(position);
                }
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onShareClick(position);
                }
            }
        });
        return convertView;
    }

    public void setListener(OnDriftClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's views, reached through the row's tag.
     */
    private class ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView addressText;
        private LinearLayout bottomLayout;
        private TextView titleText;
        private CircleImageView userImage;
        private TextView userNameText;
        private TextView collectionText;
        private ImageView collectionImage;
        private LinearLayout deleteLayout;
        private LinearLayout markLayout;
        private LinearLayout shareLayout;
        private ImageView typeImage;
    }

    /**
     * Callbacks receive the adapter position, and the caller maps it back to its own list.
     */
    public interface OnDriftClickListener {
        void onDeleteClick(int position);
        void onMarkClick(int position);
        void onShareClick(int position);
    }
}
