/*
 * Feeds Book records to a RecyclerView as grid cells that show a cover image and a name; tapping a
 * cell opens BookDetailActivity for that book's id. onCreateViewHolder inflates the grid cell
 * layout into a BookGridViewHolder, and onBindViewHolder hands it to bindViewHolder.
 * bindViewHolder fills the cell and sizes it from the screen width on each bind.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Book> items;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever builds a BookGridViewHolder,
        // whatever viewType is.
        bindViewHolder((BookGridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    public BookGridAdapter(Context context, ArrayList<Book> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public BookGridViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_book_common_grid,
                parent, false);
        return new BookGridViewHolder(itemView);
    }

    public void bindViewHolder(BookGridViewHolder holder,
                               final int position) {
        final Book book = items.get(position);
        ImageLoader.getInstance().displayImage(book.getImageUrl(),
                holder.coverImage);
        holder.nameText.setText(book.getName());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent carries the string "BookListActivity" under "from" and the book id
                // under "id". The handler captures the final book, so a tap opens the book bound
                // at that time.
                Intent in = new Intent(context, BookDetailActivity.class);
                in.putExtra("from", "BookListActivity");
                in.putExtra("id", book.getId());
                context.startActivity(in);
            }
        });
        // Three cells share the screen width less the pixel value of 80dp. The cover area is 7/5
        // of the cell width and the whole cell 9/5. With a 1080-pixel screen and 240 pixels for
        // 80dp, the width is 280, the cell 504 and the cover 392.
        int padding = DisplayUtils.dpToPx(context, 80);
        int width = (DisplayUtils.getScreenWidth(context) - padding) / 3;
        int height = width * 9 / 5;
        int height1 = width * 7 / 5;
        ViewUtils.setViewSize(holder.relativeLayout, width, height1);
        ViewUtils.setViewSize(holder.itemLayout, width, height);

    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever ListUtils.isEmpty reports the list empty, so no binding is attempted
        // on it.
        return !ListUtils.isEmpty(items) ? items.size() : 0;
    }

    public static class BookGridViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView coverImage;
        TextView nameText;
        View relativeLayout;

        public BookGridViewHolder(View convertView) {
            super(convertView);
            itemLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            coverImage = (ImageView) convertView.findViewById(R.id.book_image);
            nameText = (TextView) convertView.findViewById(R.id.book_name);

            relativeLayout = convertView.findViewById(R.id.book_relative);
        }
    }

}
