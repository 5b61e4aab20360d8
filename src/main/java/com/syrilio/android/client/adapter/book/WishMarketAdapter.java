/*
 * Shows purchase requests (Wish) as cards in a two-column RecyclerView grid for the wanted-books
 * market. onCreateViewHolder inflates a card, and WishMarketHolder caches its views.
 * onBindViewHolder fills them from the wish at that position, sizes the card to half the screen
 * minus spacing, and picks margins by column and by whether the card is in the first row. One
 * AddressPicker, made in the constructor, serves every bind. The wishes list is kept by reference
 * and read on each bind and count.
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
import com.syrilio.android.client.model.Wish;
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
 * 求购市场
 * package_name: com.syrilio.android.client.adapter.book
 */
public class WishMarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<Wish> wishes;
    /**
     * Used on each bind for dp and screen-width conversions.
     */
    private Context context;
    /**
     * Built once and reused for every card's area name.
     */
    private AddressPicker addressPicker;

    public WishMarketAdapter(Context context, ArrayList<Wish> wishes) {
        this.context = context;
        this.wishes = wishes;
        this.inflater = LayoutInflater.from(context);
        addressPicker = new AddressPicker(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent but not attaching keeps the card's layout_* attributes and leaves
        // adding it to the RecyclerView.
        View view = inflater.inflate(R.layout.item_book_wish_market, parent, false);
        return new WishMarketHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Wish wish = wishes.get(position);
        // The cast holds because onCreateViewHolder here only creates WishMarketHolder.
        WishMarketHolder marketHolder = (WishMarketHolder) holder;
        // Uses the first entry of the comma-separated images; null images would throw.
        ImageLoader.getInstance().displayImage(wish.getImages().split(",")[0], marketHolder.image);
        // The wear-state view is hidden on these cards and is given no text.
        marketHolder.abrasion.setVisibility(View.GONE);
        marketHolder.name.setText(wish.getName());
        marketHolder.author.setText(wish.getAuthor());
        marketHolder.publisher.setText(wish.getPublisher());

        // The three-character label "售价 " sets the span start at index 3, leaving only the amount
        // colored.
        String price = "售价 " + MoneyUtils.formatMoney(wish.getPrice());
        SpannableString priceSpannableString = new SpannableString(price);
        ForegroundColorSpan priceColorSpan = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        priceSpannableString.setSpan(priceColorSpan, 3, priceSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        marketHolder.price.setText(priceSpannableString);
        marketHolder.price.setText(String.valueOf("￥ " + MoneyUtils.formatMoney(wish.getPrice())));
        // Paints the whole price text red.
        marketHolder.price.setTextColor(Color.RED);

        String basePrice = "定价 " + MoneyUtils.formatMoney(wish.getBookPrice());
        SpannableString basePriceSpannableString = new SpannableString(basePrice);
        ForegroundColorSpan basePriceAuthor = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        basePriceSpannableString.setSpan(basePriceAuthor, 3, basePriceSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        marketHolder.basePrice.setText(basePriceSpannableString);

        String look = "浏览 " + wish.getLookCount();
        SpannableString lookSpannableString = new SpannableString(look);
        ForegroundColorSpan lookColorSpan = new ForegroundColorSpan(Color.parseColor("#ff8447"));
        lookSpannableString.setSpan(lookColorSpan, 3, lookSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        marketHolder.look.setText(lookSpannableString);
        marketHolder.look.setText(String.valueOf("浏览 " + wish.getLookCount()));

        // The stored time is read as epoch milliseconds, as Date(long) expects, then passed to
        // DateUtils.formatTimeAgo, with " 发布" appended after.
        String time = DateUtils.formatTimeAgo(new Date(wish.getTime()));    //通过自定义的工具类转换时间
        marketHolder.time.setText(time + " 发布");
        marketHolder.num.setText(String.valueOf("数量 " + wish.getNum()));

        marketHolder.area.setText(addressPicker.getAddressName(wish.getArea()));

        // Two cards share the screen width less 30dp. At 720px and density 2, if dpToPx scales by
        // density, 30dp is 60px, giving (720 - 60) / 2 = 330px per card and 500px height for
        // 250dp.
        int margin = DisplayUtils.dpToPx(context, 30);
        int width = (DisplayUtils.getScreenWidth(context) - margin) / 2;
        int height = DisplayUtils.dpToPx(context, 250);
        ViewUtils.setViewSize(marketHolder.baseLayout, width, height);

        // baseLayout must carry GridLayoutManager.LayoutParams or this cast throws
        // ClassCastException.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) marketHolder.baseLayout.getLayoutParams();
        // Positions 0 and 1 form the first row and get a 5dp top margin; later rows get 2dp. Even
        // positions take the left column (5dp left, 2dp right), and odd ones the right column (2dp
        // left, 5dp right).
        if (position == 0) {   //设置左上第一位
            layoutParams.setMargins(DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2));
            marketHolder.baseLayout.setLayoutParams(layoutParams);
        } else if (position == 1) {   //设置右上位置
            layoutParams.setMargins(DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 2));
            marketHolder.baseLayout.setLayoutParams(layoutParams);
        } else if (position % 2 == 0) {
            layoutParams.setMargins(DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2));
            marketHolder.baseLayout.setLayoutParams(layoutParams);
        } else if (position % 2 == 1) {
            layoutParams.setMargins(DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 2));
            marketHolder.baseLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when ListUtils.isEmpty reports the list empty, else its size.
        return !ListUtils.isEmpty(wishes) ? wishes.size() : 0;
    }

    /**
     * Caches one card's views when the holder is created.
     */
    private class WishMarketHolder extends RecyclerView.ViewHolder {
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
         * Card root that each bind resizes and gives margins.
         */
        private View baseLayout;

        /**
         * Looks up the same used_* ids as the used-book market card, so item_book_wish_market must
         * define them; a missing id leaves that field null and binding it throws.
         */
        public WishMarketHolder(View itemView) {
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
