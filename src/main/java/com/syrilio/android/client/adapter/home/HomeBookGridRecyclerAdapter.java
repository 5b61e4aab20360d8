/*
 * Binds a list of Book objects into cells of item_book_common_grid. Each cell shows a cover and a
 * name, and a tap opens BookDetailActivity with the book's id. onCreateViewHolder inflates a cell
 * and caches its views in BookGridHolder. onBindViewHolder fills those views, then resizes the
 * cover area and the whole cell to a third of the screen width minus 80dp.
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
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeBookGridRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Book> items;

    public HomeBookGridRecyclerAdapter(Context context, ArrayList<Book> items) {
        this.context = context;
        this.items = items;
        // The inflater is created once from the constructor's context and reused for every cell
        // this adapter inflates.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_book_common_grid, parent, false);
        BookGridHolder bookGridHolder = new BookGridHolder(view);
        return bookGridHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Book book = items.get(position);

        BookGridHolder bookGridHolder = (BookGridHolder) holder;

        bookGridHolder.nameText.setText(book.getName());
        // The placeholder is set before the load starts, so a recycled holder does not keep
        // showing the previous book's cover until the new image arrives.
        bookGridHolder.bookImage.setImageResource(R.drawable.common_default_good);
        ImageLoader.getInstance().displayImage(book.getImageUrl(), bookGridHolder.bookImage);

        // The listener is replaced on every bind and captures the final book for this position, so
        // a recycled holder opens the detail page of the book it now shows.
        bookGridHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent(context, BookDetailActivity.class);
                it.putExtra("id", book.getId());
                context.startActivity(it);

            }
        });

        // Worked example, if dpToPx(80) returns 240 on a 1080px screen: width = (1080 - 240) / 3 =
        // 280, height = 280 * 7 / 5 = 392, and with dpToPx(30) = 90 the cell is 482 tall, leaving
        // 90px under the cover for the name. Integer division drops any remainder.
        int hPadding = DisplayUtils.dpToPx(context,80);
        int width = (DisplayUtils.getScreenWidth(context) - hPadding) / 3;
        int height = width * 7 / 5;
        int layoutHeight = height + DisplayUtils.dpToPx(context, 30);
        ViewUtils.setViewSize(bookGridHolder.relativeLayout, width, height);
        ViewUtils.setViewSize(bookGridHolder.linearLayout, width, layoutHeight);

    }

    @Override
    public int getItemCount() {

        // Returns 0 without calling size() whenever ListUtils.isEmpty reports true for the list.
        int size = !ListUtils.isEmpty(items) ? items.size() : 0;
        return size;

    }

    /**
     * Holds the four views found once per inflated cell, so binding does not repeat findViewById.
     */
    private class BookGridHolder extends RecyclerView.ViewHolder{

        private LinearLayout linearLayout;
        private RelativeLayout relativeLayout;
        private ImageView bookImage;
        private TextView nameText;

        BookGridHolder(View itemView) {
            super(itemView);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.book_relative);
            bookImage = (ImageView) itemView.findViewById(R.id.book_image);
            nameText = (TextView) itemView.findViewById(R.id.book_name);

        }
    }

}
