/*
 * Builds the home screen sections: each GamBean becomes a titled block with a banner image, a
 * "more" link and a nested list of its gamList. The kind of nested widget depends on the section's
 * type. SUBJECT uses a vertical RecyclerView with GamListAdapter, PLAN21 uses a MyGridView with
 * BookLikeWatchAdapter, and anything else, including a null type, uses a horizontal RecyclerView
 * with BookCommonGridAdapter. A banner tap opens either a web page or a book detail page. A "more"
 * tap opens GamListActivity with the section's type and title.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.GamBean;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.home.gam.GamListActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.MyGridView;
import com.syrilio.android.client.view.ViewCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeGamAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GamBean> items;
    private LayoutInflater inflater;

    public HomeGamAdapter(Context context, ArrayList<GamBean> items) {
        this.context = context;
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_gam, parent, false);
        }

        TextView title = ViewCacheUtil.findCachedView(convertView, R.id.list_title);
        View more = ViewCacheUtil.findCachedView(convertView, R.id.list_more);
        ImageView gamImage = ViewCacheUtil.findCachedView(convertView, R.id.gam_banner);
        RecyclerView recyclerView = ViewCacheUtil.findCachedView(convertView, R.id.gam_recycler);
        MyGridView myGridView = ViewCacheUtil.findCachedView(convertView, R.id.gam_grid);
        final GamBean gam = items.get(position);

        title.setText(gam.getTitle());
        // getBanner() must not return null, because its image url is read on every bind.
        ImageLoader.getInstance().displayImage(gam.getBanner().getImageUrl(), gamImage);
        // Both widgets get their visibility set in every branch, because a recycled row may have
        // shown the other widget before.
        if (gam.getType() != null && gam.getType().equals(GamBean.GamType.SUBJECT)) {
            myGridView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter and layout manager are made on each bind, replacing whatever the
            // recycled RecyclerView held.
            GamListAdapter gamListAdapter = new GamListAdapter(context, gam.getGamList());
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(gamListAdapter);
        } else if (gam.getType() != null && gam.getType().equals(GamBean.GamType.PLAN21)) {
            myGridView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // The grid adapter gets the same gamList that the other branches pass to their
            // RecyclerView adapters.
            BookLikeWatchAdapter likeWatchAdapter = new BookLikeWatchAdapter(context, gam.getGamList());
            myGridView.setAdapter(likeWatchAdapter);
        } else {
            myGridView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            BookCommonGridAdapter gridAdapter = new BookCommonGridAdapter(context, gam.getGamList());
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(gridAdapter);
        }

        gamImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is read when the tap happens, not when the row is bound. A banner
                // type other than 0 or 1, or an empty url or book id, makes the tap do nothing.
                BannerItem banner = gam.getBanner();
                // type 1 opens a web page, type 0 opens a book detail page
                if (banner.getType() == 1 && !StringUtils.isEmpty(banner.getUrl())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", banner.getUrl());
                    context.startActivity(intent);
                } else if (banner.getType() == 0 && !StringUtils.isEmpty(banner.getBookId())) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    // The book id string must hold an integer, or Integer.parseInt throws
                    // NumberFormatException.
                    intent.putExtra("id", Integer.parseInt(banner.getBookId()));
                    context.startActivity(intent);
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GamListActivity receives the section type under "type" and the section title
                // under "data".
                Intent intent = new Intent(context, GamListActivity.class);
                intent.putExtra("type", gam.getType());
                intent.putExtra("data", gam.getTitle());
                context.startActivity(intent);
            }
        });

        return convertView;
    }
}
