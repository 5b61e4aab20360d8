/*
 * Binds Book records to a RecyclerView grid whose cells show a cover and a name; tapping a cell
 * opens BookReadItemActivity with the book id. onCreateViewHolder inflates the shared grid cell
 * layout into a ReadGridViewHolder. onBindViewHolder fills the cell, attaches the tap handler and
 * sets sizes and margins from the current screen width on each bind.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.ui.book.read.BookReadItemActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReadGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Book> items;
    private LayoutInflater inflater;

    public ReadGridAdapter(Context context, ArrayList<Book> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_book_common_grid, parent, false);
        return new ReadGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {
        final Book book = items.get(position);
        // The cast holds because onCreateViewHolder only creates ReadGridViewHolder.
        ReadGridViewHolder holder = (ReadGridViewHolder) mHolder;
        holder.nameText.setText(book.getName());
        ImageLoader.getInstance().displayImage(book.getCoverUrl(), holder.coverImage);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BookReadItemActivity.class);
                intent.putExtra("id", book.getId());
                context.startActivity(intent);
            }
        });

        // Three cells share the screen width less the pixel value of 20dp. The cover is 7/5 of the
        // cell width, and the whole cell adds the pixel value of 55dp for the name. With a
        // 1080-pixel screen, 60 pixels for 20dp and 165 for 55dp, the width is 340, the cover 476
        // and the cell 641.
        int padding = DisplayUtils.dpToPx(context, 20);
        int width = (DisplayUtils.getScreenWidth(context) - padding) / 3;
        int height = width * 7 / 5;
        int height2 = height + DisplayUtils.dpToPx(context, 55);
        int margin = DisplayUtils.dpToPx(context, 10);
        int margin1 = DisplayUtils.dpToPx(context, 5);

        // The cover area gets the computed width and height, with the 10dp pixel value as one of
        // its margins.
        ViewUtils.setViewMargins(holder.relativeLayout, width, height, 0, margin, 0, 0);
        // position % 3 maps positions to 0, 1 or 2, so position 7 gives 1. Each branch passes the
        // same size and margins, so every cell ends up alike.
        int type = position % 3;
        if (type == 0) {
            ViewUtils.setViewMargins(holder.itemLayout, width, height2, margin1, 5, margin1, 5);
        } else if (type == 1) {
            ViewUtils.setViewMargins(holder.itemLayout, width, height2, margin1, 5, margin1, 5);
        } else {
            ViewUtils.setViewMargins(holder.itemLayout, width, height2, margin1, 5, margin1, 5);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever ListUtils.isEmpty reports the list empty.
        return !ListUtils.isEmpty(items) ? items.size() : 0;
    }

    private class ReadGridViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private RelativeLayout relativeLayout;
        private ImageView coverImage;
        private TextView nameText;

        ReadGridViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.linear_layout);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.book_relative);
            coverImage = (ImageView) view.findViewById(R.id.book_image);
            nameText = (TextView) view.findViewById(R.id.book_name);
        }
    }
}
