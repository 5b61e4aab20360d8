/*
 * Lists Partner entries as rows with a head image and a name, in a row style chosen by mode. In
 * mode 1 a more-options icon opens a popup menu; in mode 2 a follow button reports clicks to
 * OnFollowListener. The popup's entries come from menuType. Its item clicks open the partner's
 * shop page, pass the position to the unfollow or delete listener, open the message composer, or
 * start a RongIM private chat. While the popup is shown the window is dimmed; PopupDismissListener
 * restores the window and clears the popupWindow field.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Partner;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.ArrayUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class FriendsAdapter extends BaseAdapter {
    private static final String TAG = FriendsAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Partner> friends;
    private LayoutInflater inflater;
    /**
     * Row style: 1 shows the more-options icon and 2 shows the follow button. Any other value,
     * including the default 0, leaves the visibility of both views as the layout or a recycled row
     * left it.
     */
    private int mode;
    /**
     * Chooses the popup item list: 1 uses the follow items, 2 the unfollow items and 3 the delete
     * items. Any other value leaves items null when the popup is built.
     */
    private int menuType;
    private OnFollowListener onFollowListener;
    private OnUnfollowListener onUnfollowListener;
    private OnDeleteListener onDeleteListener;
    /**
     * The popup that is open, if any. It is replaced on each showPopupMenu call, used by the item
     * click handler to dismiss it, and set to null by PopupDismissListener.
     */
    private PopupWindow popupWindow;
    /**
     * All three menu arrays keep the same order: view shop, the action entry, site message, chat.
     * The click handler in showPopupMenu depends on that order through item indexes 0 to 3.
     */
    private String[] followMenuItems = new String[]{"查看店铺", "关注", "站内信", "聊天"};
    private String[] unfollowMenuItems = new String[]{"查看店铺", "取消关注",
        "站内信", "聊天"};
    private String[] deleteMenuItems = new String[]{"查看店铺", "删除",
        "站内信", "聊天"};
    /**
     * Holds the intent for the view-shop entry, while the site-message entry builds its intent in
     * a local variable.
     */
    private Intent intent;

    public FriendsAdapter(Context context, ArrayList<Partner> friends) {
        this.context = context;
        this.friends = friends;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Unlike AudioTrackAdapter there is no empty check, so the list given to the constructor
        // must not be null.
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;

        if (convertView == null) {
            holder = new FriendViewHolder();
            convertView = inflater.inflate(R.layout.item_friends, null);
            holder.headImage = (CircleImageView) convertView
                .findViewById(R.id.head_image);
            holder.nameText = (TextView) convertView
                .findViewById(R.id.name_text);
            holder.moreOptionImage = (ImageView) convertView
                .findViewById(R.id.more_option_image);
            holder.followButton = (Button) convertView
                .findViewById(R.id.follow_button);
            holder.lineView = convertView.findViewById(R.id.line_view);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        Partner friend = friends.get(position);
        // A null entry is not bound at all, so a recycled row keeps showing what its previous
        // position bound.
        if (friend != null) {
            ImageLoader.getInstance().displayImage(friend.getHeadImg(),
                holder.headImage);
            if (!StringUtils.isEmpty(friend.getName())) {
                holder.nameText.setText(friend.getName());
            } else {
                holder.nameText.setText("");
            }
            if (mode == 1) {
                holder.followButton.setVisibility(View.GONE);
                holder.moreOptionImage.setVisibility(View.VISIBLE);
                holder.moreOptionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click captures this row's position, so the popup acts on the partner
                        // found at that position when it opens.
                        showPopupMenu(v, position);
                    }
                });
            } else if (mode == 2) {
                holder.moreOptionImage.setVisibility(View.GONE);
                holder.followButton.setVisibility(View.VISIBLE);
                // A partner with isFollow 1 gets a gray button. The listener is cleared because a
                // recycled row may still carry a follow listener from another position.
                if (friend.getIsFollow() == 1) {
                    holder.followButton
                        .setBackgroundResource(R.drawable.common_button_gray_line_shape);
                    holder.followButton.setText("已关注");
                    holder.followButton.setOnClickListener(null);
                    holder.followButton.setTextColor(context.getResources()
                        .getColor(R.color.common_textaa));
                } else {
                    holder.followButton
                        .setBackgroundResource(R.drawable.common_round_orange_linear_shape);
                    holder.followButton.setText("关注");
                    holder.followButton.setTextColor(context.getResources()
                        .getColor(R.color.common_orange));
                    // The listener receives the row position, not the Partner, so it must look the
                    // entry up in the same list.
                    holder.followButton
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onFollowListener != null) {
                                    onFollowListener.onFollow(position);
                                }
                            }
                        });
                }
            }
        }
        return convertView;
    }

    /**
     * Builds a new PopupWindow for the partner at position on each call: a focusable window 100dp
     * wide and as tall as its content, with items taken from menuType. The window opens above the
     * anchor when the anchor sits in the lower half of the screen, and below it otherwise.
     */
    private void showPopupMenu(View anchor, final int position) {
        final Partner partner = friends.get(position);
        View popupView = LayoutInflater.from(context).inflate(
            R.layout.layout_friends_popup, null);
        // Measuring with unspecified specs (0, 0) gives the content view a measured height before
        // it is shown. That height is read later as popupHeight to place the popup above the
        // anchor.
        popupView.measure(0, 0);
        int width = DisplayUtils.dpToPx(context, 100);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(popupView, width, height, true);
        // A transparent background is set so only the popup's own layout is visible. On older
        // Android versions a PopupWindow also needs a background to close on outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        // Dims the host window to 0.8 alpha while the popup is up; PopupDismissListener sets it
        // back to 1.
        ViewUtils.setWindowAlpha(context, 0.8f);
        ListView listView = (ListView) popupView.findViewById(R.id.listView);
        final View upTriangle = popupView.findViewById(R.id.up_triangle);
        final View downTriangle = popupView.findViewById(R.id.down_triangle);
        ArrayList<String> items = null;
        switch (menuType) {
            case 1:
                items = ArrayUtils.toArrayList(followMenuItems);
                // For menuType 1, the second entry is relabeled from the partner's follow flag, so
                // it reads as already followed when isFollow is 1.
                if (partner.getIsFollow() == 1) {
                    items.set(1, "已关注");
                } else {
                    items.set(1, "关注");
                }
                break;
            case 2:
                items = ArrayUtils.toArrayList(unfollowMenuItems);
                break;
            case 3:
                items = ArrayUtils.toArrayList(deleteMenuItems);
                break;
        }

        listView.setAdapter(new DropDownAdapter(context, items));
        // The user's own shop is read once per popup. The message and chat entries compare its id
        // with the partner's shop id, turned into a String, to refuse sending to the user's own
        // shop.
        final Shop shop = UserSession.getShopInfo(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int itemIndex, long id) {
                // Dismissing first triggers PopupDismissListener, which restores the window alpha
                // and clears the field before the chosen action starts an activity.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                Intent intent;
                switch (itemIndex) {
                    // 查看店铺
                    case 0:
                        FriendsAdapter.this.intent = new Intent(context, WebViewActivity.class);
                        FriendsAdapter.this.intent.putExtra("url", partner.getLink());
                        context.startActivity(FriendsAdapter.this.intent);
                        break;
                    // 关注 2 取消关注 3 删除
                    case 1:
                        if (menuType == 1) {
                            if (onUnfollowListener != null) {
                                onUnfollowListener.onUnfollow(position);
                            }
                        } else if (menuType == 2) {
                            if (onDeleteListener != null) {
                                onDeleteListener.onDelete(position);
                            }
                        } else if (menuType == 3) {
                            if (onDeleteListener != null) {
                                onDeleteListener.onDelete(position);
                            }
                        }
                        break;
                    // 站内信 2
                    case 2:
                        if (shop.getShopId().equals(String.valueOf(partner.getShopId()))) {
                            ToastUtils.showToast(context, "不能向自己发送站内信");
                        } else {
                            intent = new Intent(context, CreateMessageActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("from", "agent");
                            intent.putExtra("shop_id", String.valueOf(partner.getShopId()));
                            intent.putExtra("shop_name", partner.getName());
                            context.startActivity(intent);
                        }
                        break;
                    // 聊天
                    case 3:
                        if (shop.getShopId().equals(String.valueOf(partner.getShopId()))) {
                            ToastUtils.showToast(context, "不能向自己发送消息");
                        } else {
                            // Chat needs both a RongIM instance and a non-empty RongCloud id on
                            // the partner. Otherwise a toast is shown instead.
                            if (RongIM.getInstance() != null && !StringUtils.isEmpty(partner.getRongCloudId())) {
                                RongIM.getInstance().startPrivateChat(context, partner.getRongCloudId(), partner.getName());
                            } else {
                                ToastUtils.showToast(context, "对方处于离线状态");
                            }
                        }
                        break;
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupDismissListener());
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int popupHeight = popupWindow.getContentView().getMeasuredHeight();
        int offsetX = DisplayUtils.dpToPx(context, 65);
        LogUtils.logIntError(TAG, "curHeight", location[1]);

        // Example on a screen 1920px high. An anchor at y 1200 is below the midpoint 960, so the
        // popup shows the down triangle; it is placed 65dp left of the anchor's x, with its top at
        // 1200 minus 24dp minus the popup height. An anchor at y 400 opens as a drop-down with the
        // up triangle, shifted 70dp left and 15px up.
        if ((DisplayUtils2.getScreenHeight(context) / 2) < (location[1])) {
            upTriangle.setVisibility(View.GONE);
            downTriangle.setVisibility(View.VISIBLE);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] - offsetX,
                location[1] - DisplayUtils.dpToPx(context, 24)
                    - popupHeight);
        } else {
            upTriangle.setVisibility(View.VISIBLE);
            downTriangle.setVisibility(View.GONE);
            popupWindow.showAsDropDown(anchor,
                DisplayUtils.dpToPx(context, -70),
                -15);
        }
    }

    /**
     * Read on every getView, so a change shows only after rows are rebound, for example through
     * notifyDataSetChanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnFollowListener(OnFollowListener listener) {
        this.onFollowListener = listener;
    }

    public void setOnUnfollowListener(OnUnfollowListener listener) {
        this.onUnfollowListener = listener;
    }

    /**
     * Read when a popup is built and again inside its click handler. It should be set before the
     * more-options icon can be tapped.
     */
    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    private final class FriendViewHolder {
        private CircleImageView headImage;
        private TextView nameText;
        private ImageView moreOptionImage;
        private Button followButton;
        private View lineView;
    }

    public interface OnFollowListener {
        public void onFollow(int position);
    }

    public interface OnUnfollowListener {
        public void onUnfollow(int position);
    }

    public interface OnDeleteListener {
        public void onDelete(int position);
    }

    /**
     * Runs however the popup closes. It restores full window opacity and drops the popup
     * reference.
     */
    private class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            ViewUtils.setWindowAlpha(context, 1f);
            popupWindow = null;
        }
    }
}
