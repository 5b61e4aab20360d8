/*
 * Shows a mixed list of MediaItem entries with icons by type, text, and an optional striped
 * background that cycles through four drawables. Goods and services show a red current price and a
 * struck-through older price, parsed from the subtitle and caption strings. Other types show the
 * subtitle as grey text instead. The shop read from UserSession in the constructor decides which
 * badge goods get. Each row's delete icon reports its position to the OnMediaActionListener set
 * through setListener.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MediaAddAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MediaItem> items;
	private OnMediaActionListener listener;
	/**
	 * When false, getView sets no background on any row.
	 */
	private boolean showStripes;
	/**
	 * Shop read once in the constructor. Only its isSupplier flag is used, to choose the badge on
	 * goods and services.
	 */
	private Shop user;

	public MediaAddAdapter(Context context, ArrayList<MediaItem> items, boolean showStripes) {
		this.context = context;
		this.items = items;
		this.showStripes = showStripes;
		this.user = UserSession.getShop(context);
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

		MediaItem item = items.get(position);

		MediaAddViewHolder mediaAddViewHolder = null;
		if (convertView == null) {
			mediaAddViewHolder = new MediaAddViewHolder();
			convertView = inflater.inflate(R.layout.item_media_add_list, null);
			mediaAddViewHolder.layoutBack = (LinearLayout) convertView.findViewById(R.id.media_list_back);
			mediaAddViewHolder.mediaImage = (ImageView) convertView.findViewById(R.id.media_image);
			mediaAddViewHolder.goodTypeIcon = (ImageView) convertView.findViewById(R.id.good_type);
			mediaAddViewHolder.mediaTypeIcon = (ImageView) convertView.findViewById(R.id.media_type);
			mediaAddViewHolder.name = (TextView) convertView.findViewById(R.id.media_name);
			mediaAddViewHolder.price = (TextView) convertView.findViewById(R.id.media_price);
			mediaAddViewHolder.content = (TextView) convertView.findViewById(R.id.media_content);
			mediaAddViewHolder.delete = (ImageView) convertView.findViewById(R.id.media_delete);
			convertView.setTag(mediaAddViewHolder);
		} else {
			mediaAddViewHolder = (MediaAddViewHolder) convertView.getTag();
		}

		if (showStripes) {
			// Cycles through four backgrounds by position; position 6 gives 6 % 4 = 2, so the
			// third drawable.
			if (position % 4 == 0) {
				mediaAddViewHolder.layoutBack.setBackgroundResource(R.drawable.common_list_back1);
			} else if (position % 4 == 1) {
				mediaAddViewHolder.layoutBack.setBackgroundResource(R.drawable.common_list_back2);
			} else if (position % 4 == 2) {
				mediaAddViewHolder.layoutBack.setBackgroundResource(R.drawable.common_list_back3);
			} else if (position % 4 == 3) {
				mediaAddViewHolder.layoutBack.setBackgroundResource(R.drawable.common_list_back4);
			}
		}

		// Every type other than GOOD and SERVICE takes this text branch. Audio, video and article
		// rows therefore hide the price and badge, and an empty subtitle is shown as a fixed
		// placeholder word.
		if (!item.getMediaType().equals(MediaItem.MediaType.GOOD) && !item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
			String content = item.getMediaSubtitle();
			mediaAddViewHolder.price.setVisibility(View.GONE);
			mediaAddViewHolder.goodTypeIcon.setVisibility(View.GONE);
			mediaAddViewHolder.content.setTextColor(Color.parseColor("#727272"));
			mediaAddViewHolder.content.setText(StringUtils.isEmpty(content) ? "未知" : content);
		} else {
			// For goods and services the subtitle holds the current price and the caption the
			// older one. Both must parse as floats, or Float.parseFloat throws
			// NumberFormatException. Both prices are formatted with 2 as the first argument, and
			// the older one is struck through.
			ViewUtils.setStrikeThrough(mediaAddViewHolder.price);
			float price = Float.parseFloat(item.getMediaSubtitle());
			float oldPrice = Float.parseFloat(item.getMediaCaption());
			mediaAddViewHolder.content.setTextColor(Color.parseColor("#FF0000"));
			mediaAddViewHolder.content.setText(StringUtils.formatFloat(2, price));
			mediaAddViewHolder.price.setVisibility(View.VISIBLE);
			mediaAddViewHolder.price.setText(StringUtils.formatFloat(2, oldPrice));
			mediaAddViewHolder.goodTypeIcon.setVisibility(View.VISIBLE);
			// A non-supplier shop sees the agent badge on agent items and the self badge
			// otherwise. A supplier shop always sees the self badge.
			if (!user.isSupplier()) {
				if (item.isAgent()) {
					mediaAddViewHolder.goodTypeIcon.setImageResource(R.drawable.good_item_agent);
				} else {
					mediaAddViewHolder.goodTypeIcon.setImageResource(R.drawable.good_item_self);
				}
			} else {
				mediaAddViewHolder.goodTypeIcon.setImageResource(R.drawable.good_item_self);
			}
		}

		mediaAddViewHolder.name.setText(item.getMediaTitle());

		// The type picks both the small type icon and a placeholder image. Any type not matched
		// here, GOOD included, gets the goods icon and the default goods picture.
		if (item.getMediaType().equals(MediaItem.MediaType.AUDIO)) {
			mediaAddViewHolder.mediaTypeIcon.setImageResource(R.drawable.media_type_audio);
			mediaAddViewHolder.mediaImage.setImageResource(R.drawable.media_audio_icon);
		} else if (item.getMediaType().equals(MediaItem.MediaType.VIDEO)) {
			mediaAddViewHolder.mediaTypeIcon.setImageResource(R.drawable.media_type_video);
			mediaAddViewHolder.mediaImage.setImageResource(R.drawable.media_video_icon);
		} else if (item.getMediaType().equals(MediaItem.MediaType.ARTICLE)) {
			mediaAddViewHolder.mediaTypeIcon.setImageResource(R.drawable.media_type_article);
			// Articles get no placeholder, so the image stays empty unless a URL loads below.
			mediaAddViewHolder.mediaImage.setImageDrawable(null);
		} else if (item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
			mediaAddViewHolder.mediaTypeIcon.setImageResource(R.drawable.media_type_service);
			mediaAddViewHolder.mediaImage.setImageResource(R.drawable.common_default_good);
		} else {
			mediaAddViewHolder.mediaTypeIcon.setImageResource(R.drawable.media_type_good);
			mediaAddViewHolder.mediaImage.setImageResource(R.drawable.common_default_good);
		}

		String url = item.getMediaImage();
		// The loader is called only for a non-empty URL; otherwise the placeholder set above
		// stays.
		if (!StringUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, mediaAddViewHolder.mediaImage);
		}

		// The listener field is read at click time, so a listener set after the row was drawn
		// still receives clicks. With no listener set, the click does nothing.
		mediaAddViewHolder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMediaDeleted(position);
				}
			}
		});

		return convertView;
	}

	private final class MediaAddViewHolder {
		private LinearLayout layoutBack;
		private ImageView mediaImage;
		private ImageView goodTypeIcon;
		private ImageView mediaTypeIcon;
		private TextView name;
		private TextView price;
		private TextView content;
		private ImageView delete;
	}

	public void setListener(OnMediaActionListener listener) {
		this.listener = listener;
	}
}
