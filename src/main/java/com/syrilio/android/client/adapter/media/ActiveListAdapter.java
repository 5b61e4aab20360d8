/*
 * Drives the list of the user's own activities. Each row shows title, status image, upload date,
 * type and visibility, source, capped counters and a cover image, plus edit, manage, delete and
 * share actions. In edit mode a checkbox per row records selections in checkedStates, keyed by row
 * position; outside edit mode the map is emptied as rows are redrawn. Edit and manage open their
 * screens with the row's MediaActive as the "active" extra, and share opens ShareActivity. Delete
 * is only passed to the listener set through setOnDeleteListener, so removing the data and
 * refreshing is up to that listener.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.MediaActive;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.media.active.MyActiveEditActivity;
import com.syrilio.android.client.ui.media.active.MyActiveManageActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 我的活动
 * 
 */
public class ActiveListAdapter extends BaseAdapter {

	private Context context;
	private boolean editMode;
	private ArrayList<MediaActive> items;
	private OnItemDeleteListener deleteListener;
	private LayoutInflater inflater;
	// 用于记录用户选择 可多选
	public HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

	public ActiveListAdapter(Context context, ArrayList<MediaActive> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ActiveHolder holder;
		final MediaActive active = items.get(position);
		if (convertView == null) {
			holder = new ActiveHolder();

			convertView = inflater.inflate(R.layout.item_active_lists, null);
			holder.selectLayout = (LinearLayout) convertView
					.findViewById(R.id.active_check_linear);
			holder.backLayout = (LinearLayout) convertView
					.findViewById(R.id.list_back);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.active_check_box);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.active_title);
			holder.statusImage = (ImageView) convertView
					.findViewById(R.id.active_status);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.active_time);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.active_type);
			holder.fromText = (TextView) convertView
					.findViewById(R.id.active_from);
			holder.praiseText = (TextView) convertView
					.findViewById(R.id.active_praise);
			holder.joinText = (TextView) convertView
					.findViewById(R.id.active_join);
			holder.readText = (TextView) convertView
					.findViewById(R.id.active_read);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.comment_num);
			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.active_image);
			holder.editView = convertView.findViewById(R.id.active_edit);
			holder.managerView = convertView.findViewById(R.id.active_manager);
			holder.deleteView = convertView.findViewById(R.id.active_delete);
			holder.shareView = convertView.findViewById(R.id.active_share);
			convertView.setTag(holder);
		} else {
			holder = (ActiveHolder) convertView.getTag();
		}

		holder.titleText.setText(active.getTitle());

		// Row backgrounds cycle through four drawables by position. For example, position 5 gives
		// 5 % 4 == 1 and the second background.
		if (position % 4 == 0) {
			holder.backLayout.setBackgroundResource(R.drawable.common_list_back1);
		} else if (position % 4 == 1) {
			holder.backLayout.setBackgroundResource(R.drawable.common_list_back2);
		} else if (position % 4 == 2) {
			holder.backLayout.setBackgroundResource(R.drawable.common_list_back3);
		} else if (position % 4 == 3) {
			holder.backLayout.setBackgroundResource(R.drawable.common_list_back4);
		}
		// Only a status equal to this exact literal gets the finished image; any other status
		// shows the in-progress image. A null status throws here.
		if (active.getStatus().equals("已结束")) {
			holder.statusImage
					.setImageResource(R.drawable.media_active_finish);
		} else {
			holder.statusImage.setImageResource(R.drawable.media_active_ing);
		}
		String time = "上传时间:"
				+ DateUtils.format(active.getCreateTime(),
						DateUtils.DATE_FORMAT);
		holder.timeText.setText(time);

		String visable = "";
		if (active.isVisibleOut()) {
			visable = "对外可见";
		} else {
			visable = "对外不可见";
		}
		// An empty type falls back to the classification_no string resource, and the visibility
		// label is then appended after two spaces.
		String type = (StringUtils.isEmpty((active.getType())) ? context
				.getString(R.string.classification_no) : active.getType())
				+ "  " + visable;
		holder.typeText.setText(type);
		// Source value "3" gets the referenced label; every other value gets the self-created
		// label.
		String from = "来源:"
				+ (active.getFrom().equals("3") ? "引用" : "自建");
		holder.fromText.setText(from);

		// Counters above 1000 are shown as "1000+", so 1001 reads "1000+" while exactly 1000 still
		// reads "1000".
		String read = active.getReadNumber()>1000 ? "1000+" : active.getReadNumber() + "";
		String praise = active.getPraise()>1000 ? "1000+" : active.getPraise() + "";
		String join = active.getJoinNumber()>1000 ? "1000+" : active.getJoinNumber() + "";
		String comment =active.getComments()>1000 ? "1000+" : active.getComments() + "";
		holder.readText.setText(read);
		holder.praiseText.setText(praise);
		holder.joinText.setText(join);
		holder.commentText.setText(comment);

		// The default cover is set first so that a recycled row does not keep the previous item's
		// image, whether the URL is empty or the new image is still loading.
		holder.coverImage.setImageResource(R.drawable.common_default_good);
		String imageUrl = active.getImageUrl();
		if (!StringUtils.isEmpty(imageUrl)) {
			ImageLoader.getInstance().displayImage(imageUrl, holder.coverImage);
		}
		
		if (editMode) {

			// The listener is detached before setChecked so that restoring the saved state on a
			// recycled row does not fire the previous row's listener and write into checkedStates.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(checkedStates.get(position) != null);
			holder.selectLayout.setVisibility(View.VISIBLE);

			// The new listener captures this row's final position, so toggling adds or removes
			// exactly that key.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								checkedStates.put(position, true);
							} else {
								checkedStates.remove(position);
							}
						}
					});
		} else {
			// Rendering any row outside edit mode drops all selections, so getCheckedStates must
			// be read before setEditMode(false) refreshes the list.
			checkedStates.clear();
			holder.selectLayout.setVisibility(View.GONE);
		}

		// 编辑活动
		holder.editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyActiveEditActivity.class);
				intent.putExtra("active", active);
				context.startActivity(intent);

			}
		});
		// 管理活动
		holder.managerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MyActiveManageActivity.class);
				intent.putExtra("active", active);
				context.startActivity(intent);
			}
		});

		// 删除活动
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != deleteListener) {
					deleteListener.onItemDelete(position);
				}

			}
		});
		
		// 分享活动
		holder.shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up again at click time by the captured position, so it
				// reflects the list as it is when tapped.
				MediaActive active = items.get(position);
				String url = active.getShareUrl();

				String imgUrl = "";
				if (!StringUtils.isEmpty(active.getImageUrl())) {
					imgUrl = active.getImageUrl();
				}
				String title = active.getTitle();
				// The share text is the stored media_name preference, or an empty string if none
				// is stored, followed by the please_more_activity string resource.
				String content = PreferenceUtils.getStringOrDefault(context, "media_name", "");
				content = content + context.getString(R.string.please_more_activity);
				
				Intent intent = new Intent(context, ShareActivity.class);
				intent.putExtra("share_title", title);
				intent.putExtra("share_content", content);
				intent.putExtra("share_url", url);
				intent.putExtra("share_image", imgUrl);
				intent.putExtra("share_from", 3);
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	private final class ActiveHolder {
		private LinearLayout selectLayout;
		private CheckBox checkBox;
		private LinearLayout backLayout;
		private TextView titleText;
		private ImageView statusImage;
		private TextView timeText;
		private TextView typeText;
		private TextView fromText;
		private TextView praiseText;
		private TextView joinText;
		private TextView readText;
		private TextView commentText;
		private ImageView coverImage;
		private View editView;
		private View managerView;
		private View deleteView;
		private View shareView;
	}

	/**
	 * Without a listener, delete taps do nothing.
	 */
	public void setOnDeleteListener(OnItemDeleteListener listener) {
		this.deleteListener = listener;
	}

	public interface OnItemDeleteListener {
		public void onItemDelete(int position);
	}

	/**
	 * Changing the mode calls notifyDataSetChanged so that visible rows redraw with or without
	 * their checkboxes. That redraw is also what clears checkedStates when edit mode ends.
	 */
	public void setEditMode(boolean edit) {
		this.editMode = edit;
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * @return the checkedStates
	 */
	public HashMap<Integer, Boolean> getCheckedStates() {
		// Returns the live map, not a copy, so changes made by the caller show up in the checkbox
		// states.
		return checkedStates;
	}

}
