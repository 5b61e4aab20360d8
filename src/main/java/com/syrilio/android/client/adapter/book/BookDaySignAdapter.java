/*
 * Binds a list of ReadPlan records to ListView rows, one row per plan, and passes taps on a row's
 * sign icon and its book, edit, rank and share areas to one BookDaySignListener as position
 * callbacks. getView inflates a row only when the list offers no recycled view. It keeps the row's
 * child views in a BookDaySignViewHolder stored as the view tag, then refills every field from the
 * plan at that position. The listener is read at tap time, so setListener may be called before or
 * after rows are bound; with no listener set, taps do nothing.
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
import com.syrilio.android.client.model.ReadPlan;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 21天打卡列表
 */
public class BookDaySignAdapter extends BaseAdapter {
    @SuppressWarnings("unused")
    private Context context;
    /**
     * Backing list held by reference; getCount, getItem and getView all read it directly, so the
     * owner's changes show up only after the adapter is told the data changed.
     */
    private ArrayList<ReadPlan> items;
    private LayoutInflater inflater;
    /**
     * Receives every row tap; it is null until setListener is called, and each click handler
     * checks it before calling.
     */
    private BookDaySignListener listener;

    public BookDaySignAdapter(Context context, ArrayList<ReadPlan> items) {
        this.items = items;
        this.context = context;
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
        // The row id is just the position, so ids are not stable when entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        BookDaySignViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // children are looked up once and kept in the tag; later reuses skip findViewById.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_book_day21_list_new,
                    null);
            viewHolder = new BookDaySignViewHolder();
            viewHolder.signIcon = (ImageView) convertView.findViewById(R.id.read_sign);
            viewHolder.signNumText = (TextView) convertView.findViewById(R.id.read_sign_num);

            viewHolder.titleText = (TextView) convertView.findViewById(R.id.read_title);
            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.read_bottom_linear);
            viewHolder.userImage = (CircleImageView) convertView.findViewById(R.id.read_user_image);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.read_user_name);
            viewHolder.collectionIcon = (ImageView) convertView.findViewById(R.id.read_collection_image);
            viewHolder.collectionText = (TextView) convertView.findViewById(R.id.read_collection);

            viewHolder.bookLayout = (LinearLayout) convertView
                    .findViewById(R.id.read_book);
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
            viewHolder = (BookDaySignViewHolder) convertView.getTag();
        }
        // A recycled row still shows whatever plan it last displayed, so every view below is set
        // on each call, including both sides of each visibility and icon choice.
        ReadPlan book = items.get(position);
        book.getCoverImage();
        ImageLoader.getInstance().displayImage(book.getUserHeadImg(),
                viewHolder.userImage);

        viewHolder.titleText.setText(book.getTitle());
        // String concatenation turns a null name into the text "null", so the label reads "null
        // 发起" when the plan has no user name.
        viewHolder.userName.setText(String.valueOf(book.getUserName() + "  发起"));
        viewHolder.signNumText.setText("累计坚持 " + book.getLanderCheckDays() + " 天");
        // The collection icon is hidden on every bind; the text beside it shows the member count
        // instead.
        viewHolder.collectionIcon.setVisibility(View.GONE);
        viewHolder.collectionText.setText(String.valueOf("参与人 " + book.getMemberCount()));

        if (book.isLeader()) {
            viewHolder.typeIcon.setImageResource(R.drawable.book_list_day21_leader);
        } else {
            viewHolder.typeIcon.setImageResource(R.drawable.book_list_day21_join);
        }

        // The finished state takes precedence: isFinish true gives the finish icon whatever
        // isLanderIsCheck says. Otherwise isLanderIsCheck true gives the unsign drawable and false
        // gives the sign drawable.
        if (book.isFinish()) {
            viewHolder.signIcon.setImageResource(R.drawable.book_list_day21_finish);
        } else {
            if (book.isLanderIsCheck()) {
                viewHolder.signIcon.setImageResource(R.drawable.book_list_day21_unsign);
            } else {
                viewHolder.signIcon.setImageResource(R.drawable.book_list_day21_sign);
            }
        }
        // Only plan leaders see the book and edit areas; the else branch shows them again when a
        // row recycled from a non-leader plan is reused for a leader plan.
        if (!book.isLeader()) {
            viewHolder.bookLayout.setVisibility(View.GONE);
            viewHolder.editLayout.setVisibility(View.GONE);
        } else {
            viewHolder.bookLayout.setVisibility(View.VISIBLE);
            viewHolder.editLayout.setVisibility(View.VISIBLE);
        }
        // Handlers are replaced on each bind so they carry the current position; a handler left on
        // a recycled row would report the position that row showed before.
        viewHolder.signIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignClick(position);
                }
            }
        });
        viewHolder.bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookClick(position);
                }
            }
        });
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

    public void setListener(BookDaySignListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the adapter position of the tapped row; callers look up the plan
     * through getItem or their own list.
     */
    public interface BookDaySignListener {
        void onSignClick(int position);

        void onBookClick(int position);

        void onEditClick(int position);

        void onRankClick(int position);

        void onShareClick(int position);
    }

    /**
     * Child views of one row, found once when the row is inflated and reused on every later bind.
     */
    private class BookDaySignViewHolder {
        private ImageView signIcon;
        private TextView signNumText;

        private TextView titleText;
        private LinearLayout bottomLayout;
        private CircleImageView userImage;
        private TextView userName;
        private ImageView collectionIcon;
        private TextView collectionText;

        private LinearLayout bookLayout;
        private LinearLayout editLayout;
        private LinearLayout rankLayout;
        private LinearLayout shareLayout;
        private ImageView typeIcon;
    }

}
