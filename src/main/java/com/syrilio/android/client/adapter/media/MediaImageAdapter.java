/*
 * Lists MediaImage records as rows showing a thumbnail, name, author, category, upload time and
 * view count, reusing rows through a ViewHolder in the view tag. Each row wires four actions. Edit
 * opens MyImageEditActivity only for type 1 and shows a toast for other types. Share starts
 * ShareActivity. Delete and group are passed by position to listeners set by the host. In edit
 * mode, each row's checkbox records ticks in the public checkedItems map keyed by position, which
 * the host reads through getCheckedItems.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.media.image.MyImageEditActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so a caller that changes the list must call notifyDataSetChanged.
     */
    private ArrayList<MediaImage> items;
    /**
     * A ticked position maps to true and an absent key means unchecked. Leaving edit mode does not
     * clear this map, so ticks stay until the host changes it.
     */
    public HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
    /**
     * The same placeholder is used while loading, for an empty URI, and on failure. Images are
     * cached in memory and on disk, decoded as RGB_565, and drawn with a 100-pixel corner radius.
     * Recycled views are cleared before each load.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();
    private boolean editMode;
    /**
     * Optional: while null, group taps do nothing.
     */
    private OnGroupListener groupListener;
    /**
     * Optional: while null, delete taps do nothing.
     */
    private OnDeleteListener deleteListener;

    public MediaImageAdapter(Context context, ArrayList<MediaImage> items) {
        this.context = context;
        this.items = items;
    }

    public void setEditMode(boolean edit) {
        // Only the flag is stored. Rows already on screen keep their checkbox visibility until the
        // host triggers a rebind, for example with notifyDataSetChanged.
        this.editMode = edit;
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
        // The position is used as the id, so ids shift when items are added or removed.
        return position;
    }

    public HashMap<Integer, Boolean> getCheckedItems() {
        // Returns the live map, not a copy.
        return checkedItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_image, null);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imageName = (TextView) convertView.findViewById(R.id.image_name);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            holder.browseNum = (TextView) convertView.findViewById(R.id.browse_num);

            holder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_linear);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_linear);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.group_linear);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MediaImage media = items.get(position);
        // A null entry skips binding, so the row keeps whatever an earlier bind set.
        if (media != null) {
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Each bind replaces the recycled row's listener with one that captures this
                // position.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedItems.put(position, true);
                        } else {
                            checkedItems.remove(position);
                        }
                    }
                });
                // The listener is already set, so setChecked may call it. It then receives the
                // same state the map holds: it re-puts a key that exists or removes one that is
                // absent, so the map is unchanged.
                boolean checked = checkedItems.get(position) != null;
                holder.checkBox.setChecked(checked);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The top divider is hidden only on the first row.
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }

            // Rows cycle through four background styles
            if (position % 4 == 0) {
                // For example, position 5 gives 5 % 4 = 1 and the second background. The final
                // else covers remainder 3.
                holder.itemLayout.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                holder.itemLayout.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                holder.itemLayout.setBackgroundResource(R.drawable.common_list_back3);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.common_list_back4);
            }

            String url = media.getImageUrl();
            // A null or empty URL shows the placeholder from imageOptions.
            ImageLoader.getInstance().displayImage(url, holder.image, imageOptions);

            if (!StringUtils.isEmpty(media.getName())) {
                holder.imageName.setText(media.getName());
            } else {
                // Cleared on empty so a recycled row does not show an old name.
                holder.imageName.setText("");
            }
            String author = "";
            if (!StringUtils.isEmpty(media.getAuthor())) {
                author = media.getAuthor();
            }
            // The author label is always shown, with an empty name when the author is missing.
            holder.author.setText("作者：" + author);
            if (!StringUtils.isEmpty(media.getCategoryName())) {
                holder.type.setText(media.getCategoryName());
            } else {
                holder.type.setText("");
            }
            String createTime = "上传时间:" + DateUtils.format(media.getCreateTime(),
                    DateUtils.DATE_FORMAT);
            holder.createTime.setText(createTime);
            holder.browseNum.setText(String.valueOf(media.getBrowseNum()));

            // Only self-created images (type 1) can be edited
            final int mediaType = Integer.parseInt(media.getType());
            // mediaType is parsed on every bind, so getType must hold a decimal integer string, or
            // Integer.parseInt throws NumberFormatException. The editor opens only for type 1.
            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String imageId = media.getId();
                    if (mediaType == 1) {
                        Intent intent = new Intent(context, MyImageEditActivity.class);
                        // Only the image id is sent, with a from value of 2, not the MediaImage
                        // object.
                        intent.putExtra("media_id", imageId);
                        intent.putExtra("from", 2);
                        context.startActivity(intent);
                    } else {
                        ToastUtils.showToast(context, "引用图片不可编辑");
                    }
                }
            });

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        // Only the position is passed. Changing the list and refreshing is left to
                        // the listener.
                        deleteListener.onDelete(position);
                    }
                }
            });

            holder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupListener != null) {
                        // Grouping is left to the listener, which receives only the row position.
                        groupListener.onGroup(position);
                    }
                }
            });

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("share_title", media.getName());
                    // The content is sent as stored, with no added text.
                    intent.putExtra("share_content", media.getContent());
                    intent.putExtra("share_url", media.getSharedUrl());
                    intent.putExtra("share_image", media.getImageUrl());
                    // Share source code 3, matching BallotAdapter.
                    intent.putExtra("share_from", 3);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once for each inflated row.
     */
    private final class ViewHolder {
        private View topLine;
        private CheckBox checkBox;
        private LinearLayout itemLayout;
        private ImageView image;
        private TextView imageName;
        private TextView author;
        private TextView type;
        private TextView createTime;
        private TextView browseNum;
        private LinearLayout editLayout;
        private LinearLayout deleteLayout;
        private LinearLayout groupLayout;
        private LinearLayout shareLayout;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setGroupListener(OnGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    public interface OnDeleteListener {
        /**
         * Receives the adapter position of the row whose delete action was tapped.
         */
        void onDelete(int position);
    }

    public interface OnGroupListener {
        /**
         * Receives the adapter position of the row whose group action was tapped.
         */
        void onGroup(int position);
    }
}
