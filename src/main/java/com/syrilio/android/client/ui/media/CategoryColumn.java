package com.syrilio.android.client.ui.media;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.model.Category;

import java.util.ArrayList;

/**
 * The category column of the library screens (activities, articles, audio, video, images by
 * category): one row a category, the chosen one highlighted. The first category is chosen and
 * loaded at once; a tap on another one chooses and loads it.
 */
public final class CategoryColumn extends BaseAdapter {

    /** Loads the items of one category (a first page, not a further one). */
    public interface Loader {
        void load(String categoryId);
    }

    private final Context context;
    private final ArrayList<Category> categories;
    private int selected;

    private CategoryColumn(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    public static void show(Context context, ListView column, final ArrayList<Category> categories,
                            final Loader loader) {
        final CategoryColumn adapter = new CategoryColumn(context, categories);
        column.setAdapter(adapter);
        column.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < categories.size()) {
                    adapter.selected = position;
                    adapter.notifyDataSetChanged();
                    loader.load(categories.get(position).getId());
                }
            }
        });
        if (!categories.isEmpty()) {
            loader.load(categories.get(0).getId());
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        name.setText(categories.get(position).getName());
        convertView.setBackgroundColor(position == selected ? Color.WHITE : Color.parseColor("#FFF2F2F2"));
        return convertView;
    }
}
