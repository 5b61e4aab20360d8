/*
 * Shows a list of keyword strings, one text row per keyword, holding the caller's list by
 * reference. getView reuses a recycled row when there is one and finds the keyword TextView again
 * on every bind instead of caching it.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrilio.android.client.R;

import java.util.ArrayList;

/**
 * 图书导览: one row per keyword of the book's guide.
 */
public class GraphicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> keywords;

    public GraphicAdapter(Context context, ArrayList<String> keywords) {
        this.keywords = keywords;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the keyword.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflates when nothing is recycled; the text is overwritten below either way, so no
        // old keyword stays on a reused row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_graphic, null);
        }
        TextView keywordText = (TextView) convertView.findViewById(R.id.graphic_keyword);
        keywordText.setText(keywords.get(position));
        return convertView;
    }
}
