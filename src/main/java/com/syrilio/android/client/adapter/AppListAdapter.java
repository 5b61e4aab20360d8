/*
 * Binds a list of IApplication items to list rows, each showing an icon, a title and a content
 * line. The adapter keeps the caller's list and reads it on every getCount and getView call, so
 * after changing the list the caller must call notifyDataSetChanged for it to redraw. Rows are
 * recycled through a view holder stored in each row's tag.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.IApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 应用列表 适配器
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 应用列表
     */
    private ArrayList<IApplication> apps;

    /**
     * 渲染器
     */
    private LayoutInflater inflater;

    public AppListAdapter(Context context, ArrayList<IApplication> apps) {
        this.context = context;
        this.apps = apps;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view; otherwise the holder
        // in its tag gives back the three child views without searching the tree again.
        AppViewHolder holding = null;
        if (convertView == null) {
            holding = new AppViewHolder();
            convertView = inflater.inflate(R.layout.item_application_list, null);
            holding.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holding.title = (TextView) convertView.findViewById(R.id.app_title);
            holding.content = (TextView) convertView.findViewById(R.id.app_content);
            convertView.setTag(holding);
        } else {
            holding = (AppViewHolder) convertView.getTag();
        }
        IApplication app = apps.get(position);
        // The icon loads through the shared ImageLoader, which must have been configured before
        // the first row is drawn.
        ImageLoader.getInstance().displayImage(app.getImageUrl(), holding.icon);
        holding.title.setText(app.getTitle());
        holding.content.setText(app.getContent());
        return convertView;
    }

    private final class AppViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView content;

    }

}
