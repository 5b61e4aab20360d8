/*
 * Binds the audio entries of a mixed MediaItem list to rows with a cover, name, category, source
 * label, time and insert control, in the same way the article adapter binds articles. The inserted
 * state is read by media id from the static map MediaAddInsetActivity.selectedMedia. A tap on
 * insert only passes the row position to the OnMediaActionListener, so a row shows as inserted
 * only when that map holds its id at the next bind. Optional check boxes record ticked positions
 * in checkedPositions.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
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
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 音频Adapter
 */
public class MediaAudioAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The list can hold mixed media; getView binds only the entries whose media type is AUDIO, and
     * it casts only those.
     */
    private ArrayList<MediaItem> items;
    private OnMediaActionListener insertListener;
    // 多选模式
    private boolean selectMode;
    // 当前选中的Item
    public HashMap<Integer, Boolean> checkedPositions = new HashMap<>();

    /*
       构造函数
    */
    public MediaAudioAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    /*
       Adapter 回调函数
    */
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AudioHolder holder;

        // New rows are inflated only when there is no view to recycle, and the holder tag saves
        // repeating the child lookups.
        if (convertView == null) {
            holder = new AudioHolder();
            convertView = inflater.inflate(R.layout.item_media_add_audio, null);

            holder.checkContainer = (LinearLayout) convertView.findViewById(R.id.audio_check_linear);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.audio_check_box);
            holder.background = (LinearLayout) convertView.findViewById(R.id.audio_list_back);
            holder.cover = (ImageView) convertView.findViewById(R.id.audio_image);
            holder.coverTop = (ImageView) convertView.findViewById(R.id.audio_image_top);
            holder.nameView = (TextView) convertView.findViewById(R.id.audio_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.audio_type);
            holder.sourceView = (TextView) convertView.findViewById(R.id.audio_source);
            holder.timeView = (TextView) convertView.findViewById(R.id.audio_time);
            holder.insertImage = (ImageView) convertView.findViewById(R.id.audio_insert_image);
            holder.insertText = (TextView) convertView.findViewById(R.id.audio_insert_text);
            convertView.setTag(holder);
        } else {
            holder = (AudioHolder) convertView.getTag();
        }

        MediaAudio item = null;
        // For an entry of another type, getView binds nothing and returns the view unchanged, so
        // it may still show an earlier audio row.
        if (items.get(position).getMediaType().equals(MediaItem.MediaType.AUDIO)) {
            item = (MediaAudio) items.get(position);

            // 背景图
            if (position % 4 == 0) {
                holder.background.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                holder.background.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                holder.background.setBackgroundResource(R.drawable.common_list_back3);
            } else if (position % 4 == 3) {
                holder.background.setBackgroundResource(R.drawable.common_list_back4);
            }

            // 封面
            ImageLoader.getInstance().displayImage(item.getImgUrl(), holder.cover);

            holder.coverTop.setVisibility(View.GONE);
            holder.nameView.setText(item.getName());
            holder.typeView.setText(item.getCategoryName());
            // A null type would throw NullPointerException from the String switch. Codes "2" and
            // "3" have their own labels, and every other value gets the default label.
            switch (item.getWemediaType()) {
                case "2":
                    holder.sourceView.setText("转载");
                    break;
                case "3":
                    holder.sourceView.setText("引用");
                    break;
                default:
                    holder.sourceView.setText("自建");
                    break;
            }
            holder.timeView.setText(item.getTime());

            // The inserted state is looked up by media id, so it follows the audio item rather
            // than its row position.
            if (MediaAddInsetActivity.selectedMedia.containsKey(item.getMediaId())) {
                // An inserted item gets unclickable controls and the inserted icon and text, and
                // no listener is set in this branch.
                holder.insertImage.setClickable(false);
                holder.insertText.setClickable(false);
                holder.insertImage.setImageResource(R.drawable.message_good_insert);
                holder.insertText.setText("已插入");
            } else {
                holder.insertImage.setClickable(true);
                holder.insertText.setClickable(true);
                holder.insertImage.setImageResource(R.drawable.message_good_uninsert);
                holder.insertText.setText("插入");

                // The icon and the text report the same position, and both listeners are rebound
                // on each bind so the captured position stays current.
                holder.insertImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (insertListener != null) {
                            insertListener.onMediaSelected(position);
                        }
                    }
                });

                holder.insertText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (insertListener != null) {
                            insertListener.onMediaSelected(position);
                        }
                    }
                });
            }

            holder.insertImage = (ImageView) convertView.findViewById(R.id.audio_insert_image);
            holder.insertText = (TextView) convertView.findViewById(R.id.audio_insert_text);

            // 是否选择模式
            if (selectMode) {
                // The stale listener is removed before setChecked so that restoring the tick
                // cannot be recorded under another row's position.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(checkedPositions.get(position) != null);
                holder.checkContainer.setVisibility(View.VISIBLE);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedPositions.put(position, true);
                        } else {
                            checkedPositions.remove(position);
                        }
                    }
                });
            } else {
                // Leaving select mode wipes all ticks the next time any row is bound.
                checkedPositions.clear();
                holder.checkContainer.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Insert taps are ignored while no listener is set.
     */
    public void setInsertListener(OnMediaActionListener listener) {
        this.insertListener = listener;
    }

    private final class AudioHolder {
        private LinearLayout checkContainer;    // Check按钮布局
        private CheckBox checkBox;              // Check按钮

        private LinearLayout background;        // 背景
        private ImageView cover;                // 封面图
        private ImageView coverTop;             // 封面置顶
        private TextView nameView;              // 标题
        private TextView sourceView;            // 资源
        private TextView typeView;              // 分类
        private TextView timeView;              // 时间
        private ImageView insertImage;          // 插入
        private TextView insertText;            // 插入文字
    }
}
