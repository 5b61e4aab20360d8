/*
 * Binds a list of MediaItem entries to rows, filling only the entries whose media type is VIDEO
 * and reading them as MediaVideo. Each row shows a cover image, name, type, a source label decoded
 * from the source code, the time string and an insert button. An item whose media id is already in
 * the static selectedMedia map of MediaAddInsetActivity shows as inserted and cannot be tapped.
 * Otherwise a tap passes the row position to the listener set through setInsertListener. In select
 * mode a check box per row records ticked positions in checkedPositions, and binding any video row
 * outside it empties that map.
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
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaVideo;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MediaItem> items;
    private LayoutInflater inflater;

    // 多选模式
    private boolean selectMode;
    /**
     * Keys are row positions, present only while that row is ticked, with the value always true.
     */
    public HashMap<Integer, Boolean> checkedPositions = new HashMap<>();

    public VideoAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        this.items = items;
        // The inflater is created once here and reused by every getView call.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        VideoViewHolder videoViewHolder = null;
        // A new view gets its child views looked up once and kept in a holder stored as the tag; a
        // recycled view takes the holder back from its tag.
        if (null == view) {
            videoViewHolder = new VideoViewHolder();
            view = inflater.inflate(R.layout.item_media_add_video, null);

            videoViewHolder.checkLayout = (LinearLayout) view.findViewById(R.id.video_check_linear);
            videoViewHolder.checkBox = (CheckBox) view.findViewById(R.id.video_check_box);
            videoViewHolder.backLayout = (LinearLayout) view.findViewById(R.id.video_list_back);
            videoViewHolder.image = (ImageView) view.findViewById(R.id.video_image);
            videoViewHolder.name = (TextView) view.findViewById(R.id.video_name);
            videoViewHolder.type = (TextView) view.findViewById(R.id.video_type);
            videoViewHolder.source = (TextView) view.findViewById(R.id.video_source);
            videoViewHolder.time = (TextView) view.findViewById(R.id.video_time);
            videoViewHolder.insertText = (TextView) view.findViewById(R.id.video_insert_text);
            videoViewHolder.insertImage = (ImageView) view.findViewById(R.id.video_insert_image);

            view.setTag(videoViewHolder);
        } else {
            videoViewHolder = (VideoViewHolder) view.getTag();
        }

        // A row whose item is not of type VIDEO is returned without binding and keeps its earlier
        // content. The cast below depends on this check.
        if (items.get(position).getMediaType().equals(MediaItem.MediaType.VIDEO)) {
            MediaVideo video = (MediaVideo) items.get(position);
            // Backgrounds cycle through four drawables by position: position 7 gives 7 % 4 = 3,
            // which selects common_list_back4.
            if (position % 4 == 0) {
                videoViewHolder.backLayout.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                videoViewHolder.backLayout.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                videoViewHolder.backLayout.setBackgroundResource(R.drawable.common_list_back3);
            } else if (position % 4 == 3) {
                videoViewHolder.backLayout.setBackgroundResource(R.drawable.common_list_back4);
            }
            // The cover URL, not a video frame, fills the thumbnail, using the loader's default
            // options.
            ImageLoader.getInstance().displayImage(video.getCoverUrl(), videoViewHolder.image);

            videoViewHolder.name.setText(video.getName());
            videoViewHolder.type.setText(video.getTypeName());

            // Codes 2 and 3 get their own labels. Every other code, including 1, falls to the
            // default branch and shows "自建".
            switch (video.getSourceType()) {
                case "2":
                    videoViewHolder.source.setText("转载");
                    break;
                case "3":
                    videoViewHolder.source.setText("引用");
                    break;
                default:
                    videoViewHolder.source.setText("自建");
                    break;
            }
            // The time string from the model is shown as given, with no date formatting.
            videoViewHolder.time.setText(video.getTime());

            // The lookup uses the media id, so the inserted state follows the item rather than its
            // position. Making both views unclickable keeps a listener left on a recycled view
            // from an earlier row from firing.
            if(MediaAddInsetActivity.selectedMedia.containsKey(video.getMediaId())){
                videoViewHolder.insertImage.setClickable(false);
                videoViewHolder.insertText.setClickable(false);
                videoViewHolder.insertImage.setImageResource(R.drawable.message_good_insert);
                videoViewHolder.insertText.setText("已插入");
            } else {
                videoViewHolder.insertImage.setClickable(true);
                videoViewHolder.insertText.setClickable(true);
                videoViewHolder.insertImage.setImageResource(R.drawable.message_good_uninsert);
                videoViewHolder.insertText.setText("插入");

                // The icon and the label report the same position, so tapping either one makes the
                // same insert request.
                videoViewHolder.insertImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (insertListener != null) {
                            insertListener.onMediaSelected(position);
                        }
                    }
                });
                videoViewHolder.insertText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (insertListener != null) {
                            insertListener.onMediaSelected(position);
                        }
                    }
                });
            }

            if (selectMode) {
                // The old listener is cleared before the box is restored from the map, so
                // restoring cannot change the entry of the row this view showed before.
                videoViewHolder.checkBox.setOnCheckedChangeListener(null);
                videoViewHolder.checkBox.setChecked(this.checkedPositions.get(position) != null);
                videoViewHolder.checkLayout.setVisibility(View.VISIBLE);
                videoViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            checkedPositions.put(position, true);
                        } else {
                            checkedPositions.remove(position);
                        }
                    }
                });
            } else {
                // Binding any video row outside select mode drops every tick, not only this row's.
                checkedPositions.clear();
                videoViewHolder.checkLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Stays null until setInsertListener is called; both insert click handlers check for null
     * first.
     */
    private OnMediaActionListener insertListener;

    public void setInsertListener(OnMediaActionListener insertListener) {
        this.insertListener = insertListener;
    }

    /**
     * Caches one row's child views so each is looked up only once per inflated row.
     */
    private final class VideoViewHolder {

        private LinearLayout checkLayout;
        private CheckBox checkBox;
        private LinearLayout backLayout;
        private ImageView image;
        private TextView name;
        private TextView type;
        private TextView source;
        private TextView time;

        private ImageView insertImage;
        private TextView insertText;
    }
}
