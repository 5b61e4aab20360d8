/*
 * Lists Goods in an AdapterView, each row showing an image, a name and two prices. getView reuses
 * rows through a holder kept in the view's tag and fills the row from the entry at that position.
 * Prices are parsed to long, formatted with MoneyUtils and prefixed with a fixed symbol, and the
 * original price is drawn struck through. A null entry leaves the row as it was inflated or
 * recycled.
 */
package com.syrilio.android.client.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Goods;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DailyBuyAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Goods> items;

    public DailyBuyAdapter(Context context, ArrayList<Goods> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Each list entry becomes one row, with no cap.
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
        DailyBuyHolder holder = null;
        // New rows are inflated and their views looked up once; recycled rows get the same holder
        // back from the tag.
        if (convertView == null) {
            holder = new DailyBuyHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_daily_buy, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_daily_buy_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_daily_buy_text);
            holder.presentPrice = (TextView) convertView.findViewById(R.id.present_price_text);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.original_price_text);
            convertView.setTag(holder);
        } else {
            holder = (DailyBuyHolder) convertView.getTag();
        }
        Goods goods = items.get(position);
        if (goods != null) {
            ImageLoader.getInstance().displayImage(goods.getImgUrl(), holder.image);
            // The name is written only when it is non-empty.
            if (!StringUtils.isEmpty(goods.getMerchandiseName())) {
                holder.name.setText(goods.getMerchandiseName());
            }
            // Both prices share one try. If the first throws, the original price is not updated
            // either, and the views are left empty.
            holder.presentPrice.setText("");
            holder.originalPrice.setText("");
            try {
                // Long.valueOf parses the price value, so a non-numeric or empty value throws
                // NumberFormatException. The catch below handles it by printing the stack trace.
                String presentPrice = MoneyUtils.formatMoney(Long.valueOf(goods.getPrice()));
                holder.presentPrice.setText("\u00a5" + presentPrice);

                String originalPrice = MoneyUtils.formatMoney(Long.valueOf(goods.getPricing()));
                holder.originalPrice.setText("\u00a5" + originalPrice);
                // Strike-through is applied only after both prices have formatted.
                ViewUtils.setStrikeThrough(holder.originalPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Holds the four views of one row, so that rebinding a recycled row needs no lookups.
     */
    private final class DailyBuyHolder {

        private ImageView image;

        private TextView name;

        private TextView presentPrice;

        private TextView originalPrice;

    }

}
