/*
 * Builds the editor rows for a fixed set of four navigation entries, each drawn from the Fitment
 * at the same index of the list given to the constructor. getView inflates or reuses a row and
 * fills its title, icon and name. It then shows one of three link previews (good, sort or media)
 * chosen by the entry's type, or an add-link prompt when the type is unknown or its payload is
 * null. Every user action goes to the FitmentListener set through setListener as a position, an
 * integer action code and a text, and name edits carry the new text. Nothing is written back to
 * the Fitment objects here, so the listener owns any change to the data.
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
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.ViewCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FitmentNavAdapter extends BaseAdapter{

    private Context context;
    /**
     * Backing list, read by index only; it must hold at least four entries, because getCount
     * reports four whatever its size.
     */
    private ArrayList<Fitment> fitments;
    private LayoutInflater inflater;
    /**
     * Stays null until setListener is called; every click and text handler checks it, so events
     * raised before then are dropped.
     */
    private FitmentListener listener;

    public FitmentNavAdapter(Context context,ArrayList<Fitment> list){
        this.context=context;
        this.fitments=list;
        inflater= LayoutInflater.from(this.context);
    }

    /**
     *
     * 固定显示4个导航栏 不能添加
     */
    @Override
    public int getCount() {
        // Ignores fitments.size(), so positions 0 to 3 are always requested, and a shorter list
        // makes fitments.get in getView throw IndexOutOfBoundsException.
        return 4;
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

        // A non-null convertView still carries the content of whatever position it showed before,
        // which is why every field and click handler below is set again on each call.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_fitment_nav_i_edit, null);
        }
        TextView navTitle=(TextView)ViewCacheUtil.findCachedView(convertView, R.id.nav_title);
        CircleImageView navImage=(CircleImageView)ViewCacheUtil.findCachedView(convertView, R.id.nav_image);
        final EditText navName=(EditText)ViewCacheUtil.findCachedView(convertView, R.id.nav_name);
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
        // Titles are one-based, so position 0 is labelled with 1.
        navTitle.setText("添加导航栏"+(position+1));
        // Resets the icon first so that a recycled row doesn't keep another entry's picture when
        // this entry has no image; a non-empty image then replaces it asynchronously.
        navImage.setImageResource(R.drawable.fitment_add_image);
        if(!StringUtils.isEmpty(fitment.getImage())){
            if(fitment.getImage().startsWith("http")) {
                ImageLoader.getInstance().displayImage(fitment.getImage(),navImage);
            }else{
                ImageLoader.getInstance().displayImage("file://"+fitment.getImage(),navImage);
            }
        }
        int type=fitment.getType();

        // Both the type and its payload are required; type 1 with a null good falls through to the
        // add-link prompt at the end.
        if(type==1&&fitment.getGood()!=null){
            //goodLinear和sortLinear是两种不同的显示方式
            addLinear.setVisibility(View.VISIBLE);
            goodLinear.setVisibility(View.VISIBLE);
            sortLinear.setVisibility(View.GONE);
            navAddLink.setVisibility(View.GONE);

            // Placeholder that stays when the good's first image is empty and is shown until a
            // non-empty one loads.
            goodImage.setImageResource(R.drawable.common_default_good);//默认图片
            //商品价格字体颜色
            goodPrice.setTextColor(Color.parseColor("#ff0300"));
            if(fitment.getGood().getImage()!=null){
                String[] images=fitment.getGood().getImage();
                if(!StringUtils.isEmpty(images[0])) {
                    ImageLoader.getInstance().displayImage(images[0],goodImage);
                }
            }
            if(!StringUtils.isEmpty(fitment.getGood().getName())){
                goodName.setText(fitment.getGood().getName());
            }else{
                // Clearing the name keeps a recycled row from showing the previous good's name.
                goodName.setText("");
            }
            if(!StringUtils.isEmpty(fitment.getGood().getPrice()+"")){
                goodPrice.setText(String.valueOf(fitment.getGood().getPrice()));
            }
            // Sends code 601 with an empty text, the same code used by the sort and media change
            // buttons and by the add-link prompt.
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
                // The count sits between two fixed text parts, e.g. a count of 12 gives 共12件商品.
                sortNum.setText("共"+fitment.getSort().getGoodsCount()+"件商品");
            }
            sortChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onFitmentAction(position,601,"");
                    }
                }
            });
        }
        else if(type==3&&fitment.getMedia()!=null)//媒体资料
        {
            // Media reuses the good block: the title goes in the name field and the subtitle in
            // the price field, which is recoloured so it doesn't keep the good's price colour.
            addLinear.setVisibility(View.VISIBLE);
            goodLinear.setVisibility(View.VISIBLE);
            sortLinear.setVisibility(View.GONE);
            navAddLink.setVisibility(View.GONE);
            goodPrice.setTextColor(Color.parseColor("#898989"));
            MediaItem mi=fitment.getMedia();
            // An icon is picked by media type, and a non-empty media image then replaces whichever
            // icon was set, for audio and video alike.
            if(mi.getMediaType().equals(MediaItem.MediaType.AUDIO)){
                goodImage.setImageResource(R.drawable.media_audio_icon);
            }else if(mi.getMediaType().equals(MediaItem.MediaType.VIDEO)){
                goodImage.setImageResource(R.drawable.media_video_icon);
            }else {
                goodImage.setImageResource(R.drawable.common_default_good);//默认图片
            }
            if(!StringUtils.isEmpty(mi.getMediaImage())) {
                ImageLoader.getInstance().displayImage(mi.getMediaImage(),goodImage);
            }
            if(!StringUtils.isEmpty(mi.getMediaTitle())){
                goodName.setText(mi.getMediaTitle());
            }else{
                goodName.setText("");
            }
            if(!StringUtils.isEmpty(mi.getMediaSubtitle())){
                goodPrice.setText(mi.getMediaSubtitle());
            }else{
                // An empty subtitle shows a fixed fallback text instead of keeping the previous
                // row's value.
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
            // Unknown types, and known types whose payload is null, hide the preview block and
            // show only the add-link prompt.
            addLinear.setVisibility(View.GONE);
            navAddLink.setVisibility(View.VISIBLE);
            navAddLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onFitmentAction(position,601,"");
                    }
                }
            });
        }
        // The icon sends code 201 with an empty text, apart from the 601 link actions.
        navImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onFitmentAction(position, 201,"");
                }
            }
        });
        // Storing the current position on the EditText lets the single watcher attached to this
        // view report the row it shows now rather than the row it was created for.
        navName.setTag(position);
        navName.clearFocus();
        // The R.id.nav_name tag marks that a watcher was already added, so a recycled view keeps
        // one watcher instead of gaining another on every bind.
        if(navName.getTag(R.id.nav_name)==null){
        navName.setTag(R.id.nav_name, Boolean.TRUE);
        navName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The position is read from the tag when the edit happens; a captured position
                // would go stale once the row is recycled.
                int p = (Integer)navName.getTag();
                if(listener!=null){
                    listener.onFitmentAction(p,301,editable.toString());
                }
            }
        });
        }
        // This runs after the watcher is attached, so filling the field also fires
        // afterTextChanged and reports the stored name, or an empty string, with code 301 for this
        // position.
        navName.setText(StringUtils.isEmpty(fitment.getName())?"":fitment.getName());

        return convertView;
    }

    /**
     * 设置事件监听
     */
    public void setListener(FitmentListener listener){
        // Replaces any earlier listener; rows already drawn use the new one, because the handlers
        // read this field when they fire.
        this.listener=listener;
    }

}
