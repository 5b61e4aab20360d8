/*
 * Shows OrderGood entries awaiting review in item_my_evaluates rows: image, name, struck-through
 * unit price and paid price. Each row's add-review button passes its row position to the
 * OnEvaluateActionListener set through setOnActionListener. When no listener is set, the tap does
 * nothing.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.OrderGood;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 描述 待评价的商品的适配器
 */
public class EvaluateAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference; getView reads it on every call.
     */
    private ArrayList<OrderGood> items;
    private OnEvaluateActionListener listener;

    /**
     * One placeholder covers loading, empty URI and failure. Images are cached in memory and on
     * disk, and RGB_565 uses two bytes per pixel. RoundedBitmapDisplayer rounds the corners with a
     * 100 px radius.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    public EvaluateAdapter(Context context, ArrayList<OrderGood> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EvaluateViewHolder holder;
        if (convertView == null) {
            holder = new EvaluateViewHolder();
            convertView = inflater.inflate(R.layout.item_my_evaluates, null);
            holder.image = (ImageView) convertView.findViewById(R.id.good_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.good_name_text);
            holder.originalPriceText = (TextView) convertView.findViewById(R.id.original_price_text);
            holder.orderPriceText = (TextView) convertView.findViewById(R.id.order_price_text);
            holder.addReviewButton = (Button) convertView.findViewById(R.id.add_book_review_btn);

            convertView.setTag(holder);
        } else {
            holder = (EvaluateViewHolder) convertView.getTag();
        }

        OrderGood evaluate = items.get(position);
        if (evaluate != null) {
            // An empty or failing image URL shows the common_default_good placeholder set in
            // displayOptions.
            ImageLoader.getInstance().displayImage(evaluate.getImg(), holder.image, displayOptions);
            // An empty name is written as blank, so a recycled row does not keep the previous
            // item's name.
            if (!StringUtils.isEmpty(evaluate.getName())) {
                holder.nameText.setText(evaluate.getName());
            } else {
                holder.nameText.setText("");
            }
            // Both prices are converted from fen by MoneyUtils.fenToYuan. An exception from either
            // is printed, and binding goes on to the button listener.
            try {
                String originPrice = MoneyUtils.fenToYuan(evaluate.getUnitPrice());
                holder.originalPriceText.setText("¥" + originPrice);
                // The strike-through marks the unit price as the original price, beside the order
                // price.
                ViewUtils.setStrikeThrough(holder.originalPriceText);

                String price = MoneyUtils.fenToYuan(evaluate.getPrice());
                holder.orderPriceText.setText("¥" + price);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // listener is read at click time, so a listener set after the rows were bound still
            // receives taps.
            holder.addReviewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches one row's image, texts and button, stored as the view's tag.
     */
    private final class EvaluateViewHolder {
        private ImageView image;
        private TextView nameText, originalPriceText, orderPriceText;
        private Button addReviewButton;
    }

    /**
     * Replaces any earlier listener; passing null turns button taps into no-ops.
     */
    public void setOnActionListener(OnEvaluateActionListener listener) {
        this.listener = listener;
    }

    public interface OnEvaluateActionListener {
        /**
         * Receives the row index of the tapped add-review button.
         */
        void onItemAction(int position);
    }

}
