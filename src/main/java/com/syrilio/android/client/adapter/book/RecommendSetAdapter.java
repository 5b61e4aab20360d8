/*
 * Binds a list of BookSet to rows with cover, title, introduction, author head, author name and
 * favourite count, and PopBookSetAdapter reuses it without change. Each row's six views are found
 * once at inflation and kept in a ViewHolder on the row's tag. Both images go through the shared
 * ImageLoader instance, from the set's primary image and user head URLs, while the texts are set
 * directly from the BookSet getters. The list is held by reference, so changes to it show after
 * the adapter is refreshed.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BookSet;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 推荐书单列表: cover, name, author and favourite count of each book set. Taps are the list's
 * item clicks, handled by the screen.
 */
public class RecommendSetAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<BookSet> bookSets;

    public RecommendSetAdapter(Context context, ArrayList<BookSet> bookSets) {
        this.bookSets = bookSets;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return bookSets.size();
    }

    @Override
    public Object getItem(int position) {
        return bookSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only for a newly inflated row; recycled rows bring their holder on
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_recommend_set, null);
            holder = new ViewHolder();
            holder.bookImage = (ImageView) convertView.findViewById(R.id.book_image);
            holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
            holder.introduce = (TextView) convertView.findViewById(R.id.book_list_introduce);
            holder.authorImage = (RoundImageView) convertView.findViewById(R.id.book_author_image);
            holder.authorName = (TextView) convertView.findViewById(R.id.book_list_author);
            holder.collectionCount = (TextView) convertView.findViewById(R.id.book_list_collection);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookSet bookSet = bookSets.get(position);
        // The cover is reset to the default drawable before loading, so a recycled row starts from
        // that placeholder rather than the cover of the set it showed before.
        holder.bookImage.setImageResource(R.drawable.common_default_good);
        ImageLoader.getInstance().displayImage(bookSet.getPrimaryImg(), holder.bookImage);
        ImageLoader.getInstance().displayImage(bookSet.getUserHead(), holder.authorImage);
        holder.bookName.setText(bookSet.getName());
        holder.introduce.setText(bookSet.getIntroduce());
        holder.authorName.setText(bookSet.getAuthor());
        // A favourite count of 12, for example, shows as 收藏(12).
        holder.collectionCount.setText(String.valueOf("收藏(" + bookSet.getFavoriteNum() + ")"));
        return convertView;
    }

    private class ViewHolder {
        private ImageView bookImage;
        private TextView bookName;
        private TextView introduce;
        private RoundImageView authorImage;
        private TextView authorName;
        private TextView collectionCount;
    }
}
