/*
 * Shows MediaVideo entries as audio rows and handles two kinds of interaction on them. Each row's
 * manager icon opens a small popup menu, whose choice is reported with the row's position to the
 * OnMediaActionListener set through setListener. When select mode is on, each row shows a check
 * box whose state is recorded in checkedPositions, keyed by list position. setSelectMode rebinds
 * the rows, and any bind with select mode off empties that map. Callers read the selection through
 * getCheckedPositions.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.MediaVideo;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 音频
 *
 */
public class MediaAudioAdapter3 extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<MediaVideo> audioList;
    private boolean selectMode;
    private OnMediaActionListener listener;
    /**
     * A key present in this map means that position is checked, and its value is always true;
     * unchecking removes the key. The map is public and getCheckedPositions returns this same
     * instance, so callers share it and can change it.
     */
    public HashMap<Integer, Boolean> checkedPositions = new HashMap<>();
    private String[] popupItems = {"删除", "分类"};

    public MediaAudioAdapter3(Context context, ArrayList<MediaVideo> audioList) {
        this.context = context;
        this.audioList = audioList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return audioList.size();
    }

    @Override
    public Object getItem(int position) {
        return audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 存放控件
    private final class ViewHolder {
        private LinearLayout checkLayout;
        private CheckBox checkBox;
        private ImageView audioImage;
        private TextView nameText, sourceText, typeText, timeText, browseNumText;
        private LinearLayout managerLayout;
        private ImageView managerImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_media_audio_type_list, null);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.audio_check_linear);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.audio_check_box);
            holder.audioImage = (ImageView) convertView.findViewById(R.id.audio_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.audio_name);
            holder.sourceText = (TextView) convertView.findViewById(R.id.audio_source);
            holder.typeText = (TextView) convertView.findViewById(R.id.audio_type);
            holder.timeText = (TextView) convertView.findViewById(R.id.audio_time);
            holder.browseNumText = (TextView) convertView.findViewById(R.id.audio_browse_num);
            holder.managerLayout = (LinearLayout) convertView.findViewById(R.id.audio_manager);
            holder.managerImage = (ImageView) convertView.findViewById(R.id.audio_manager_image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MediaVideo media = audioList.get(position);
        holder.nameText.setText(media.getName());
        // The default icon is set before any load, so a recycled row drops its previous picture.
        // The icon stays when the entry has no image URL.
        holder.audioImage.setImageResource(R.drawable.media_video_icon);
        holder.browseNumText.setText(String.valueOf(media.getBrowseNum()));
        if (!StringUtils.isEmpty(media.getImgUrl())) {
            // No options are passed, so ImageLoader's default display options apply here.
            ImageLoader.getInstance().displayImage(media.getImgUrl(), holder.audioImage);
        }
        holder.sourceText.setText(media.getSource());
        // Only types 2 and 3 have their own labels. Any other type string, such as 1, shows 自建.
        switch (media.getWemediaType()) {
            case "2":
                holder.typeText.setText("转载");
                break;
            case "3":
                holder.typeText.setText("引用");
                break;
            default:
                holder.typeText.setText("自建");
                break;
        }
        holder.timeText.setText(media.getTime());
        // The layout around the icon forwards its tap to the icon. Both taps then run the same
        // listener, and the popup is anchored on the icon rather than on the wider layout.
        holder.managerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.findViewById(R.id.audio_manager_image).performClick();
            }
        });
        // position is captured at each bind, so a recycled row's popup acts on the entry it shows
        // now.
        holder.managerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, position);
            }
        });
        if (selectMode) {
            // The previous listener is detached before setChecked. Otherwise, restoring the state
            // of a recycled row would fire the listener from its earlier bind and write or remove
            // that row's old position in checkedPositions.
            holder.checkBox.setOnCheckedChangeListener(null);
            // A row is checked exactly when its position has a key in the map.
            holder.checkBox.setChecked(checkedPositions.get(position) != null);
            holder.checkLayout.setVisibility(View.VISIBLE);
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
            // Outside select mode each bind empties the selection. After setSelectMode(false), the
            // rebind drops every checked position, and turning select mode back on starts with
            // nothing checked.
            checkedPositions.clear();
            holder.checkLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Builds a new focusable popup listing popupItems on every tap and opens it just below the
     * tapped view.
     */
    private void showPopup(View anchorView, final int position) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop, null);
        // Width is a quarter of the screen width less 20, using integer division: on a 1080-pixel
        // screen, (1080 - 20) / 4 = 265. The last argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                (DisplayUtils2.getScreenWidth(context) - 20) / 4, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 0x0000 is a fully transparent color, so the window adds no visible background around the
        // list layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        ListView proList = (ListView) contentView.findViewById(R.id.listview);
        proList.setAdapter(new DropDownAdapter(context, toStringList(popupItems)));
        proList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                // The popup closes before the listener runs, whichever item was chosen.
                popupWindow.dismiss();
                // menuPosition indexes popupItems: 0 is 删除, 1 is 分类. Reordering that array means changing
                // these cases too.
                switch (menuPosition) {
                    case 0: //删除
                        if (listener != null)
                            listener.onMediaDeleted(position);
                        break;
                    case 1: //分类
                        if (listener != null)
                            listener.onMediaMoved(position);
                        break;
                    default:
                        break;
                }
            }
        });
        // Shows the popup under the anchor, shifted 5 pixels to the left.
        popupWindow.showAsDropDown(anchorView, -5, 0);
    }

    /**
     * Copies the array, in order, into a new ArrayList, the form handed to DropDownAdapter above.
     */
    private ArrayList<String> toStringList(String[] data) {
        ArrayList<String> items = new ArrayList<>();
        Collections.addAll(items, data);
        return items;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so their check boxes show or hide at once,
     * and turning the mode off also clears checkedPositions.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setListener(OnMediaActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live map, not a copy. Its keys are positions in audioList, so they point at
     * different entries if that list changes before they are read.
     */
    public HashMap<Integer, Boolean> getCheckedPositions() {
        return checkedPositions;
    }
}
