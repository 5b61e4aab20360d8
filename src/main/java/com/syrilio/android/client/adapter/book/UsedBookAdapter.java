/*
 * Binds the user's used-book listings (UsedBook) into rows of a BaseAdapter list. getView reuses
 * rows through a UsedBookHolder kept in the view tag. It fills text and a cover image from the
 * book at that position, then wires four row buttons to a UsedBookListener. The adapter keeps the
 * list reference it was given and reads it on every call. Clicks reach the listener only after
 * setListener has been called, and they report the row position, not the book.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.UsedBook;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的舊書列表
 * package_name: com.syrilio.android.client.adapter.book
 */
public class UsedBookAdapter extends BaseAdapter {

    /**
     * Built once from the constructor's context and reused for every newly inflated row.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; getCount, getItem and getView all read it live, so the caller
     * must keep it in step with what the list view last saw.
     */
    private ArrayList<UsedBook> books;
    /**
     * Null until setListener; click handlers check it at click time, not at bind time.
     */
    private UsedBookListener listener;

    public UsedBookAdapter(Context context, ArrayList<UsedBook> books) {
        this.books = books;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids are not stable: after an insert or removal the
        // same book gets a different id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        UsedBookHolder holder;
        // A recycled row already has its child views cached in the tag, so only a fresh inflate
        // pays for the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_used_list, null);
            holder = new UsedBookHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.used_image);
            holder.abrasion = (TextView) convertView.findViewById(R.id.used_abrasion);
            holder.name = (TextView) convertView.findViewById(R.id.used_name);
            holder.author = (TextView) convertView.findViewById(R.id.used_author);
            holder.publisher = (TextView) convertView.findViewById(R.id.used_publisher);
            holder.price = (TextView) convertView.findViewById(R.id.used_price);
            holder.basePrice = (TextView) convertView.findViewById(R.id.used_base_price);
            holder.num = (TextView) convertView.findViewById(R.id.used_num);
            holder.time = (TextView) convertView.findViewById(R.id.used_time);
            holder.look = (TextView) convertView.findViewById(R.id.used_look);
            holder.delete = (LinearLayout) convertView.findViewById(R.id.used_delete);
            holder.edit = (LinearLayout) convertView.findViewById(R.id.used_edit);
            holder.see = (LinearLayout) convertView.findViewById(R.id.used_see);
            holder.share = (LinearLayout) convertView.findViewById(R.id.used_share);
            // Stores the holder on the row so the else branch can fetch it when the row is reused.
            convertView.setTag(holder);
        } else {
            holder = (UsedBookHolder) convertView.getTag();
        }
        UsedBook book = books.get(position);

        // Loads only the first entry of the comma-separated image list; a string with no comma is
        // used whole, and a null images value throws here.
        ImageLoader.getInstance().displayImage(book.getImages().split(",")[0], holder.image);
        holder.abrasion.setText(book.getAbrasion());
        holder.name.setText(book.getName());
        holder.author.setText(book.getAuthor());
        holder.publisher.setText(book.getPublisher());

        // The label "售价 " is three characters (two CJK characters plus a space), which is why the
        // span below starts at index 3.
        String price = "售价 "+MoneyUtils.formatMoney(book.getPrice());
        SpannableString priceSpannableString = new SpannableString(price);
        ForegroundColorSpan priceColorSpan = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        // Colors only the formatted amount: if formatMoney returned "12.50", the text is "售价
        // 12.50", length 8, so indexes 3 to 8 turn orange while the label keeps the default color.
        priceSpannableString.setSpan(priceColorSpan,3,priceSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.price.setText(priceSpannableString);

        String basePrice = "定价 "+MoneyUtils.formatMoney(book.getBookPrice());
        SpannableString basePriceSpannableString = new SpannableString(basePrice);
        ForegroundColorSpan basePriceAuthor = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        basePriceSpannableString.setSpan(basePriceAuthor,3,basePriceSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.basePrice.setText(basePriceSpannableString);

        String look = "浏览 "+book.getLookCount();
        SpannableString lookSpannableString = new SpannableString(look);
        ForegroundColorSpan lookColorSpan = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        lookSpannableString.setSpan(lookColorSpan,3,lookSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.look.setText(lookSpannableString);
        holder.look.setText(String.valueOf("浏览 " + book.getLookCount()));

        // Absolute timestamp in DateUtils.DATE_MINUTE_FORMAT, unlike the market adapters, which
        // use formatTimeAgo.
        String time = "时间 " + DateUtils.format(book.getTime(), DateUtils.DATE_MINUTE_FORMAT);
        holder.time.setText(time);
        holder.num.setText(String.valueOf("数量 " + book.getNum()));

        // Listeners are attached again on every bind, so a recycled row reports its current
        // position rather than the one it was first built for.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes only the position; the receiver maps it back into books, which holds
                    // only while the list is unchanged between bind and click.
                    listener.onDelete(position);
                }
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(position);
                }
            }
        });

        holder.see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSee(position);
                }
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Callbacks for the four row buttons, each given the adapter position of the tapped row.
     */
    public interface UsedBookListener {
        public void onDelete(int position);

        public void onEdit(int position);

        public void onSee(int position);

        public void onShare(int position);

    }

    /**
     * May be called before or after rows are bound, since each click reads the field at the moment
     * it happens.
     */
    public void setListener(UsedBookListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one inflated row's child views; each new row gets its own instance.
     */
    private class UsedBookHolder {
        private ImageView image; //图片
        private TextView abrasion; //磨损状态（全新）
        private TextView name; //书名
        private TextView author; //作者
        private TextView publisher; //出版社
        private TextView price; //售价
        private TextView basePrice; //定价
        private TextView look; //浏览数量
        private TextView time; //时间
        private TextView num; //数量
        private LinearLayout delete; //删除
        private LinearLayout edit; //编辑
        private LinearLayout see; //看看
        private LinearLayout share; //分享
    }
}
