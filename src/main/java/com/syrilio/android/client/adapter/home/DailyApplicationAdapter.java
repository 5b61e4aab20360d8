/*
 * Shows a RecyclerView row of apps built from IApplication entries, each a tile with an icon and a
 * title. onBindViewHolder loads the icon and sizes the tile from the screen width. It also wires a
 * tap that either hands a native app to AppUtils.openOrDownloadApp or opens the entry's web page
 * in WebViewActivity. AppViewHolder caches the three views once per inflated tile.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.IApplication;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DailyApplicationAdapter extends RecyclerView.Adapter<DailyApplicationAdapter.AppViewHolder> {

    private Context mContext;

    private ArrayList<IApplication> items;

    private LayoutInflater mInflater;

    public DailyApplicationAdapter(Context context, ArrayList<IApplication> list) {
        this.mContext = context;
        this.items = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_daily_application, parent, false);
        AppViewHolder holder = new AppViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final IApplication app = items.get(position);
        ImageLoader.getInstance().displayImage(app.getImageUrl(), holder.icon);
        holder.name.setText(app.getTitle());
        int cropPx = DisplayUtils.dpToPx(mContext, 70);
        // Three tiles share the screen width minus 70dp, at a 3:4 width-to-height ratio. For
        // example, 1080px with 70dp = 210px gives width 870 / 3 = 290px and height 290 * 4 / 3 =
        // 386px after integer division.
        int width = (DisplayUtils.getScreenWidth(mContext) - cropPx) / 3;
        int height = width * 4 / 3;
        ViewUtils.setViewSize(holder.layout, width, height);

        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Native apps are handled by package name, with the URL passed along for the
                // download case. Other entries need a non-empty URL, or the tap does nothing.
                if (app.isApplication()) {
                    AppUtils.openOrDownloadApp(mContext, app.getPackageName(), app.getUrl());
                } else {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    if (!StringUtils.isEmpty(app.getUrl())) {
                        intent.putExtra("url", app.getUrl());
                        intent.putExtra("h5_app", true);
                        // The whole entry is sent as the "data" extra next to the h5_app flag, so
                        // IApplication must be a type putExtra accepts, such as Parcelable or
                        // Serializable.
                        intent.putExtra("data", app);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever ListUtils.isEmpty reports the list empty, without calling size() on
        // it.
        return !ListUtils.isEmpty(items) ? items.size() : 0;

    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        RoundImageView icon;

        TextView name;

        public AppViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.linear_layout);
            icon = (RoundImageView) view.findViewById(R.id.app_icon);
            name = (TextView) view.findViewById(R.id.app_name_text);
        }

    }

}
