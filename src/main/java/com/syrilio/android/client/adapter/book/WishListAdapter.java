/*
 * Binds the user's own purchase requests (Wish) into rows of a BaseAdapter list. getView reuses
 * rows through a WishListHolder kept in the view tag and fills name, count, bid, views, author,
 * area and time from the wish at that position. It wires the delete, edit, see and share buttons
 * to a WishListListener by row position. The wishes list is held by reference and read on each
 * call. Unlike the market adapters, the area name comes from a new AddressPicker built on every
 * bind.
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
import com.syrilio.android.client.model.Wish;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的求购列表
 * package_name: com.syrilio.android.client.adapter.book
 */
public class WishListAdapter extends BaseAdapter {

    /**
     * Needed only to build an AddressPicker inside getView.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; getCount, getItem and getView read it live.
     */
    private ArrayList<Wish> wishes;
    /**
     * Null until setListener; each click checks it when it happens.
     */
    private WishListListener listener;

    public WishListAdapter(Context context, ArrayList<Wish> wishes) {
        this.context = context;
        this.wishes = wishes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return wishes.size();
    }

    @Override
    public Object getItem(int position) {
        return wishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids shift when wishes are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        WishListHolder holder;
        // A null convertView means a fresh row: it is inflated and its child views cached once;
        // otherwise the cached holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_wish_list, null);
            holder = new WishListHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.wish_image);
            holder.tag = (TextView) convertView.findViewById(R.id.wish_tag);
            holder.name = (TextView) convertView.findViewById(R.id.wish_name);
            holder.price = (TextView) convertView.findViewById(R.id.wish_price);
            holder.num = (TextView) convertView.findViewById(R.id.wish_num);
            holder.author = (TextView) convertView.findViewById(R.id.wish_author);
            holder.address = (TextView) convertView.findViewById(R.id.wish_address);
            holder.publisher = (TextView) convertView.findViewById(R.id.wish_publisher);
            holder.look = (TextView) convertView.findViewById(R.id.wish_look);
            holder.time = (TextView) convertView.findViewById(R.id.wish_time);
            holder.delete = (LinearLayout) convertView.findViewById(R.id.wish_delete);
            holder.deleteLine = convertView.findViewById(R.id.wish_delete_line);
            holder.edit = (LinearLayout) convertView.findViewById(R.id.wish_edit);
            holder.editLine = convertView.findViewById(R.id.wish_edit_line);
            holder.see = (LinearLayout) convertView.findViewById(R.id.wish_see);
            holder.share = (LinearLayout) convertView.findViewById(R.id.wish_share);
            convertView.setTag(holder);
        } else {
            holder = (WishListHolder) convertView.getTag();
        }
        Wish wish = wishes.get(position);
        // Uses the first entry of the comma-separated images field; a null field throws here.
        ImageLoader.getInstance().displayImage(wish.getImages().split(",")[0], holder.image);
        holder.name.setText(wish.getName());
        holder.num.setText(String.valueOf("数量 " + wish.getNum()));

        // "出价 " is three characters, so the span from 3 colors just the amount: with an amount of
        // "30.00" the text is "出价 30.00" and indexes 3 to 8 turn orange.
        String bid = "出价 "+ MoneyUtils.formatMoney(wish.getPrice());
        SpannableString bidSpannableString = new SpannableString(bid);
        ForegroundColorSpan bidColorSpan = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        bidSpannableString.setSpan(bidColorSpan,3,bidSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.price.setText(bidSpannableString);

        String look = "浏览 "+wish.getLookCount();
        SpannableString lookSpannableString = new SpannableString(look);
        ForegroundColorSpan lookColorSpan = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        lookSpannableString.setSpan(lookColorSpan,3,lookSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.look.setText(lookSpannableString);
        holder.look.setText(String.valueOf("浏览 "+ wish.getLookCount()));

        holder.author.setText(wish.getAuthor());
        // A new AddressPicker is constructed for every row bound, then asked for the area name.
        holder.address.setText(new AddressPicker(context).getAddressName(wish.getArea()));

        // Absolute time, formatted with DateUtils.DATE_MINUTE_FORMAT and prefixed with the
        // three-character label.
        String time = "时间 "+DateUtils.format(wish.getTime(),DateUtils.DATE_MINUTE_FORMAT);
        holder.time.setText(time);
        // Handlers are replaced on every bind, so a reused row reports its current position.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The position is captured at this bind and the receiver looks the wish up
                    // again, so the list must not change between bind and click.
                    listener.onDelete(position);
                }
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onEdit(position);
                }
            }
        });
        holder.see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onSee(position);
                }
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onShare(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Row-button callbacks, each receiving the tapped row's position.
     */
    public interface WishListListener{
        public void onDelete(int position);
        public void onEdit(int position);
        public void onSee(int position);
        public void onShare(int position);
    }
    /**
     * Can be set at any time; clicks read the field when they happen.
     */
    public void setListener(WishListListener listener){
        this.listener = listener;
    }

    /**
     * Child views of one inflated row, stored in that row's tag.
     */
    private class WishListHolder{
        private ImageView image; //图片
        private TextView tag;  //标签
        private TextView name;  //书名
        private TextView author;  //作者
        private TextView price;  //出价
        private TextView look;  //浏览次数
        private TextView publisher;  //出版社
        private TextView address;  //地址
        private TextView num;  //数量
        private TextView time;  //时间

        private LinearLayout delete; //删除
        private View deleteLine;  //删除竖线
        private LinearLayout edit;  //编辑
        private View editLine;  //编辑竖线
        private LinearLayout see;  //看看
        private LinearLayout share;  //分享
    }
}
