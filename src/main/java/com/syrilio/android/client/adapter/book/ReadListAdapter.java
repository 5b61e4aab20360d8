/*
 * Shows ReadBook entries as ListView rows with a cover, book name, title, leader avatar and
 * nickname, access count and member count, plus edit, rank and share areas. getView reuses rows
 * through a ReadListViewHolder stored in the view tag and resets every shown field from the entry
 * each time. Taps in the three areas go to one ReadListActionListener as position callbacks, read
 * at tap time.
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
import com.syrilio.android.client.model.ReadBook;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 共读列表
 */
public class ReadListAdapter extends BaseAdapter {

    private ArrayList<ReadBook> items;
    private LayoutInflater inflater;
    /**
     * Null until setListener is called; each handler checks it when tapped, so earlier taps are
     * ignored.
     */
    private ReadListActionListener listener;

    /**
     * The context is used only to obtain the inflater and is not kept.
     */
    public ReadListAdapter(Context context, ArrayList<ReadBook> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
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
        // Ids equal positions, so they change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ReadListViewHolder viewHolder;
        // Only a missing convertView triggers inflation and the child lookups; after that, the
        // holder stored as the tag is reused.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_book_read_list_new,
                    null);
            viewHolder = new ReadListViewHolder();

            viewHolder.cover = (ImageView) convertView
                    .findViewById(R.id.read_book_cover);
            viewHolder.bookName = (TextView) convertView
                    .findViewById(R.id.read_book_name);

            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.read_bottom_linear);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.read_title);
            viewHolder.userImage = (CircleImageView) convertView.findViewById(R.id.read_user_image);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.read_user_name);
            viewHolder.dayText = (TextView) convertView.findViewById(R.id.read_day);
            viewHolder.collectionText = (TextView) convertView.findViewById(R.id.read_collection);

            viewHolder.editLayout = (LinearLayout) convertView
                    .findViewById(R.id.read_edit);
            viewHolder.rankLayout = (LinearLayout) convertView
                    .findViewById(R.id.read_rank);
            viewHolder.shareLayout = (LinearLayout) convertView
                    .findViewById(R.id.read_share);
            viewHolder.typeIcon = (ImageView) convertView
                    .findViewById(R.id.read_type);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReadListViewHolder) convertView.getTag();
        }
        ReadBook book = items.get(position);

        // The cover comes from getBookCoverImgUrls and falls back to getCoverImage when
        // StringUtils.isEmpty finds it empty; the chosen string is passed whole to ImageLoader.
        String mCoverUrl = book.getBookCoverImgUrls();
        if (StringUtils.isEmpty(mCoverUrl)) {
            mCoverUrl = book.getCoverImage();
        }
        ImageLoader.getInstance().displayImage(mCoverUrl, viewHolder.cover);
        ImageLoader.getInstance().displayImage(book.getLeaderHeadImg(),
                viewHolder.userImage);

        viewHolder.titleText.setText(book.getTitle());
        // The book name is wrapped in title marks, so "X" shows as "《X》" and a null name shows as
        // "《null》".
        viewHolder.bookName.setText("《" + book.getBookName() + "》");
        viewHolder.userName.setText(String.valueOf(book.getLeaderNickname() + "  发起"));
        // This text view shows the access count, turned into text by String.valueOf.
        viewHolder.dayText.setText(String.valueOf(book.getAccessCount()));
        viewHolder.collectionText.setText(String.valueOf("参与人 " + book.getMemberCount()));

        // Leaders get the edit area and the leader icon, others neither. Both sides are set
        // because a recycled row may have shown the other kind of entry.
        if (book.isLeader()) {
            viewHolder.editLayout.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.book_list_read_leader);
        } else {
            viewHolder.editLayout.setVisibility(View.GONE);
            viewHolder.typeIcon.setImageResource(R.drawable.book_list_read_join);
        }
        // Handlers are set on every bind so the captured position matches the entry now shown; a
        // GONE edit area receives no taps even though it has a handler.
        viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick(position);
                }
            }
        });
        viewHolder.rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRankClick(position);
                }
            }
        });
        viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(position);
                }
            }
        });

        return convertView;
    }

    public void setListener(ReadListActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the tapped row's adapter position.
     */
    public interface ReadListActionListener {
        void onEditClick(int position);

        void onRankClick(int position);

        void onShareClick(int position);
    }

    private class ReadListViewHolder {
        private ImageView cover;
        private TextView bookName;

        private LinearLayout bottomLayout;
        private TextView titleText;
        private CircleImageView userImage;
        private TextView userName;
        private TextView dayText;
        private TextView collectionText;

        private LinearLayout editLayout;
        private LinearLayout rankLayout;
        private LinearLayout shareLayout;

        private ImageView typeIcon;
    }

}
