/*
 * Builds editable rows for a variable number of text navigation entries, one per Fitment in the
 * list given to the constructor. getView reuses or inflates a row and numbers it. It shows a good,
 * sort or media preview chosen by the entry's type, or an add-link prompt otherwise, and binds a
 * delete button and a name field. Each action reaches the FitmentListener set via setListener as a
 * position, an integer action code and a text. The adapter never changes the list itself, and a
 * change made by the listener only appears once the adapter is notified.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Fitment;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.ui.shop.fitment.FitmentListener;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.ViewCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FitmentTextNavAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<Fitment> fitments;
    private LayoutInflater inflater;
    /**
     * Null until setListener is called; every handler checks it and drops events while it is
     * unset.
     */
    private FitmentListener listener;

    public FitmentTextNavAdapter(Context context,ArrayList<Fitment> list){
        this.context=context;
        this.fitments=list;
        inflater= LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The row count follows the list, unlike the fixed four rows of FitmentNavAdapter, so the
        // list alone decides how many entries appear.
        return fitments.size();
    }

    @Override
    public Object getItem(int i) {
        return fitments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position,View convertView,ViewGroup viewGroup){

        // Recycled rows keep the previous position's content, so every field, visibility and
        // handler below is set again on each call.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_fitment_nav_t_edit, null);
        }
        TextView navTitle=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.nav_title);
        final EditText navName=(EditText)ViewCacheUtil.findCachedView(convertView, R.id.nav_name);
        Button navDelete=(Button)ViewCacheUtil.findCachedView(convertView,R.id.nav_delete);
        TextView navAddLink=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.nav_addlink);

        LinearLayout addLinear=(LinearLayout)ViewCacheUtil.findCachedView(convertView, R.id.add_linear);
        LinearLayout goodLinear=(LinearLayout)ViewCacheUtil.findCachedView(convertView, R.id.good_linear);
        ImageView goodImage=(ImageView)ViewCacheUtil.findCachedView(convertView, R.id.good_image);
        TextView goodName=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.good_name);
        TextView goodPrice=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.good_price);
        Button goodChange=(Button)ViewCacheUtil.findCachedView(convertView, R.id.good_change);
        LinearLayout sortLinear=(LinearLayout)ViewCacheUtil.findCachedView(convertView, R.id.sort_linear);
        TextView sortName=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.sort_name);
        TextView sortNum=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.sort_count);
        Button sortChange=(Button)ViewCacheUtil.findCachedView(convertView, R.id.sort_change);

        Fitment fitment=fitments.get(position);
        // Titles are one-based: position 0 is labelled with 1.
        navTitle.setText("添加导航栏"+(position+1));
        int type=fitment.getType();
        // Both the type and its payload are required; type 1 with a null good falls through to the
        // add-link prompt.
        if(type==1&&fitment.getGood()!=null){
            addLinear.setVisibility(View.VISIBLE);
            goodLinear.setVisibility(View.VISIBLE);
            sortLinear.setVisibility(View.GONE);
            navAddLink.setVisibility(View.GONE);

            goodPrice.setTextColor(Color.parseColor("#ff0300"));
            // Placeholder reset so a recycled row doesn't keep another good's picture when this
            // good's first image is empty.
            goodImage.setImageResource(R.drawable.common_default_good);//默认图片
            if(fitment.getGood().getImage()!=null){
                String[] images=fitment.getGood().getImage();
                if(!StringUtils.isEmpty(images[0])) {
                    ImageLoader.getInstance().displayImage(images[0],goodImage);
                }
            }

            if(!StringUtils.isEmpty(fitment.getGood().getName())){
                goodName.setText(fitment.getGood().getName());
            }else{
                goodName.setText("");
            }
            if (!StringUtils.isEmpty(fitment.getGood().getPrice() + "")) {
                goodPrice.setText(String.valueOf(fitment.getGood().getPrice()));
            }
            // Sends code 601 with an empty text, the same code as the sort and media change
            // buttons and the add-link prompt.
            goodChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onFitmentAction(position, 601,"");
                    }
                }
            });
        }else if(type==2&&fitment.getSort()!=null){
            // The good block is hidden and the sort block shown; sortName keeps its previous text
            // when the sort's name is empty.
            addLinear.setVisibility(View.VISIBLE);
            navAddLink.setVisibility(View.GONE);
            goodLinear.setVisibility(View.GONE);
            sortLinear.setVisibility(View.VISIBLE);
            if(!StringUtils.isEmpty(fitment.getSort().getName())){
                sortName.setText(fitment.getSort().getName());
            }
            if(!StringUtils.isEmpty(fitment.getSort().getGoodsCount()+"")){
                sortNum.setText("共"+fitment.getSort().getGoodsCount()+"件商品");
            }
            sortChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onFitmentAction(position, 601,"");
                    }
                }
            });
        }
        else if(type==3&&fitment.getMedia()!=null)//媒体资料
        {
            addLinear.setVisibility(View.VISIBLE);
            goodLinear.setVisibility(View.VISIBLE);
            sortLinear.setVisibility(View.GONE);
            navAddLink.setVisibility(View.GONE);
            // The subtitle shown in the price field gets its own colour, so it doesn't keep the
            // good's price colour from a recycled row.
            goodPrice.setTextColor(Color.parseColor("#898989"));
            MediaItem mi=fitment.getMedia();
            // Audio and video keep a fixed icon; only other media types try the media image over
            // the default picture, unlike FitmentNavAdapter, which loads it for all types.
            if(mi.getMediaType().equals(MediaItem.MediaType.AUDIO)){
                goodImage.setImageResource(R.drawable.media_audio_icon);
            }else if(mi.getMediaType().equals(MediaItem.MediaType.VIDEO)){
                goodImage.setImageResource(R.drawable.media_video_icon);
            }else {
                goodImage.setImageResource(R.drawable.common_default_good);//默认图片

                if(mi.getMediaImage()!=null&&!StringUtils.isEmpty(mi.getMediaImage())) {
                    ImageLoader.getInstance().displayImage(mi.getMediaImage(), goodImage);
                }



            }

            if(!StringUtils.isEmpty(mi.getMediaTitle())){
                goodName.setText(mi.getMediaTitle());
            }else{
                goodName.setText("");
            }
            if(!StringUtils.isEmpty(mi.getMediaSubtitle())){
                goodPrice.setText(mi.getMediaSubtitle());
            }else{
                // An empty subtitle shows a fixed fallback text instead of the previous row's
                // value.
                goodPrice.setText("未知");
            }

            goodChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onFitmentAction(position, 601,"");
                    }
                }
            });
        }
        else{
            // Unknown types, and known types whose payload is null, show only the add-link prompt.
            addLinear.setVisibility(View.GONE);
            navAddLink.setVisibility(View.VISIBLE);
            navAddLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onFitmentAction(position, 601,"");
                    }
                }
            });
        }
        //首页不能被删除
        if(position==0){
            // Only the first entry hides its delete button; the handler below is still attached,
            // but a GONE view receives no clicks.
            navDelete.setVisibility(View.GONE);
        }else{
            navDelete.setVisibility(View.VISIBLE);
        }
        // Delete sends code 701 with the position captured at bind time; the adapter itself
        // removes nothing.
        navDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onFitmentAction(position, 701,"");
                }
            }
        });
        // Storing the current position on the EditText lets the watcher report the row shown now
        // rather than the one it was bound for.
        navName.setTag(position);
        navName.clearFocus();
        // The watcher from the previous bind is kept in the R.id.nav_name tag, and removing it
        // before adding the new one leaves each EditText with exactly one watcher.
        Object oldWatcher=navName.getTag(R.id.nav_name);
        if(oldWatcher instanceof TextWatcher){
            navName.removeTextChangedListener((TextWatcher)oldWatcher);
        }
        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The position is read from the tag when the edit happens, so edits on a recycled
                // view go to its current row.
                int p = (Integer)navName.getTag();
                if(listener!=null){
                    listener.onFitmentAction(p,301,editable.toString());
                }
            }
        };
        navName.addTextChangedListener(watcher);
        navName.setTag(R.id.nav_name, watcher);
        // The new watcher is already attached, so filling the field fires afterTextChanged and
        // reports the stored name, or an empty string, with code 301.
        navName.setText(StringUtils.isEmpty(fitment.getName())?"":fitment.getName());

        return convertView;
    }

    public void setListener(FitmentListener listener){
        // Replaces any earlier listener; handlers read this field when they fire, so rows already
        // drawn use the new one.
        this.listener=listener;
    }
}
