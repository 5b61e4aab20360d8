/*
 * Shows ReadBook entries as rows of a popup list: the title as content, the leader's avatar and
 * nickname, the member count and the creation time. getView reuses rows through a
 * ReadPostViewHolder stored in the view tag. On each call it fills or blanks all five views
 * according to whether the entry has a title.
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
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 共读弹窗列表
 */
public class ReadPostAdapter extends BaseAdapter {

    private ArrayList<ReadBook> items;

    private LayoutInflater inflater;

    @SuppressWarnings("unused")
    private Context context;

    public ReadPostAdapter(Context context, ArrayList<ReadBook> items) {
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
        // Returns the boxed position, not the ReadBook, so callers needing the entry must use
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ReadPostViewHolder viewHolder;
        // Inflation and child lookup happen only for a new row; reused rows take the holder from
        // their tag.
        if (convertView == null) {
            viewHolder = new ReadPostViewHolder();
            convertView = inflater.inflate(R.layout.item_pop_book_read, null);

            viewHolder.userImage = (RoundImageView) convertView.findViewById(R.id.user_image);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.read_content);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.read_time);
            viewHolder.joinText = (TextView) convertView.findViewById(R.id.read_join);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ReadPostViewHolder) convertView.getTag();
        }

        ReadBook book = items.get(position);
        // The row's fields are set only when the title is non-empty; otherwise they are cleared.
        if (!StringUtils.isEmpty(book.getTitle())) {
            viewHolder.contentText.setText(book.getTitle());

            viewHolder.userName.setText(String.valueOf(book.getLeaderNickname()));

            // Displays "参与(n)" with n the member count; for example, 3 members gives "参与(3)".
            viewHolder.joinText.setText(String.valueOf("参与("
                    + book.getMemberCount() + ")"));
            // getCreateTime must be non-null here because longValue is called on it. The number is
            // formatted by DateUtils.format with DateUtils.DATE_FORMAT and shown after the "时间 "
            // prefix.
            String timeStr = "时间 "
                    + DateUtils.format(book.getCreateTime().longValue(), DateUtils.DATE_FORMAT);
            viewHolder.timeText.setText(timeStr);
            ImageLoader.getInstance().displayImage(book.getLeaderHeadImg(),
                    viewHolder.userImage);
        } else {
            // Every view set in the other branch is reset here, so a recycled row keeps nothing
            // from its last entry.
            viewHolder.contentText.setText("");
            viewHolder.userName.setText("");
            viewHolder.joinText.setText("");
            viewHolder.timeText.setText("");
            ImageLoader.getInstance().displayImage(null, viewHolder.userImage);
        }
        return convertView;
    }

    /**
     * Child views of one row, looked up once at inflation.
     */
    private final class ReadPostViewHolder {
        private RoundImageView userImage;
        private TextView userName;
        private TextView joinText;
        private TextView contentText;
        private TextView timeText;
    }

}
