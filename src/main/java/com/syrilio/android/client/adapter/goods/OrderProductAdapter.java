/*
 * Lists OrderGood entries as rows of item_order_goods_adapter, each showing name, unit price,
 * quantity, commission, total and image. getView reuses recycled rows through a cached holder and
 * reads each entry through getItem. getCount and getItem both work on the list passed to the
 * constructor.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.OrderGood;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Description:商品列表
 */

public class OrderProductAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrderGood> items;
    private LayoutInflater inflater;

    public OrderProductAdapter(Context context, ArrayList<OrderGood> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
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
        OrderProductViewHolder holder;
        if (convertView == null) {
            holder = new OrderProductViewHolder();
            convertView = inflater.inflate(R.layout.item_order_goods_adapter, null);
            holder.name = convertView.findViewById(R.id.order_pro_name);
            holder.price = convertView.findViewById(R.id.order_pro_price);
            holder.image = convertView.findViewById(R.id.order_pro_image);
            holder.num = convertView.findViewById(R.id.order_pro_num);
            holder.commission = convertView.findViewById(R.id.order_pro_commiss);
            holder.total = convertView.findViewById(R.id.order_pro_total);
            convertView.setTag(holder);
        } else {
            holder = (OrderProductViewHolder) convertView.getTag();
        }
        // getItem returns the list element itself, so this cast matches the adapter's own data.
        OrderGood good = (OrderGood) getItem(position);
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        // The three amounts are parsed as floats and printed with ##0.00 without further scaling,
        // so "12.5" shows as 12.50. A null or non-numeric string makes parseFloat throw.
        float sumPrice = Float.parseFloat(good.getPrice());
        float unitPrice = Float.parseFloat(good.getUnitPrice());
        float commissionPrice = Float.parseFloat(good.getCommissionPrice());

        holder.name.setText(good.getName());
        // Only the unit price carries a text prefix. Commission and total are bare formatted
        // numbers, and a quantity of 2 reads x 2.
        holder.price.setText("单价:" + decimalFormat.format(unitPrice));
        holder.num.setText("x " + good.getCount());
        holder.commission.setText(decimalFormat.format(commissionPrice));
        holder.total.setText(decimalFormat.format(sumPrice));

        // No DisplayImageOptions are passed, so the image loader's configured defaults decide
        // caching and placeholders for this image.
        ImageLoader.getInstance().displayImage(good.getImg(), holder.image);
        return convertView;
    }


    /**
     * Holds one row's six child views, created at inflation and kept in the row's tag.
     */
    private final class OrderProductViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView num;
        TextView commission;
        TextView total;
    }

}
