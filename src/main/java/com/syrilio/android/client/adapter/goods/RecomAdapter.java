/*
 * Lists the recommended goods being edited, one row per Fitment in the constructor's list, each
 * titled with its one-based index. A row shows its good's first image, name and price when the
 * entry has a good, and hides that block otherwise. The change button and the recom_delete button
 * forward codes 601 and 701 with the row's position to the FitmentListener set via setListener.
 * The adapter never edits the list itself.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Fitment;
import com.syrilio.android.client.ui.shop.fitment.FitmentListener;
import com.syrilio.android.client.view.ViewCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecomAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<Fitment> goods;
    private LayoutInflater inflater;
    /**
     * Null until setListener is called; both click handlers check it and ignore clicks while it is
     * unset.
     */
    private FitmentListener listener;

    public RecomAdapter(Context context,ArrayList<Fitment> list){
        this.context=context;
        this.goods=list;
        inflater= LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int i) {
        return goods.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position,View convertView,ViewGroup viewGroup){
        // A recycled convertView still shows its previous good, so the name, price, visibility and
        // handlers are set again on each call.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_fitment_recom_edit, null);
        }
        TextView recom_title=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.recom_title);
        Button recom_change=(Button)ViewCacheUtil.findCachedView(convertView, R.id.recom_delete);

        LinearLayout recom_goodLinear=(LinearLayout)ViewCacheUtil.findCachedView(convertView, R.id.recom_good_linear);
        ImageView recom_goodImage=(ImageView)ViewCacheUtil.findCachedView(convertView, R.id.recom_good_image);
        TextView recom_goodName=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.recom_good_name);
        TextView recom_goodPrice=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.recom_good_price);
        Button recom_goodChange=(Button)ViewCacheUtil.findCachedView(convertView, R.id.recom_good_change);

        Fitment fitment=goods.get(position);
        // Position 0 is labelled with 1.
        recom_title.setText("商品"+(position+1));
        if(fitment.getGood()!=null){
           recom_goodLinear.setVisibility(View.VISIBLE);
           if(fitment.getGood()!=null){
               // getImage() must not be null here; an empty array leaves the image as it is.
               String[] images=fitment.getGood().getImage();
               if(images.length>0){
                   ImageLoader.getInstance().displayImage(fitment.getGood().getImage()[0],recom_goodImage);
               }
           }
           // Name and price are set without empty checks, so a recycled row always shows the
           // current good's values.
           recom_goodName.setText(fitment.getGood().getName());
           recom_goodPrice.setText(String.valueOf(fitment.getGood().getPrice()));
           recom_goodChange.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if(listener!=null){
                       listener.onFitmentAction(position, 601,"");
                   }
               }
           });

        }else{
           // Entries without a good hide only the good block; the title and the recom_delete
           // button stay visible.
           recom_goodLinear.setVisibility(View.GONE);
        }
        // The button found under R.id.recom_delete sends code 701 with an empty text, and it is
        // bound for every row, with or without a good.
        recom_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onFitmentAction(position, 701,"");
                }
            }
        });
        return convertView;
    }

    public void setListener(FitmentListener listener){
        this.listener=listener;
    }
}
