/*
 * Binds a list of MediaItem entries to rows, filling only the entries whose media type is IMAGE
 * and reading them as MediaImage. Each row shows a thumbnail, name, type, source, formatted time
 * and an insert button. The button's state comes from the static selectedMedia map in
 * MediaAddInsetActivity: an item whose media id is already in that map shows as inserted and
 * cannot be tapped. Otherwise a tap passes the row position to the listener set through
 * setInsertListener. In select mode a check box per row records ticked positions in
 * checkedPositions; outside it, binding any image row empties that map.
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
import com.syrilio.android.client.model.MediaImage;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MediaItem> items;
    private LayoutInflater inflater;

    // 多选模式
    private boolean selectMode;
    /**
     * Keys are row positions, present only while that row is ticked, with the value always true.
     */
    public HashMap<Integer, Boolean> checkedPositions = new HashMap<>();

    public ImageAdapter(Context context, ArrayList<MediaItem> items) {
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

        ImageViewHolder imageViewHolder = null;
        // A new view gets its child views looked up once and kept in a holder stored as the tag; a
        // recycled view takes the holder back from its tag.
        if (null == view) {
            imageViewHolder = new ImageViewHolder();
            view = inflater.inflate(R.layout.item_media_add_image, null);

            imageViewHolder.checkLayout = (LinearLayout) view.findViewById(R.id.image_check_linear);
            imageViewHolder.checkBox = (CheckBox) view.findViewById(R.id.image_check_box);
            imageViewHolder.backLayout = (LinearLayout) view.findViewById(R.id.image_list_back);
            imageViewHolder.image = (ImageView) view.findViewById(R.id.image_image);
            imageViewHolder.topImage = (ImageView) view.findViewById(R.id.image_image_top);
            imageViewHolder.name = (TextView) view.findViewById(R.id.image_name);
            imageViewHolder.type = (TextView) view.findViewById(R.id.image_type);
            imageViewHolder.source = (TextView) view.findViewById(R.id.image_source);
            imageViewHolder.time = (TextView) view.findViewById(R.id.image_time);
            imageViewHolder.insertText = (TextView) view.findViewById(R.id.image_insert_text);
            imageViewHolder.insertImage = (ImageView) view.findViewById(R.id.image_insert_image);


            view.setTag(imageViewHolder);
        } else {
            imageViewHolder = (ImageViewHolder) view.getTag();
        }

        // A row whose item is not of type IMAGE is returned without binding and keeps whatever it
        // showed before. The cast below depends on this check.
        if (items.get(position).getMediaType().equals(MediaItem.MediaType.IMAGE)) {
            MediaImage mediaImage = (MediaImage) items.get(position);
            // Backgrounds cycle through four drawables by position: position 5 gives 5 % 4 = 1,
            // which selects common_list_back2.
            if (position % 4 == 0) {
                imageViewHolder.backLayout.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                imageViewHolder.backLayout.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                imageViewHolder.backLayout.setBackgroundResource(R.drawable.common_list_back3);
            } else if (position % 4 == 3) {
                imageViewHolder.backLayout.setBackgroundResource(R.drawable.common_list_back4);
            }
            // Loads with the image loader's default display options, with no placeholder or
            // rounding set here.
            ImageLoader.getInstance().displayImage(mediaImage.getImageUrl(),
                    imageViewHolder.image);
            imageViewHolder.topImage
                    .setVisibility(View.GONE);
            imageViewHolder.name.setText(mediaImage.getName());
            imageViewHolder.type.setText(mediaImage.getTypeName());
            imageViewHolder.source.setText(mediaImage.getSource());

            long time = mediaImage.getTime();
            imageViewHolder.time.setText(
                    String.valueOf(DateUtils.format(time,
                            DateUtils.DATE_FORMAT)));

            // The lookup uses the media id, not the position, so an item stays marked as inserted
            // wherever it appears in the list. Making both views unclickable also keeps a click
            // listener left on a recycled view from a row bound earlier from firing.
            if (MediaAddInsetActivity.selectedMedia.containsKey(mediaImage.getMediaId())) {
                imageViewHolder.insertImage.setClickable(false);
                imageViewHolder.insertText.setClickable(false);
                imageViewHolder.insertImage.setImageResource(R.drawable.message_good_insert);
                imageViewHolder.insertText.setText("已插入");
            } else {
                imageViewHolder.insertImage.setClickable(true);
                imageViewHolder.insertText.setClickable(true);
                imageViewHolder.insertImage.setImageResource(R.drawable.message_good_uninsert);
                imageViewHolder.insertText.setText("插入");

                // The icon and the label report the same position, so tapping either one makes the
                // same insert request.
                imageViewHolder.insertImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (insertListener != null) {
                            insertListener.onMediaSelected(position);
                        }
                    }
                });
                imageViewHolder.insertText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (insertListener != null) {
                            insertListener.onMediaSelected(position);
                        }
                    }
                });
            }

            if (selectMode) {
                // The old listener is removed before the box is restored from the map. Otherwise
                // setChecked could fire a listener that still holds the position of the row this
                // view showed before, and it would change that row's entry.
                imageViewHolder.checkBox.setOnCheckedChangeListener(null);
                imageViewHolder.checkBox.setChecked(this.checkedPositions.get(position) != null);
                imageViewHolder.checkLayout.setVisibility(View.VISIBLE);
                imageViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
                // Binding any image row outside select mode drops every tick, not only this row's.
                checkedPositions.clear();
                imageViewHolder.checkLayout.setVisibility(View.GONE);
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
    private final class ImageViewHolder {

        private LinearLayout checkLayout;
        private CheckBox checkBox;
        private LinearLayout backLayout;
        private ImageView image;
        private ImageView topImage;
        private TextView name;
        private TextView type;
        private TextView source;
        private TextView time;

        private ImageView insertImage;
        private TextView insertText;
    }
}
