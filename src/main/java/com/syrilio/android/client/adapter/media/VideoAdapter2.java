/*
 * Renders MediaVideo entries as rows with a striped background and a cover image. Each row shows
 * the name, category, source, a reprint-or-quote label, the upload time, and browse, praise and
 * comment counts. The edit button starts MyVideoReprintActivity and the share button starts
 * ShareActivity, both with data from the row's video. The delete and order buttons report the row
 * position to the OnMediaActionListener. setSelectMode toggles checkboxes, and ticked positions
 * collect in checkedPositions, which is cleared when a row is drawn outside select mode.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.MediaVideo;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.media.video.MyVideoReprintActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAdapter2 extends BaseAdapter {

	private Context context;
	private ArrayList<MediaVideo> items;
	private LayoutInflater inflater;
	private OnMediaActionListener listener;

	/**
	 * Holds true for each ticked position and no entry for unticked ones. getCheckedPositions
	 * returns this same live map.
	 */
	public HashMap<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();

	private boolean selectMode;

	public VideoAdapter2(Context context, ArrayList<MediaVideo> items) {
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

		// Final copy of the position for the checkbox listener below to capture.
		final int pos = position;

		VideoViewHolder videoViewHolder = null;
		// Child views are looked up once per inflated row and kept in the tag, so recycled rows
		// reuse them.
		if (convertView == null) {
			videoViewHolder = new VideoViewHolder();
			convertView = inflater.inflate(R.layout.item_media_video, null);
			videoViewHolder.checkLinear = (LinearLayout) convertView.findViewById(R.id.video_check_linear);
			videoViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.video_check_box);
			videoViewHolder.listBack = (LinearLayout) convertView.findViewById(R.id.video_list_back);
			videoViewHolder.image = (ImageView) convertView.findViewById(R.id.video_image);
			videoViewHolder.imageTop = (ImageView) convertView.findViewById(R.id.video_image_top);
			videoViewHolder.name = (TextView) convertView.findViewById(R.id.video_name);
			videoViewHolder.type = (TextView) convertView.findViewById(R.id.video_type);
			videoViewHolder.from = (TextView) convertView.findViewById(R.id.video_from);
			videoViewHolder.source = (TextView) convertView.findViewById(R.id.video_source);
			videoViewHolder.time = (TextView) convertView.findViewById(R.id.video_time);
			videoViewHolder.browseNum = (TextView) convertView.findViewById(R.id.video_browse_num);
			videoViewHolder.praiseNum = (TextView) convertView.findViewById(R.id.video_praise_num);
			videoViewHolder.commentNum = (TextView) convertView.findViewById(R.id.video_comment_num);
			videoViewHolder.editButton = (LinearLayout) convertView.findViewById(R.id.video_edit);
			videoViewHolder.deleteButton = (LinearLayout) convertView.findViewById(R.id.video_delete);
			videoViewHolder.orderButton = (LinearLayout) convertView.findViewById(R.id.video_order);
			videoViewHolder.shareButton = (LinearLayout) convertView.findViewById(R.id.video_share);
			convertView.setTag(videoViewHolder);
		} else {
			videoViewHolder = (VideoViewHolder) convertView.getTag();
		}

		final MediaVideo video = items.get(position);

		// One of four backgrounds by position modulo 4; row 5 gives 5 % 4 = 1, so the second
		// drawable.
		if (position % 4 == 0) {
			videoViewHolder.listBack.setBackgroundResource(R.drawable.common_list_back1);
		} else if (position % 4 == 1) {
			videoViewHolder.listBack.setBackgroundResource(R.drawable.common_list_back2);
		} else if (position % 4 == 2) {
			videoViewHolder.listBack.setBackgroundResource(R.drawable.common_list_back3);
		} else if (position % 4 == 3) {
			videoViewHolder.listBack.setBackgroundResource(R.drawable.common_list_back4);
		}

		// Clearing the image when there is no URL stops a recycled row from showing the previous
		// video's cover.
		if (!StringUtils.isEmpty(video.getImgUrl())) {
			ImageLoader.getInstance().displayImage(video.getImgUrl(), videoViewHolder.image);
		} else {
			videoViewHolder.image.setImageDrawable(null);
		}

		// The overlay image is hidden on every row.
		videoViewHolder.imageTop.setVisibility(View.GONE);

		videoViewHolder.name.setText(video.getName());

		videoViewHolder.type.setText(video.getCategoryName());

		// isSource is true when the source is empty, and in that case a placeholder word is shown
		// instead of the source.
		boolean isSource = StringUtils.isEmpty(video.getSource());
		videoViewHolder.source.setText(isSource ? "无" : video.getSource());
		// Type "3" gets the quote label. Type "2" and every other value fall through to the
		// reprint label.
		switch (video.getWemediaType()) {
		case "2":
			videoViewHolder.from.setText("转载");
			break;
		case "3":
			videoViewHolder.from.setText("引用");
			break;
		default:
			videoViewHolder.from.setText("转载");
			break;
		}

		// The time value is shown as returned, with a fixed prefix and no date formatting.
		String time = "上传时间:" + video.getTime();
		videoViewHolder.time.setText(time);

		videoViewHolder.browseNum.setText(String.valueOf(video.getBrowseNum()));

		videoViewHolder.praiseNum.setText(String.valueOf(video.getPraiseNum()));

		videoViewHolder.commentNum.setText(String.valueOf(video.getCommentNum()));

		if (selectMode) {
			// The old listener is detached before setChecked. Otherwise restoring a recycled row's
			// state would fire the previous row's listener and change that row's entry in the map.
			videoViewHolder.checkBox.setOnCheckedChangeListener(null);
			// Ticked means the position has any entry in the map.
			videoViewHolder.checkBox.setChecked(checkedPositions.get(position) == null ? false : true);
			videoViewHolder.checkLinear.setVisibility(View.VISIBLE);
			videoViewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						checkedPositions.put(pos, true);
					} else {
						checkedPositions.remove(pos);
					}
				}
			});
		} else {
			// Drawing any row outside select mode empties the whole selection.
			checkedPositions.clear();
			videoViewHolder.checkLinear.setVisibility(View.GONE);
		}

		// Type "3" videos cannot be edited, so for them the button only shows a toast. Other
		// videos open MyVideoReprintActivity with the video in the extra named "video". That
		// putExtra call requires MediaVideo to be Parcelable or Serializable.
		videoViewHolder.editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (video.getWemediaType().equals("3")) {
					ToastUtils.showToast(context, "引用视频无法编辑");
				} else {
					Intent intent = new Intent(context, MyVideoReprintActivity.class);
					intent.putExtra("video", video);
					// Started from the adapter's context. If that context is not an Activity,
					// Android needs FLAG_ACTIVITY_NEW_TASK on the intent.
					context.startActivity(intent);
				}
			}
		});

		// Delete and order only report the row position; the listener handles the action.
		videoViewHolder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMediaDeleted(position);
				}
			}
		});

		videoViewHolder.orderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMediaMoved(position);
				}
			}
		});

		// Builds a share request from the video. It carries a title made of a fixed prefix plus
		// the video name, fixed body text, the detail page URL, the cover URL and a share_from
		// code of 3.
		videoViewHolder.shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = "【掌灯视频】" + video.getName();
				Intent shareIntent = new Intent(context, ShareActivity.class);
				shareIntent.putExtra("share_title", title);
				shareIntent.putExtra("share_content", "扫条码，看绘本动画，听专家讲亲子教育课！");
				shareIntent.putExtra("share_url", video.getDetailUrl());
				shareIntent.putExtra("share_image", video.getImgUrl());
				shareIntent.putExtra("share_from", 3);
				context.startActivity(shareIntent);
			}
		});

		return convertView;
	}

	private final class VideoViewHolder {
		private LinearLayout checkLinear;
		private CheckBox checkBox;
		private LinearLayout listBack;
		private ImageView image;
		private ImageView imageTop;
		private TextView name;
		private TextView source;
		private TextView from;
		private TextView type;
		private TextView time;
		private TextView browseNum;
		private TextView praiseNum;
		private TextView commentNum;
		private LinearLayout editButton;
		private LinearLayout deleteButton;
		private LinearLayout orderButton;
		private LinearLayout shareButton;
	}

	public void setListener(OnMediaActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The redraw shows or hides every visible checkbox. Switching the mode off also clears the
	 * selection during that redraw.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;

		notifyDataSetChanged();
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<Integer, Boolean> getCheckedPositions() {
		return checkedPositions;
	}
}
