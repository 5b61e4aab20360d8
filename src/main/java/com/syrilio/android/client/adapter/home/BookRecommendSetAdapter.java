/*
 * Binds a list of BookSet recommendations into RecyclerView rows, each showing a cover, an author
 * avatar, a title, an author name and a favorite count. onCreateViewHolder inflates the row
 * layout, and BookViewHolder looks up its child views once per inflated row. onBindViewHolder then
 * fills those cached views for a position, sizes the cover box and attaches a click listener that
 * opens the set's detail URL in WebViewActivity. The adapter reads the list passed to its
 * constructor directly, so later changes the caller makes to that list show up once the adapter is
 * notified.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BookSet;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookRecommendSetAdapter extends RecyclerView.Adapter<BookRecommendSetAdapter.BookViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference and never copied here; it must not be null, because
     * getItemCount and binding read it directly.
     */
    private ArrayList<BookSet> books;

    public BookRecommendSetAdapter(Context context, ArrayList<BookSet> books) {
        this.context = context;
        this.books = books;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater
                .inflate(R.layout.item_book_recommend_set_list, parent, false);
        BookViewHolder holder = new BookViewHolder(contentView);
        return holder;
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        final BookSet bookSet = books.get(position);
        // The placeholder is set first because the image loader is configured not to reset views
        // before loading; without it, a recycled row would show the previous book's cover until
        // the new one arrives.
        holder.bookImage.setImageResource(R.drawable.common_default_good);
        ImageLoader.getInstance().displayImage(bookSet.getPrimaryImg(), holder.bookImage);
        /* 头像 */
        ImageLoader.getInstance().displayImage(bookSet.getUserHead(), holder.authorImage);
        /* 书籍名称 */
        holder.bookName.setText(bookSet.getName());
        /* 作者名称 */
        holder.authorName.setText(bookSet.getAuthor());
        /* 书籍被收藏数 */
        holder.collectionCount.setText(String.valueOf("收藏(" + bookSet.getFavoriteNum() + ")"));

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row whose detail URL is empty does nothing on tap; otherwise the URL is passed
                // to WebViewActivity under the "url" extra.
                if (!StringUtils.isEmpty(bookSet.getDetailUrl())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", bookSet.getDetailUrl());
                    context.startActivity(intent);
                }
            }
        });

        int height = DisplayUtils.dpToPx(context, 80);
        // The cover box keeps a 5:7 width-to-height ratio using integer math, multiplying before
        // dividing to lose less precision; for example, a height of 240 px gives 1200 / 7 = 171 px
        // wide.
        int width = height * 5/7;
        ViewUtils.setViewSize(holder.imageContainer, width, height);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        RelativeLayout imageContainer;
        ImageView bookImage;
        RoundImageView authorImage;
        TextView bookName;
        TextView authorName;
        TextView collectionCount;

        public BookViewHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            authorImage = (RoundImageView) itemView.findViewById(R.id.book_author_image);
            authorName = (TextView) itemView.findViewById(R.id.book_list_author);
            collectionCount = (TextView) itemView.findViewById(R.id.book_list_collection);

            imageContainer = (RelativeLayout) itemView.findViewById(R.id.book_image_relative);
            bookImage = (ImageView) itemView.findViewById(R.id.book_image);
        }
    }

}
