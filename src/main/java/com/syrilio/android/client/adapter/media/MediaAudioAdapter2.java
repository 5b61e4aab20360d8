/*
 * Shows a list of MediaAudio items as rows with a rotating background, cover image, name,
 * category, source, origin label, upload time and counts, each with edit, delete, move and share
 * buttons. Rows are reused through an AudioViewHolder kept as the view's tag. In edit mode each
 * row shows a checkbox, and checkedItems records the checked positions. The map is cleared
 * whenever a row is bound outside edit mode. Delete and move are passed to the
 * OnMediaActionListener with the row's position. Edit and share start MyAudioEditActivity and
 * ShareActivity directly from the adapter's context.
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
import com.syrilio.android.client.model.MediaAudio;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.media.audio.MyAudioEditActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaAudioAdapter2 extends BaseAdapter
{
	private Context context;
	private ArrayList<MediaAudio> items;
	private LayoutInflater inflater;

	private boolean editMode;
	/**
	 * Holds the positions of checked rows; only the key's presence matters. The map is public and
	 * also returned by getCheckedItems, so callers share it.
	 */
	public HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
	/**
	 * May be null; delete and move clicks then do nothing.
	 */
	private OnMediaActionListener listener;

	public MediaAudioAdapter2(Context context, ArrayList<MediaAudio> items)
	{
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int item)
	{
		return items.get(item);
	}

	@Override
	public long getItemId(int id)
	{
		// The row position doubles as the item id.
		return id;
	}

	@Override
	public View getView(final int position, View view,
						ViewGroup parent)
	{
		final AudioViewHolder holder;
		// Inflates and looks up child views only when no recycled row is supplied; otherwise the
		// holder comes from the tag.
		if (view == null)
		{
			holder = new AudioViewHolder();
			view = inflater.inflate(R.layout.item_media_audio, null);
			holder.checkLinear = (LinearLayout) view.findViewById(R.id.audio_check_linear);
			holder.checkBox = (CheckBox) view.findViewById(R.id.audio_check_box);
			holder.backLayout = (LinearLayout) view.findViewById(R.id.audio_list_back);//item背景
			holder.image = (ImageView) view.findViewById(R.id.audio_image);//图像
			holder.imageTop = (ImageView) view.findViewById(R.id.audio_image_top);//顶级音频图标
			holder.name = (TextView) view.findViewById(R.id.audio_name);//名字
			holder.type = (TextView) view.findViewById(R.id.audio_type);
			holder.from = (TextView) view.findViewById(R.id.audio_from);
			holder.source = (TextView) view.findViewById(R.id.audio_source);
			holder.time = (TextView) view.findViewById(R.id.audio_time);
			holder.browseNum = (TextView) view.findViewById(R.id.audio_browse_num);
			holder.praiseNum = (TextView) view.findViewById(R.id.audio_praise_num);
			holder.commentNum = (TextView) view.findViewById(R.id.audio_comment_num);
			holder.editButton = (LinearLayout) view.findViewById(R.id.audio_edit);
			holder.deleteButton = (LinearLayout) view.findViewById(R.id.audio_delete);
			holder.orderButton = (LinearLayout) view.findViewById(R.id.audio_order);
			holder.shareButton = (LinearLayout) view.findViewById(R.id.audio_share);
			view.setTag(holder);
		} else
		{
			holder = (AudioViewHolder) view.getTag();
		}
		
		final MediaAudio audio = items.get(position);
		
		// Cycles through four backgrounds by position modulo 4; for example, position 6 gives 6 %
		// 4 = 2 and uses common_list_back3. Because positions are never negative, exactly one
		// branch matches.
		if (position % 4 == 0)
		{
			holder.backLayout.setBackgroundResource(R.drawable.common_list_back1);
		} else if (position % 4 == 1)
		{
			holder.backLayout.setBackgroundResource(R.drawable.common_list_back2);
		} else if (position % 4 == 2)
		{
			holder.backLayout.setBackgroundResource(R.drawable.common_list_back3);
		} else if (position % 4 == 3)
		{
			holder.backLayout.setBackgroundResource(R.drawable.common_list_back4);
		}
		//加载音频图像
		if (!StringUtils.isEmpty(audio.getImgUrl()))
		{
			ImageLoader.getInstance().displayImage(audio.getImgUrl(), holder.image);
		} else
		{
			// With no image URL the image is cleared, so a recycled row does not show the previous
			// cover.
			holder.image.setImageDrawable(null);
		}
		
		// The top-audio icon is hidden on every row in this adapter.
		holder.imageTop.setVisibility(View.GONE);
		holder.name.setText(audio.getName());
		holder.type.setText(audio.getCategoryName());
		if (!StringUtils.isEmpty(audio.getSource()))
		{
			holder.source.setText(audio.getSource());
		} else
		{
			// An empty source shows "无" (none).
			holder.source.setText("无");
		}
		// Type "2" is labelled as reposted, "3" as quoted, and any other value as self-created.
		switch (audio.getWemediaType())
		{
		case "2":
			holder.from.setText("转载");
			break;
		case "3":
			holder.from.setText("引用");
			break;
		default:
			holder.from.setText("自建");
			break;
		}
		// The time is shown after a fixed upload-time prefix.
		holder.time.setText("上传时间:"+audio.getTime());
		holder.browseNum.setText(String.valueOf(audio.getBrowseNum()));
		holder.praiseNum.setText(String.valueOf(audio.getPraiseNum()));
		holder.commentNum.setText(String.valueOf(audio.getCommentNum()));

		if (editMode)
		{
			// Detaching the old listener first keeps setChecked on a recycled checkbox from
			// updating the previous row's position.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(checkedItems.get(position) != null);
			holder.checkLinear.setVisibility(View.VISIBLE);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{

					if (isChecked)
					{
						checkedItems.put(position, true);
					} else
					{
						checkedItems.remove(position);
					}
				}
			});
		} else
		{
			// Binding any row in normal mode empties the selection.
			checkedItems.clear();
			holder.checkLinear.setVisibility(View.GONE);
		}

		//编辑按钮
		holder.editButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Types "2" and "3", the reposted and quoted items, are refused with a toast; only
				// other types open the editor.
				if (audio.getWemediaType().equals("3") || audio.getWemediaType().equals("2"))
				{
					ToastUtils.showToast(context, "引用音频无法编辑");
				} else
				{
					Intent intent = new Intent(context, MyAudioEditActivity.class);
					// Passes the whole MediaAudio as an extra, so MediaAudio must be Serializable
					// or Parcelable for this call to compile.
					intent.putExtra("audio", audio);
					context.startActivity(intent);
				}
			}
		});
		//删除按钮
		holder.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onMediaDeleted(position);
				}
			}
		});
		//移动至分类按钮
		holder.orderButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onMediaMoved(position);
				}
			}
		});
		
		holder.shareButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The share title is the audio name after a fixed bracketed prefix; the body text
				// is a fixed message that does not depend on the item.
				String title = "【星河听书】"+audio.getName();
				String content = "扫条码，听故事，数千本有声书，让你一次听过够！";
				Intent intent = new Intent(context,
						ShareActivity.class);
				intent.putExtra("share_title", title);
				intent.putExtra("share_content", content);
				// Uses the item's detail URL as the shared link and its cover URL as the shared
				// image.
				intent.putExtra("share_url", audio.getDetailUrl());
				intent.putExtra("share_image",
						audio.getImgUrl());
				intent.putExtra("share_from", 3);
				context.startActivity(intent);
			}
		});

		return view;
	}

	public void setListener(OnMediaActionListener listener)
	{
		this.listener = listener;
	}

	public void setEditMode(boolean editMode)
	{
		this.editMode = editMode;
		// Redraws every visible row so the checkboxes show or hide; turning edit mode off also
		// clears checkedItems during that redraw.
		this.notifyDataSetChanged();
	}

	public boolean isEditMode()
	{
		return editMode;
	}

	public HashMap<Integer, Boolean> getCheckedItems()
	{
		// Returns the live map, not a copy.
		return checkedItems;
	}

	/**
	 * Caches the child views of one inflated row for reuse when the row is recycled.
	 */
	private final class AudioViewHolder
	{
		private LinearLayout checkLinear;
		private CheckBox checkBox;
		private LinearLayout backLayout;
		private ImageView image;
		private ImageView imageTop;
		private TextView name;
		private TextView source;//来源
		private TextView from;//转载或引用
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
}
