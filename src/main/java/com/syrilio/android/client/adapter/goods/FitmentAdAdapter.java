/*
 * Backs an editor list of advertisement slots, each pairing an image with an optional link target.
 * getView decides the link area from the Fitment's type: 1 shows a goods item, 2 a category, and 3
 * a media item drawn into the goods views. Any other type, or a null target object, shows an "add
 * link" prompt instead. Each click is forwarded to a single FitmentListener as
 * onFitmentAction(position, code, ""). The link controls send 601, the image sends 201 and the
 * delete button sends 701.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.graphics.Color;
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
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.ui.shop.fitment.FitmentListener;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.ViewCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * class: FitmentAdAdapter
 */
public class FitmentAdAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	private ArrayList<Fitment> ads;

	private FitmentListener listener;


	public FitmentAdAdapter(Context context, ArrayList<Fitment> ads){
		this.context = context;
		this.ads = ads;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object getItem(int i) {
		return ads.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Views are fetched through ViewCacheUtil on every bind. Visibility, text color and
		// listeners are reset each time because recycled rows may have shown a different type.
		if (view == null) view = inflater.inflate(R.layout.item_fitment_ad_s_edit, null);
		final TextView adTitle = (TextView) ViewCacheUtil.findCachedView(view, R.id.ad_title);
		Button adDelete = (Button) ViewCacheUtil.findCachedView(view,R.id.ad_delete);
		final ImageView adImage = (ImageView) ViewCacheUtil.findCachedView(view, R.id.ad_image);
		final TextView adaddLink = (TextView) ViewCacheUtil.findCachedView(view, R.id.ad_addlink);
		LinearLayout addLinear = (LinearLayout) ViewCacheUtil.findCachedView(view, R.id.add_linear);
		//商品
		LinearLayout goodLinear = (LinearLayout) ViewCacheUtil.findCachedView(view, R.id.good_linear);
		ImageView goodImage = (ImageView) ViewCacheUtil.findCachedView(view, R.id.good_image);
		TextView goodName = (TextView) ViewCacheUtil.findCachedView(view, R.id.good_name);
		TextView goodPrice = (TextView) ViewCacheUtil.findCachedView(view, R.id.good_price);
		Button goodChange = (Button) ViewCacheUtil.findCachedView(view, R.id.good_change);
		//分类
		LinearLayout sortLinear = (LinearLayout) ViewCacheUtil.findCachedView(view, R.id.sort_linear);
		TextView sortName = (TextView) ViewCacheUtil.findCachedView(view, R.id.sort_name);
		TextView goodCount = (TextView) ViewCacheUtil.findCachedView(view, R.id.sort_count);
		Button sortChange = (Button) ViewCacheUtil.findCachedView(view, R.id.sort_change);

		Fitment fitment = ads.get(position);
		// Titles are one-based: position 0 reads "添加第1张广告".
		adTitle.setText("添加第"+(position+1)+"张广告");

		adImage.setImageResource(R.drawable.fitment_add_image);
		if(!StringUtils.isEmpty(fitment.getImage())){
			if(fitment.getImage().startsWith("http")){
				ImageLoader.getInstance().displayImage(fitment.getImage(), adImage);
			}else{
				ImageLoader.getInstance().displayImage("file://"+fitment.getImage(), adImage);
			}
		}else{
			adImage.setImageResource(R.drawable.fitment_add_image);
		}

		//设置商品
		int type = fitment.getType();
		if(type == 1 && fitment.getGood() != null){
			addLinear.setVisibility(View.VISIBLE);
			goodLinear.setVisibility(View.VISIBLE);
			sortLinear.setVisibility(View.GONE);
			adaddLink.setVisibility(View.GONE);
			// Price color is set per type because type 3 reuses the same TextView in grey. Without
			// this, a recycled media row would leave goods prices grey.
			goodPrice.setTextColor(Color.parseColor("#ff0300"));
			goodImage.setImageResource(R.drawable.common_default_good);
			if(fitment.getGood().getImage() != null){
				String[] images = fitment.getGood().getImage();
				// Only the first image of the goods item is shown. The default goods drawable
				// stays when it is empty.
				if(!StringUtils.isEmpty(images[0])){
					ImageLoader.getInstance().displayImage(images[0], goodImage);
				}
			}

			if(!StringUtils.isEmpty(fitment.getGood().getName())){
				goodName.setText(fitment.getGood().getName());
			}
			if(!StringUtils.isEmpty(""+fitment.getGood().getPrice())){
				goodPrice.setText(String.valueOf(fitment.getGood().getPrice()));
			}
			goodChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onFitmentAction(position, 601, "");
					}
				}
			});
		}else if(type == 2 && fitment.getSort() != null){
			addLinear.setVisibility(View.VISIBLE);
			adaddLink.setVisibility(View.GONE);
			goodLinear.setVisibility(View.GONE);
			sortLinear.setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(fitment.getSort().getName())){
				sortName.setText(fitment.getSort().getName());
			}
			if(!StringUtils.isEmpty(""+fitment.getSort().getGoodsCount())){
				goodCount.setText("共"+fitment.getSort().getGoodsCount()+"件商品");
			}
			sortChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onFitmentAction(position, 601, "");
					}
				}
			});
		}else if(type == 3 && fitment.getMedia() != null){
			// Media items reuse the goods layout: the title goes into goodName and the subtitle
			// into goodPrice, with "未知" when none is set.
			addLinear.setVisibility(View.VISIBLE);
			goodLinear.setVisibility(View.VISIBLE);
			sortLinear.setVisibility(View.GONE);
			adaddLink.setVisibility(View.GONE);
			goodPrice.setTextColor(Color.parseColor("#898989"));
			MediaItem item = fitment.getMedia();
			// The icon is chosen by media type first. A non-empty media image then replaces it
			// once loaded.
			if (item.getMediaType().equals(MediaItem.MediaType.AUDIO)) {
				goodImage.setImageResource(R.drawable.media_audio_icon);
			} else if (item.getMediaType().equals(MediaItem.MediaType.VIDEO)) {
				goodImage.setImageResource(R.drawable.media_video_icon);
			} else {
				goodImage.setImageResource(R.drawable.common_default_good);
			}
			if(!StringUtils.isEmpty(item.getMediaImage())){
				ImageLoader.getInstance().displayImage(item.getMediaImage(), goodImage);
			}
			if(!StringUtils.isEmpty(item.getMediaTitle())){
				goodName.setText(item.getMediaTitle());
			}
			if(!StringUtils.isEmpty(item.getMediaSubtitle())){
				goodPrice.setText(item.getMediaSubtitle());
			}else{
				goodPrice.setText("未知");
			}

			goodChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onFitmentAction(position, 601, "");
					}
				}
			});
		}else{
			// Fallback for unknown types or missing target objects: only the add-link prompt is
			// visible, and it sends the same 601 code as the change buttons.
			addLinear.setVisibility(View.GONE);
			adaddLink.setVisibility(View.VISIBLE);
			adaddLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onFitmentAction(position, 601, "");
					}
				}
			});
		}

		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onFitmentAction(position, 201, "");
				}
			}
		});
		// The first slot has no delete button, so at least one ad slot always remains in the list.
		if (position == 0) {
			adDelete.setVisibility(View.GONE);
		} else{
			adDelete.setVisibility(View.VISIBLE);
		}
		adDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onFitmentAction(position, 701, "");
				}
			}
		});
		return view;
	}

	/**
	 * Without a listener, every click in the rows is ignored.
	 */
	public void setListener(FitmentListener listener){
		this.listener = listener;
	}
}
