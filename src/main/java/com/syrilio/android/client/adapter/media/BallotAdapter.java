/*
 * Binds a list of MediaBallot records to reusable list rows, keeping each row's child views in a
 * ViewHolder stored in the row's tag. getView fills the title, status icon, counters, upload time
 * and cover image for the ballot at a position, then wires four row buttons. Edit opens
 * MyVoteEditActivity with the ballot. Manage opens WebViewActivity with its detail URL. Share
 * builds extras for ShareActivity. Delete is passed by position to an OnDeleteListener set by the
 * host. setEditMode shows a checkbox on each row, and ticks go into the shared checkedItems map
 * keyed by position, which the host reads through getCheckedItems.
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
import com.syrilio.android.client.model.MediaBallot;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.vote.MyVoteEditActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BallotAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getCount and getView read it directly, so a caller that
     * changes the list must then call notifyDataSetChanged.
     */
    private ArrayList<MediaBallot> ballots;
    /**
     * A ticked position maps to true and an absent key means unchecked, so only key presence
     * matters. It is public and also returned by getCheckedItems, so the host and the row
     * listeners share this one instance.
     */
    public HashMap<Integer, Boolean> checkedItems = new HashMap<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, getView shows the checkboxes and keeps checkedItems. When false, every bind
     * empties the map.
     */
    private boolean editMode;
    /**
     * Optional: while null, delete taps do nothing.
     */
    private OnDeleteListener deleteListener;

    public BallotAdapter(Context context, ArrayList<MediaBallot> ballots) {
        this.context = context;
        this.ballots = ballots;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return ballots.size();
    }

    @Override
    public Object getItem(int position) {
        return ballots.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured by the edit and manage click handlers below, so they act on the ballot bound
        // here.
        final MediaBallot ballot = ballots.get(position);
        ViewHolder holder = null;

        // Inflation and view lookup happen only for a brand-new row. A recycled row already
        // carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_ballot_lists, null);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.ballot_check_linear);
            holder.backLayout = (LinearLayout) convertView.findViewById(R.id.list_back);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.ballot_check_box);
            holder.titleText = (TextView) convertView.findViewById(R.id.ballot_title);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.ballot_status);
            holder.timeText = (TextView) convertView.findViewById(R.id.ballot_time);
            holder.fromText = (TextView) convertView.findViewById(R.id.ballot_from);
            holder.praiseText = (TextView) convertView.findViewById(R.id.ballot_praise);
            holder.readText = (TextView) convertView.findViewById(R.id.ballot_read);
            holder.joinText = (TextView) convertView.findViewById(R.id.ballot_join);
            holder.commentText = (TextView) convertView.findViewById(R.id.ballot_comment);
            holder.image = (ImageView) convertView.findViewById(R.id.ballot_image);
            holder.editButton = convertView.findViewById(R.id.ballot_edit);
            holder.manageButton = convertView.findViewById(R.id.ballot_manager);
            holder.deleteButton = convertView.findViewById(R.id.ballot_delete);
            holder.shareButton = convertView.findViewById(R.id.ballot_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows cycle through four background styles
        if (position % 4 == 0) {
            // For example, position 6 gives 6 % 4 = 2 and the third background. Each remainder
            // sets a background, so a recycled row never keeps the previous row's style.
            holder.backLayout.setBackgroundResource(R.drawable.common_list_back1);
        } else if (position % 4 == 1) {
            holder.backLayout.setBackgroundResource(R.drawable.common_list_back2);
        } else if (position % 4 == 2) {
            holder.backLayout.setBackgroundResource(R.drawable.common_list_back3);
        } else if (position % 4 == 3) {
            holder.backLayout.setBackgroundResource(R.drawable.common_list_back4);
        }

        holder.titleText.setText(ballot.getTitle());
        // Only this exact status string selects the finished icon, and any other value shows the
        // in-progress icon. getStatus must not return null here.
        if (ballot.getStatus().equals("已结束")) {
            holder.statusImage.setImageResource(R.drawable.media_active_finish);
        } else {
            holder.statusImage.setImageResource(R.drawable.media_active_ing);
        }

        String from = "来源:";
        // The source code "3" gives the quoted label, and every other value gives the self-built
        // label. getFrom must not return null.
        if (ballot.getFrom().equals("3")) {
            from += "引用";
        } else {
            from += "自建";
        }
        holder.fromText.setText(from);
        holder.readText.setText(String.valueOf(ballot.getVisit()));
        holder.praiseText.setText(String.valueOf(ballot.getPraise()));
        holder.joinText.setText(String.valueOf(ballot.getJoinNumber()));
        holder.commentText.setText(String.valueOf(ballot.getComments()));
        String createTime = "上传时间:" + DateUtils.format(ballot.getCreateTime(),
                DateUtils.DATE_FORMAT);
        holder.timeText.setText(createTime);
        // The row is first reset to the placeholder so a recycled row does not show the previous
        // ballot's picture. When the URL is empty, the placeholder stays.
        holder.image.setImageResource(R.drawable.common_default_good);

        String imgUrl = ballot.getImgUrl();
        if (!StringUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().displayImage(imgUrl, holder.image);
        }

        if (editMode) {
            // The listener is removed before setChecked, so restoring the saved state does not
            // call the old listener, which still holds the position this view showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Checked only if the position has a key in the map.
            boolean checked = checkedItems.get(position) != null;
            holder.checkBox.setChecked(checked);
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Put on tick and remove on untick, which keeps "absent means unchecked"
                        // true.
                        checkedItems.put(position, true);
                    } else {
                        checkedItems.remove(position);
                    }
                }
            });
        } else {
            // This runs on every bind outside edit mode, so entering edit mode again always starts
            // with nothing ticked.
            checkedItems.clear();
            holder.checkLayout.setVisibility(View.GONE);
        }

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyVoteEditActivity.class);
                // The ballot itself is sent as an extra, so MediaBallot must be Parcelable or
                // Serializable for putExtra to accept it.
                intent.putExtra("ballot", ballot);
                context.startActivity(intent);
            }
        });

        holder.manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", ballot.getDetailUrl());
                context.startActivity(intent);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // Only the position is passed. Removing the ballot from the list and
                    // refreshing is left to the listener.
                    deleteListener.onDelete(position);
                }
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the ballot from the list at tap time instead of using the one captured at
                // bind time.
                MediaBallot sharedBallot = ballots.get(position);
                // An empty string is sent as the image when the ballot has no image URL.
                String image = "";
                String url = "";
                String content = "大家一起来参加这个投票，看看你的选择和大家的选择。";
                if (!StringUtils.isEmpty(sharedBallot.getImgUrl())) {
                    image = sharedBallot.getImgUrl();
                }
                // Share text and ballot content are separated by '|'
                content += ("|" + sharedBallot.getContent());
                url = sharedBallot.getShareUrl();
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("share_title", sharedBallot.getTitle());
                intent.putExtra("share_content", content);
                intent.putExtra("share_url", url);
                intent.putExtra("share_image", image);
                // Share source code 3, the same value MediaImageAdapter sends.
                intent.putExtra("share_from", 3);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only once for each inflated row.
     */
    private final class ViewHolder {
        private LinearLayout backLayout;
        private CheckBox checkBox;
        private TextView titleText;
        private ImageView statusImage;
        private TextView timeText;
        private TextView fromText;
        private TextView praiseText;
        private TextView readText;
        private TextView joinText;
        private TextView commentText;
        private ImageView image;
        private View editButton;
        private View manageButton;
        private View deleteButton;
        private View shareButton;
        private LinearLayout checkLayout;
    }

    public void setEditMode(boolean edit) {
        this.editMode = edit;
        // Rebinds the visible rows, so their checkboxes appear or disappear right away, and
        // leaving edit mode clears checkedItems on that rebind.
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Returns the live map, not a copy. Its keys are the ticked positions.
     */
    public HashMap<Integer, Boolean> getCheckedItems() {
        return checkedItems;
    }
}
