/*
 * Backs a horizontal strip of book cells for one recommendation section, followed by one extra
 * cell that shows the section's total count. getItemCount reports items.size() + 1, and bindHolder
 * treats position == items.size() as that total cell. The total cell reads the BookRecommend given
 * through setRecommend and opens RecommendMoreActivity; every other cell shows a book and opens
 * BookDetailActivity. All cells are sized from the screen width, and the first and last cells get
 * wider outer margins.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookRecommend;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.home.commend.RecommendMoreActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeRecommendBookAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Book> items;
    /**
     * Set through setRecommend after construction; only the total cell reads it, so it has to be
     * set before that cell is bound.
     */
    private BookRecommend recommend;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter extends the raw RecyclerView.Adapter type, so the holder is cast to
        // RecommendBookHolder here before delegating to bindHolder.
        bindHolder((RecommendBookHolder)holder, position);
    }

    public HomeRecommendBookAdapter(Context context, ArrayList<Book> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    public RecommendBookHolder inflateHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_book_common_grid, parent, false);
        RecommendBookHolder holder = new RecommendBookHolder(view);
        return holder;

    }

    public void bindHolder(RecommendBookHolder holder, int position) {

        // 最后一项显示总数，点击进入更多
        if (position == items.size()) {

            // Visibility is set both ways in each branch because a holder can be recycled between
            // the total cell and a book cell.
            holder.totalLinear.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            holder.bookImage.setImageResource(R.drawable.home_recommend_total);
            holder.totalText.setText("共" + recommend.getRecommendNum() + "本");

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, RecommendMoreActivity.class);
                    SortInfo sortInfo = new SortInfo();
                    sortInfo.setId(String.valueOf(recommend.getRecommendId()));
                    sortInfo.setName(recommend.getRecommendTitle());
                    it.putExtra("type",sortInfo);
                    context.startActivity(it);
                }
            });

        } else {

            // These views are reset here so that a holder last used for the total cell shows a
            // book's name again and hides the count block.
            holder.totalLinear.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
            final Book book = items.get(position);
            holder.bookImage.setImageResource(R.drawable.common_default_good);
            ImageLoader.getInstance().displayImage(book.getImageUrl(), holder.bookImage);
            holder.nameText.setText(book.getName());

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, BookDetailActivity.class);
                    // Besides the book id, the detail screen receives a "from" extra naming
                    // BookListActivity.
                    it.putExtra("from","BookListActivity");
                    it.putExtra("id", book.getId());
                    context.startActivity(it);
                }
            });

        }

        LinearLayout linearLayout = holder.linearLayout;
        View bookRelative = holder.bookRelative;
        // With dpToPx(80) = 240 on a 1080px screen, width is 280, the cover is 392 tall, and
        // dpToPx(40) = 120 makes the cell 512 tall. sidePadding and normalMargin are 15dp and 5dp,
        // converted the same way.
        int hPadding = DisplayUtils.dpToPx(context,80);
        int width = (DisplayUtils.getScreenWidth(context) - hPadding) / 3;
        int height = width * 7 / 5;
        int layoutHeight = height + DisplayUtils.dpToPx(context, 40);
        int sidePadding = DisplayUtils.dpToPx(context,15);
        int normalMargin = DisplayUtils.dpToPx(context,5);

        ViewUtils.setViewSize(bookRelative, width, height);

        // Position 0 is checked first, so with an empty book list the only cell, the total cell,
        // takes the first-cell margins. Otherwise the first cell puts sidePadding in the first
        // margin slot and the total cell puts it in the third.
        if (position == 0) {

            ViewUtils.setViewMargins(linearLayout, width, layoutHeight, sidePadding, 0, normalMargin, normalMargin);

        } else if (position == items.size()) {

            ViewUtils.setViewMargins(linearLayout, width, layoutHeight, normalMargin, 0, sidePadding, normalMargin);

        } else {

            ViewUtils.setViewMargins(linearLayout, width, layoutHeight, normalMargin, 0, normalMargin, normalMargin);

        }

    }

    @Override
    public int getItemCount() {
        // One more than the number of books, for the trailing total cell; for example 3 books give
        // positions 0 to 2 for books and 3 for the total.
        return items.size()+1;
    }

    public void setRecommend(BookRecommend recommend) {
        this.recommend = recommend;
    }

    /**
     * Static, so it keeps no reference to the adapter; its fields are package-visible and are
     * filled once per inflated cell.
     */
    public static class RecommendBookHolder extends RecyclerView.ViewHolder{

        LinearLayout linearLayout;

        ImageView bookImage;
        TextView nameText;
        View bookRelative;

        LinearLayout totalLinear;
        TextView totalText;

        public RecommendBookHolder(View itemView) {
            super(itemView);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            bookImage = (ImageView) itemView.findViewById(R.id.book_image);
            nameText = (TextView) itemView.findViewById(R.id.book_name);
            bookRelative = itemView.findViewById(R.id.book_relative);
            totalLinear = (LinearLayout) itemView.findViewById(R.id.book_total_linear);
            totalText = (TextView) itemView.findViewById(R.id.book_total);

        }
    }

}
