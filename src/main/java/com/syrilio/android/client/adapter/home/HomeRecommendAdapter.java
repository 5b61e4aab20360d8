/*
 * Shows a list of BookRecommend sections, each with a title, a horizontal RecyclerView of the
 * section's books and a more link. For each row, getView reuses or inflates item_book_recommend
 * and looks up its views through ViewCacheUtil. It then builds a new HomeRecommendBookAdapter and
 * a horizontal FullyLinearLayoutManager for that section's book list. The more link opens
 * RecommendMoreActivity with a SortInfo built from the section's id and title, the same screen the
 * book adapter's trailing total cell opens.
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
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BookRecommend;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.home.commend.RecommendMoreActivity;
import com.syrilio.android.client.view.FullyLinearLayoutManager;
import com.syrilio.android.client.view.ViewCacheUtil;

import java.util.ArrayList;

public class HomeRecommendAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<BookRecommend> items;

    public HomeRecommendAdapter(Context context, ArrayList<BookRecommend> items) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated against the parent but not attached, so the row gets layout params from the
            // list; later calls reuse the row as it is.
            convertView = inflater.inflate(R.layout.item_book_recommend, parent,false);
        }

        TextView titleText = (TextView)ViewCacheUtil.findCachedView(convertView, R.id.list_title);
        View moreLayout = ViewCacheUtil.findCachedView(convertView, R.id.list_more);
        RecyclerView recyclerView = (RecyclerView)ViewCacheUtil.findCachedView(convertView, R.id.list_recycler);

        final BookRecommend recommend = items.get(position);

        titleText.setText(recommend.getRecommendTitle());

        HomeRecommendBookAdapter recommendBookAdapter = new HomeRecommendBookAdapter(context,recommend.getBookList());
        // Must come before the adapter binds, because the book adapter reads this recommend when
        // it binds its final total cell.
        recommendBookAdapter.setRecommend(recommend);
        // The layout manager and the adapter are replaced on every getView, so a recycled row
        // shows only the current section's books.
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recommendBookAdapter);

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, RecommendMoreActivity.class);
                SortInfo sortInfo = new SortInfo();
                // The numeric recommend id is sent as a string inside the SortInfo, which is
                // passed under the "type" extra.
                sortInfo.setId(String.valueOf(recommend.getRecommendId()));
                sortInfo.setName(recommend.getRecommendTitle());
                it.putExtra("type",sortInfo);
                context.startActivity(it);
            }
        });

        return convertView;
    }

}
