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
import com.xiaofeng.image.core.ImageLoader;

import java.util.ArrayList;

/**
 * 书单弹窗列表: the book sets that hold a book, each with its cover, name, author and favourite
 * count.
 */
public class PopBookSetAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<BookSet> items;

    public PopBookSetAdapter(Context context, ArrayList<BookSet> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_book_set, null);
            holder = new ViewHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.pop_set_cover);
            holder.nameText = (TextView) convertView.findViewById(R.id.pop_set_name);
            holder.authorText = (TextView) convertView.findViewById(R.id.pop_set_author);
            holder.favoriteText = (TextView) convertView.findViewById(R.id.pop_set_favorite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookSet item = items.get(position);
        holder.coverImage.setImageResource(R.drawable.common_default_good);
        ImageLoader.getInstance().displayImage(item.getPrimaryImg(), holder.coverImage);
        holder.nameText.setText(item.getName());
        holder.authorText.setText(item.getAuthor());
        holder.favoriteText.setText(String.valueOf("收藏(" + item.getFavoriteNum() + ")"));
        return convertView;
    }

    private class ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView authorText;
        private TextView favoriteText;
    }
}
