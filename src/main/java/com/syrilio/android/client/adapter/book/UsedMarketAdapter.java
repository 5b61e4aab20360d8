/*
 * Feeds used-book listings into a RecyclerView laid out as a two-column grid of cards for the
 * market screen. onCreateViewHolder inflates a card, and UsedMarketHolder looks up its views once.
 * onBindViewHolder fills them from the book at that position, sizes the card to half the screen
 * width and sets margins by column and row. Area values are turned into names by one AddressPicker
 * built in the constructor and shared by all binds. The books list is held by reference and read
 * on every bind and count.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.UsedBook;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.AddressPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * 二手集市
 * package_name: com.syrilio.android.client.adapter.book
 */
public class UsedMarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<UsedBook> books;
    /**
     * Kept for the dp-to-pixel and screen-width conversions done on every bind.
     */
    private Context context;
    /**
     * Created once and reused for every card's area lookup.
     */
    private AddressPicker addressPicker;


    public UsedMarketAdapter(Context context, ArrayList<UsedBook> books) {
        this.context = context;
        this.books = books;
        this.inflater = LayoutInflater.from(context);
        this.addressPicker = new AddressPicker(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the card's layout_* attributes and leaves
        // attaching the view to the RecyclerView.
        View view = inflater.inflate(R.layout.item_book_used_market, parent, false);
        return new UsedMarketHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        UsedBook book = books.get(position);

        // The cast holds because onCreateViewHolder here only ever returns a UsedMarketHolder.
        UsedMarketHolder marketHolder = (UsedMarketHolder) holder;

        // Shows the first entry of the comma-separated image list; a null images value throws.
        ImageLoader.getInstance().displayImage(book.getImages().split(",")[0], marketHolder.image);
        marketHolder.abrasion.setVisibility(View.GONE);  //和市场相关的隐藏页面元素
        marketHolder.abrasion.setText(book.getAbrasion());
        marketHolder.name.setText(book.getName());
        marketHolder.author.setText(book.getAuthor());
        marketHolder.publisher.setText(book.getPublisher());

        // The three-character label "售价 " puts the span start at index 3; for example, "售价 9.90"
        // would color "9.90".
        String price = "售价 " + MoneyUtils.formatMoney(book.getPrice());
        SpannableString priceSpannableString = new SpannableString(price);
        ForegroundColorSpan priceColorSpan = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        priceSpannableString.setSpan(priceColorSpan, 3, priceSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        marketHolder.price.setText(priceSpannableString);
        marketHolder.price.setText(String.valueOf("￥ " + MoneyUtils.formatMoney(book.getPrice())));
        // Sets one red color for the whole price text.
        marketHolder.price.setTextColor(Color.RED);

        String basePrice = "定价 " + MoneyUtils.formatMoney(book.getBookPrice());
        SpannableString basePriceSpannableString = new SpannableString(basePrice);
        ForegroundColorSpan basePriceAuthor = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        basePriceSpannableString.setSpan(basePriceAuthor, 3, basePriceSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        marketHolder.basePrice.setText(basePriceSpannableString);

        String look = "浏览 " + book.getLookCount();
        SpannableString lookSpannableString = new SpannableString(look);
        ForegroundColorSpan lookColorSpan = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        lookSpannableString.setSpan(lookColorSpan, 3, lookSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        marketHolder.look.setText(lookSpannableString);
        marketHolder.look.setText(String.valueOf("浏览 " + book.getLookCount()));

        // Reads the stored time as epoch milliseconds, which is what java.util.Date's long
        // constructor takes, before formatting; " 发布" is appended below.
        String time = DateUtils.formatTimeAgo(new Date(book.getTime()));    //通过自定义的工具类转换时间
        marketHolder.time.setText(time + " 发布");
        marketHolder.num.setText(String.valueOf("数量 " + book.getNum()));


        // Uses the shared picker to turn the stored area value into a display name.
        marketHolder.area.setText(addressPicker.getAddressName(book.getArea()));

        // Each card gets half the screen after 30dp of total spacing. On a 1080px screen at
        // density 3, if dpToPx scales by density, 30dp is 90px, so width is (1080 - 90) / 2 =
        // 495px and the fixed 250dp height is 750px. Integer division drops an odd leftover pixel.
        int spacing = DisplayUtils.dpToPx(context, 30);
        int width = (DisplayUtils.getScreenWidth(context) - spacing) / 2;
        int height = DisplayUtils.dpToPx(context, 250);
        ViewUtils.setViewSize(marketHolder.baseLayout,width,height);

        // The cast requires baseLayout's params to be GridLayoutManager.LayoutParams; any other
        // type throws ClassCastException.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) marketHolder.baseLayout.getLayoutParams();
        // Margins are in dp, given as left, top, right, bottom. Outer edges get 5, and the inner
        // gutter and bottoms get 2. Only the first row (positions 0 and 1) gets a top of 5, and
        // even positions are treated as the left column, odd ones as the right.
        if (position == 0) {   //设置左上第一位
             layoutParams.setMargins(DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2));
             marketHolder.baseLayout.setLayoutParams(layoutParams);
        } else if (position == 1) {   //设置右上位置
            layoutParams.setMargins(DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 2));
            marketHolder.baseLayout.setLayoutParams(layoutParams);
        } else if (position % 2 == 0) {  //设置每行左边
                layoutParams.setMargins(DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2));
                marketHolder.baseLayout.setLayoutParams(layoutParams);
        } else if (position % 2 == 1) {  //设置每行右边
            layoutParams.setMargins(DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 2));
            marketHolder.baseLayout.setLayoutParams(layoutParams);
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever ListUtils.isEmpty reports the list empty, otherwise the list's size.
        return !ListUtils.isEmpty(books) ? books.size() : 0;
    }


    /**
     * Caches one card's views, looked up once when the holder is created and reused across binds.
     */
    private class UsedMarketHolder extends RecyclerView.ViewHolder {

        private ImageView image; //图片
        private TextView abrasion; //磨损状态（全新）
        private TextView name; //书名
        private TextView author; //作者
        private TextView publisher; //出版社
        private TextView price; //售价
        private TextView basePrice; //定价
        private TextView look; //浏览数量
        private TextView area; //地区
        private TextView time; //时间
        private TextView num; //数量
        /**
         * The card's root container, resized and given margins on every bind.
         */
        private View baseLayout;


        public UsedMarketHolder(View itemView) {
            super(itemView);
            baseLayout = itemView.findViewById(R.id.base_linear);
            image = (ImageView) itemView.findViewById(R.id.used_image);
            abrasion = (TextView) itemView.findViewById(R.id.used_abrasion);
            name = (TextView) itemView.findViewById(R.id.used_name);
            author = (TextView) itemView.findViewById(R.id.used_author);
            publisher = (TextView) itemView.findViewById(R.id.used_publisher);
            price = (TextView) itemView.findViewById(R.id.used_price);
            basePrice = (TextView) itemView.findViewById(R.id.used_base_price);
            num = (TextView) itemView.findViewById(R.id.used_num);
            area = (TextView) itemView.findViewById(R.id.used_area);
            time = (TextView) itemView.findViewById(R.id.used_time);
            look = (TextView) itemView.findViewById(R.id.used_look);

        }
    }

}
