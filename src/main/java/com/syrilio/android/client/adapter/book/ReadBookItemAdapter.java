/*
 * Shows ReadBook entries as ListView rows with a title, the leader's avatar and nickname, a member
 * count and a cover image. getView reuses recycled rows through a ReadBookItemViewHolder kept in
 * the view tag. Each entry either fills every field or blanks every field, depending on whether it
 * has a title.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.ReadBook;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 共读书目列表
 */
public class ReadBookItemAdapter extends BaseAdapter {

    private ArrayList<ReadBook> items;

    private LayoutInflater inflater;

    @SuppressWarnings("unused")
    private Context context;

    public ReadBookItemAdapter(Context context, ArrayList<ReadBook> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the ReadBook, so callers that need
        // the entry must index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ReadBookItemViewHolder viewHolder;
        // Inflation and the findViewById lookups happen only for a new row; reused rows get their
        // holder back from the tag set here.
        if (convertView == null) {
            viewHolder = new ReadBookItemViewHolder();
            convertView = inflater.inflate(R.layout.item_book_read_item, null);

            viewHolder.titleText = (TextView) convertView.findViewById(R.id.read_name);
            viewHolder.userImage = (CircleImageView) convertView.findViewById(R.id.read_user_image);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.read_user_name);
            viewHolder.collectionText = (TextView) convertView.findViewById(R.id.read_collection);
            viewHolder.coverImage = (RoundImageView) convertView.findViewById(R.id.read_image);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ReadBookItemViewHolder) convertView.getTag();
        }

        ReadBook book = items.get(position);
        // Text and images are set only when the title is non-empty; otherwise the row is cleared.
        if (!StringUtils.isEmpty(book.getTitle())) {
            // A fixed bracketed label is put before the title, so a title "X" displays as
            // "【掌灯共读】X".
            viewHolder.titleText.setText("【掌灯共读】" + book.getTitle());
            viewHolder.userName.setText(String.valueOf(book.getLeaderNickname()));
            // Shown as "参与(n)" with n the member count; for example, 12 members gives "参与(12)".
            viewHolder.collectionText.setText(String.valueOf("参与("
                    + book.getMemberCount() + ")"));
            ImageLoader.getInstance().displayImage(book.getLeaderHeadImg(),
                    viewHolder.userImage);
            ImageLoader.getInstance().displayImage(book.getCoverImage(),
                    viewHolder.coverImage);

        } else {
            // Both branches touch the same five views, so a reused row never keeps text or images
            // from the entry it showed before.
            viewHolder.titleText.setText("");
            viewHolder.userName.setText("");
            viewHolder.collectionText.setText("");
            ImageLoader.getInstance().displayImage(null, viewHolder.userImage);
            ImageLoader.getInstance().displayImage(null, viewHolder.coverImage);
        }
        return convertView;
    }

    /**
     * Child views of one row, found once at inflation.
     */
    private final class ReadBookItemViewHolder {
        private TextView titleText;
        private CircleImageView userImage;
        private TextView userName;
        private TextView collectionText;
        private RoundImageView coverImage;

    }

}
