/*
 * Adapter that turns a list of group-purchase orders into list rows, building each row view once
 * and refilling it on every getView call. The first call for a new row inflates item_my_groups and
 * caches its child views in a ViewHolder stored as the view's tag. Later calls for a recycled view
 * read that holder back instead of looking the views up again. Order-level fields are always
 * written. The goods section (image, name and price) is written only when the order carries a
 * GroupGoods.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.GroupGoods;
import com.syrilio.android.client.model.GroupOrder;
import com.syrilio.android.client.utils.ArrayUtils;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.PriceUtil;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.TextStyleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 我的拼团适配器
 */

public class MyGroupsAdapter extends BaseAdapter {

    private ArrayList<GroupOrder> orders;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared by every row. The default goods drawable shows while loading, for an empty URI and on
     * failure, and images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead
     * of 4 for ARGB_8888. resetViewBeforeLoading clears a recycled ImageView so the previous row's
     * picture does not show while the new one loads. RoundedBitmapDisplayer(100) rounds corners
     * with a 100-pixel radius.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail( R.drawable.common_default_good)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    /**
     * Keeps the caller's list by reference, so getCount follows later changes to that same list
     * once the adapter is notified.
     */
    public MyGroupsAdapter(Context context, ArrayList<GroupOrder> orders){
        this.orders = orders;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the GroupOrder at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids move whenever entries are inserted or removed
        // before a row.
        return position;
    }



    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null view means the list has no recycled row to offer, so a new one is inflated and
        // its holder built. Otherwise the holder from the tag is reused.
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_my_groups,null);
            //订单信息
            holder.orderNumberText = (TextView)view.findViewById(R.id.order_number_text);
            holder.orderTimeText = (TextView)view.findViewById(R.id.order_time_text);
            holder.sumPeopleText = (TextView)view.findViewById(R.id.sum_people_group_text);
            holder.alreadyJoinText = (TextView)view.findViewById(R.id.already_join_num_text);
            holder.membersText = (TextView)view.findViewById(R.id.members_text);
            holder.dayText = (TextView)view.findViewById(R.id.day_text);
            holder.hourText = (TextView)view.findViewById(R.id.hour_text);
            holder.minuteText = (TextView)view.findViewById(R.id.minute_text);
            holder.supplierText = (TextView)view.findViewById(R.id.supplier_text);
            //商品信息
            holder.goodImage = (ImageView)view.findViewById(R.id.good_image);
            holder.goodNameText = (TextView)view.findViewById(R.id.good_name_text);
            holder.goodPriceText = (TextView)view.findViewById(R.id.good_price_text);
            holder.goodSumPriceText = (TextView)view.findViewById(R.id.good_sum_price_text);
            holder.totalAmountText = (TextView)view.findViewById(R.id.total_amount_text);

            // Storing the holder in the tag is what lets the else branch below skip every
            // findViewById call.
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }

        // Position comes from the list widget and stays below getCount(), so get() is within
        // bounds.
        GroupOrder order_group = this.orders.get(position);

        // A null entry in the list returns the row without writing any field.
        if(order_group != null){
            //订单信息
            if(!StringUtils.isEmpty(order_group.getOrderNumber())){
                holder.orderNumberText.setText(order_group.getOrderNumber());
                TextStyleUtils.applyStyle(holder.orderNumberText);
            }
            String time = DateUtils.formatTime(order_group.getCreateTime());
            holder.orderTimeText.setText(time);

            // The group size and joined count are converted once and reused for the members field.
            // For example, 3 joined out of 5 shows "3" and "5" separately and "3/5" in
            // membersText.
            String sumPeople = String.valueOf(order_group.getGroupSize());
            holder.sumPeopleText.setText(sumPeople);

            String alreadyJoin = String.valueOf(order_group.getJoinedCount());
            holder.alreadyJoinText.setText(alreadyJoin);

            holder.membersText.setText(alreadyJoin + "/"+sumPeople);

            if(!StringUtils.isEmpty(order_group.getSupplierName())){
                holder.supplierText.setText(order_group.getSupplierName());
            }

           // Only the price, name and image depend on the goods object. The image URL comes from
           // the order's own image array, not from the goods.
           GroupGoods good = order_group.getGoods();
            if(good != null){
                //商品信息
                if(!ArrayUtils.isEmpty(order_group.getImages()) && !(order_group.getImages().length == 0)){
                    ImageLoader.getInstance().displayImage(order_group.getImages()[0],holder.goodImage,displayOptions);
                } else {
                    holder.goodImage.setImageResource(R.drawable.common_default_good);
                }

                if(!StringUtils.isEmpty(good.getName())){
                    holder.goodNameText.setText(good.getName());
                }


                // The same formatted price fills the unit, sum and total fields. Any exception
                // from parsing or formatting is caught and logged, and those three fields are
                // cleared.
                try {
                    String price = PriceUtil.formatPrice(Long.valueOf(good.getGroupPrice()));
                    holder.goodPriceText.setText("¥"+price);
                    holder.goodSumPriceText.setText("¥"+price);
                    holder.totalAmountText.setText("¥"+price);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.goodPriceText.setText("");
                    holder.goodSumPriceText.setText("");
                    holder.totalAmountText.setText("");
                }
            }


        }

        return view;
    }




    /**
     * Holds the child views found once per inflated row, so rebinding a recycled row only sets
     * values on them.
     */
    private final class ViewHolder {

        private TextView orderNumberText;
        private TextView orderTimeText;
        private TextView sumPeopleText;
        private TextView alreadyJoinText;
        private TextView membersText;
        private TextView dayText;
        private TextView hourText;
        private TextView minuteText;
        private TextView supplierText;
        private ImageView goodImage;
        private TextView goodNameText;
        private TextView goodPriceText;
        private TextView goodSumPriceText;
        private TextView totalAmountText;

    }
}
