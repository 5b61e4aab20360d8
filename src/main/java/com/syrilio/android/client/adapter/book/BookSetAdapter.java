/*
 * Fills one row per BookSet with its cover, name, introduction and a favorite count label. Taps on
 * four action areas become calls on OnBookActionListener carrying the row's position. Row views
 * are recycled through a ViewHolder stored in the view's tag, so inflation and findViewById run
 * only when a new row view is made. The list is kept by reference, so the caller's changes show
 * once the adapter is told to redraw.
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
import com.syrilio.android.client.model.BookSet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的书单列表适配器: each row shows a book set with its delete, edit, see and share actions.
 */
public class BookSetAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Not copied. getCount and getView read it on every call, so it must not be null.
     */
    private ArrayList<BookSet> books;
    /**
     * Optional. While it is null, the row actions do nothing.
     */
    private OnBookActionListener listener;

    /**
     * The context is only used to get the inflater and is not kept.
     */
    public BookSetAdapter(Context context, ArrayList<BookSet> books) {
        this.books = books;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when items are added or removed
        // before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_ attributes from the XML are not
            // applied. This branch only runs when no recycled view is offered.
            convertView = inflater.inflate(R.layout.item_book_set_my_list, null);
            holder = new ViewHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.book_set_cover);
            holder.nameText = (TextView) convertView.findViewById(R.id.book_set_name);
            holder.introduceText = (TextView) convertView.findViewById(R.id.book_set_introduce);
            holder.favoriteText = (TextView) convertView.findViewById(R.id.book_set_favorite);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.book_set_delete);
            holder.editLayout = (LinearLayout) convertView.findViewById(R.id.book_set_edit);
            holder.seeLayout = (LinearLayout) convertView.findViewById(R.id.book_set_see);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.book_set_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookSet book = books.get(position);
        // The placeholder is set first so a recycled row does not keep showing the previous book's
        // cover until the new image loads.
        holder.coverImage.setImageResource(R.drawable.common_default_good);
        ImageLoader.getInstance().displayImage(book.getPrimaryImg(), holder.coverImage);
        holder.nameText.setText(book.getName());
        holder.introduceText.setText(book.getIntroduce());
        // For example, a favorite count of 12 shows as 收藏(12). String.valueOf on a String returns
        // it unchanged.
        holder.favoriteText.setText(String.valueOf("收藏(" + book.getFavoriteNum() + ")"));

        // Rebuilt on each bind, so the callback gets the position this row shows now.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at tap time, not bind time, so one set after the rows
                // were drawn still receives the taps.
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(position);
                }
            }
        });
        holder.seeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSee(position);
                }
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Can be set before or after the list is shown. Passing null turns all four row actions off.
     */
    public void setOnBookActionListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row view's children. It is stored as that view's tag and reused whenever the view
     * is recycled.
     */
    private class ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView introduceText;
        private TextView favoriteText;
        private LinearLayout deleteLayout;
        private LinearLayout editLayout;
        private LinearLayout seeLayout;
        private LinearLayout shareLayout;
    }

    /**
     * Row actions. The position is the index into the book set list as of the last bind.
     */
    public interface OnBookActionListener {
        void onDelete(int position);

        void onEdit(int position);

        void onSee(int position);

        void onShare(int position);
    }
}
