/*
 * Shows Book entries in an AdapterView as a cover image with a name, and opens BookDetailActivity
 * for the tapped book. getView reuses rows through a holder in the view tag and rebinds the cover,
 * name and click listener on every call. It does no sizing, and each entry must be non-null.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DailyPartyAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<Book> items;

    public DailyPartyAdapter(Context context, ArrayList<Book> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(this.context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DailyPartyHolder holder = null;
        // Inflation and lookups run only when there is no recycled row to reuse.
        if (convertView == null) {
            holder = new DailyPartyHolder();
            convertView = inflater.inflate(R.layout.item_daily_party, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.relative = (RelativeLayout) convertView.findViewById(R.id.book_relative);
            holder.image = (ImageView) convertView.findViewById(R.id.book_image);
            holder.name = (TextView) convertView.findViewById(R.id.book_name);
            convertView.setTag(holder);
        } else {
            holder = (DailyPartyHolder) convertView.getTag();
        }
        final Book book = items.get(position);
        // The entry is used without a null check, so a null book in the list throws here.
        ImageLoader.getInstance().displayImage(book.getCoverUrl(), holder.image);
        holder.name.setText(book.getName());

        // The listener is rebuilt on each bind, so it always captures the book now shown in the
        // row.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                // The detail screen receives the book id plus a fixed value of 1001 under "type".
                intent.putExtra("id", book.getId());
                intent.putExtra("type", 1001);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById.
     */
    public class DailyPartyHolder {
        private LinearLayout layout;

        private RelativeLayout relative;

        private ImageView image;

        private TextView name;
    }

}
