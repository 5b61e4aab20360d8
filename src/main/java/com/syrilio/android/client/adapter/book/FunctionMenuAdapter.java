/*
 * Feeds a grid with SortInfo items, showing each item's name and an icon whose drawable id is read
 * from the item's logo text. getView inflates a cell only when none is recycled, keeps its two
 * views in a ViewHolder on the cell's tag, and on every bind overwrites both name and icon. The
 * list given to the constructor is held by reference, so later changes to it appear once the
 * adapter is told to refresh.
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
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;

/**
 * 图书功能菜单: one grid cell per function, its name under its icon. The icon's drawable id comes
 * as a string in each item's logo.
 */
public class FunctionMenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<SortInfo> menus;

    public FunctionMenuAdapter(Context context, ArrayList<SortInfo> menus) {
        this.menus = menus;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means nothing is recycled; otherwise the holder put on its tag below
        // is reused without searching the views again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_function_menu, null);
            holder = new ViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.function_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.function_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortInfo menu = menus.get(position);
        holder.nameText.setText(menu.getName());
        // A non-empty logo must be a decimal int, or parseInt throws NumberFormatException out of
        // getView.
        if (!StringUtils.isEmpty(menu.getLogo())) {
            holder.iconImage.setImageResource(Integer.parseInt(menu.getLogo()));
        } else {
            // Clearing the image keeps a recycled cell from showing the icon of the item it showed
            // before.
            holder.iconImage.setImageDrawable(null);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView iconImage;
        private TextView nameText;
    }
}
