/*
 * Lists self-media accounts from Material items. Each row shows an avatar, name, fan and material
 * counts, and contact, follow and share actions. The contact action opens a drop-down PopupWindow
 * whose four entries can send an in-app letter, open a RongIM private chat, or copy the account's
 * QQ or WeChat id to the clipboard. Follow taps go by position to the registered
 * OnFollowClickListener, and share starts ShareActivity directly. mode only changes how the follow
 * button reads for an account that is already followed: unfollow in mode 0, delete otherwise.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.syrilio.android.client.model.Material;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 素材库自媒体列表适配器
 * 
 */
public class MaterialLibrarySelfMediaAdapter extends BaseAdapter {
    private Context context;
    public HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
    private boolean selectable;
    private ArrayList<Material> items;
    /**
     * Defaults to 0, so followed accounts offer unfollow until setMode changes it.
     */
    private int mode;
    private OnFollowClickListener followListener;
    
    /**
     * Labels for the contact drop-down, which DropDownAdapter shows in array order.
     */
    private String[] typeNames = {"站内信", "发消息", "QQ", "微信"};
    /**
     * Same image options as the content adapter: the default drawable stands in while loading, for
     * an empty URL and on failure, with caching, RGB_565 decoding and a 100-pixel corner radius.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_default_good)
        .showImageForEmptyUri(R.drawable.common_default_good).showImageOnFail(R.drawable.common_default_good)
        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(
            ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
        .displayer(new RoundedBitmapDisplayer(100)).build();

    public MaterialLibrarySelfMediaAdapter(Context context, ArrayList<Material> items) {
        this.context = context;
        this.items = items;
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

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SelfMediaViewHolder holder;

        if (convertView == null) {
            holder = new SelfMediaViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_materiallibrary_selfmedia, null);

            holder.topLine = convertView.findViewById(R.id.top_line);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.quote_checkbox);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.mediaImage = (ImageView) convertView.findViewById(R.id.media_image);
            holder.mediaName = (TextView) convertView.findViewById(R.id.media_name);
            holder.fansText = (TextView) convertView.findViewById(R.id.fans_text);
            holder.materialText = (TextView) convertView.findViewById(R.id.material_text);
            holder.contactLayout = (LinearLayout) convertView.findViewById(R.id.contace_linear);
            holder.followLayout = (LinearLayout) convertView.findViewById(R.id.follow_linear);
            holder.followImage = (ImageView) convertView.findViewById(R.id.follow_image);
            // Saves the layout's own follow icon once, at inflation, so a recycled row that showed
            // a followed state can be reset for an unfollowed account.
            holder.followDefaultDrawable = holder.followImage.getDrawable();
            holder.followText = (TextView) convertView.findViewById(R.id.follow_text);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_linear);

            convertView.setTag(holder);
        } else {
            holder = (SelfMediaViewHolder) convertView.getTag();
        }

        final Material material = items.get(position);
        if (material != null) {
            // Only the first row hides its top divider.
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }

            if (selectable) {
                holder.checkBox.setVisibility(View.VISIBLE);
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
                boolean isChecked = checkedItems.get(position) != null ? true : false;
                holder.checkBox.setChecked(isChecked);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Backgrounds cycle by position modulo 4: position 6 gets the third drawable, position
            // 4 the first.
            if (position % 4 == 0) {
                // 第1行的背景
                holder.contentLayout.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                // 第2行的背景
                holder.contentLayout.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                // 第3行的背景
                holder.contentLayout.setBackgroundResource(R.drawable.common_list_back3);
            } else {
                // 第4行的背景
                holder.contentLayout.setBackgroundResource(R.drawable.common_list_back4);
            }

            // 头像
            ImageLoader.getInstance().displayImage(material.getImgUrl(), holder.mediaImage, imageOptions);

            // 自媒体昵称
            if (!StringUtils.isEmpty(material.getTitle())) {
                holder.mediaName.setText(material.getTitle());
            } else {
                holder.mediaName.setText("");
            }

            // 粉丝数
            if (!StringUtils.isEmpty(material.getFansCount())) {
                // The count must parse as an int, or parseInt throws NumberFormatException. Values
                // above 99999 show the one_hundred_thousand_plus text instead of the digits, so
                // 100000 shows that text and 99999 shows "99999".
                if (Integer.parseInt(material.getFansCount()) > 99999) {// 大于99999显示十万及以上
                    holder.fansText.setText(String.valueOf("粉丝："
                        + context.getResources().getString(R.string.one_hundred_thousand_plus)));
                } else {
                    holder.fansText.setText(String.valueOf("粉丝：" + material.getFansCount()));
                }
            } else {
                holder.fansText.setText("粉丝：0");
            }

            // 素材数
            if (!StringUtils.isEmpty(material.getWemediaCount())) {
                // Same rule as the fan count: the material count must parse as an int, and
                // anything above 99999 shows the one_hundred_thousand_plus text.
                if (Integer.parseInt(material.getWemediaCount()) > 99999) {// 大于99999显示十万及以上
                    holder.materialText.setText(String.valueOf("素材："
                        + context.getResources().getString(R.string.one_hundred_thousand_plus)));
                } else {
                    holder.materialText.setText(String.valueOf("素材：" + material.getWemediaCount()));
                }
            } else {
                holder.materialText.setText("素材：0");
            }

            // 联系Ta点击事件
            holder.contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu opens only while the list has items. It looks the item up again
                    // when an entry is chosen.
                    if (!ListUtils.isEmpty(items)) {
                        showPopupMenu(v, position);
                    }
                }
            });

            // Only 0 means not followed; any other value is treated as followed.
            if (material.getIsAttention() == 0) {
                // 未关注
                holder.followImage.setImageDrawable(holder.followDefaultDrawable);
                holder.followText.setText("关注");
            } else {
                // 已关注
                if (mode == 0) {
                    holder.followImage.setImageResource(R.drawable.good_follow);
                    holder.followText.setText("取消关注");
                } else {
                    holder.followImage.setImageResource(R.drawable.good_list_delete);
                    holder.followText.setText("删除");
                }
            }

            // Only the position is reported; the listener must read the item and the mode to
            // decide between follow, unfollow and delete.
            holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followListener != null) {
                        followListener.onFollowClick(position);
                    }
                }
            });

            // 自媒体列表面板分享
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The manifesto is sent as the body as-is, with no fallback text when it is
                    // empty.
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("share_title", material.getTitle());
                    intent.putExtra("share_content", material.getManifesto());
                    intent.putExtra("share_url", material.getShareUrl());
                    intent.putExtra("share_image", material.getImgUrl());
                    intent.putExtra("share_from", 3);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Builds a new popup on each tap. It is a third of the screen width after subtracting 20
     * pixels: on a 1080-pixel screen, (1080 - 20) / 3 = 353 by integer division. It is focusable
     * so it takes input while open.
     */
    private void showPopupMenu(View selectedView, final int position) {
        // 初始化自定义弹窗
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
            (ScreenUtils.getScreenWidth(context) - 20) / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Giving the focusable popup a background, here fully transparent, lets it close on an
        // outside touch or the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        ListView popListView = (ListView) contentView.findViewById(R.id.listview);
        DropDownAdapter dropDownAdapter = new DropDownAdapter(context, toList(typeNames));
        popListView.setAdapter(dropDownAdapter);

        // The current user's shop id is read once, when the menu opens. Both messaging entries
        // compare it with the item's shop id so the user cannot message their own account.
        final String shopId = UserSession.getShopInfo(context).getShopId();
        // 下拉自定义弹窗监听事件
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                // Looks up the item by the row position captured when the menu opened, then
                // dismisses the popup before acting.
                Material material = items.get(position);
                popupWindow.dismiss();
                // menuPosition indexes typeNames, so cases 0 to 3 follow that array's order.
                switch (menuPosition) {
                    case 0:
                        // 站内信
                        if (shopId.equals(material.getShopId())) {
                            ToastUtils.showToast(context, "不能向自己的自媒体发送站内信");
                            return;
                        }
                        Intent intent = new Intent(context, CreateMessageActivity.class);
                        // Sends fixed extras type 2 and from "agent", with the item's shop id and
                        // its title used as the shop name.
                        intent.putExtra("type", 2);
                        intent.putExtra("from", "agent");
                        intent.putExtra("shop_id", material.getShopId());
                        intent.putExtra("shop_name", material.getTitle());
                        context.startActivity(intent);
                        break;
                    case 1:
                        // 发消息
                        if (shopId.equals(material.getShopId())) {
                            ToastUtils.showToast(context, "不能向自己的自媒体发消息");
                            return;
                        }
                        String userId = material.getRongUserId();
                        // Chat opens only if RongIM has an instance and the item has a Rong user
                        // id. Otherwise the offline toast appears, even when the real cause is a
                        // missing id. Chat uses the shop name as its title, while the letter uses
                        // the item's title.
                        if (RongIM.getInstance() != null && !StringUtils.isEmpty(userId)) {
                            RongIM.getInstance().startPrivateChat(context, userId, material.getShopName());
                        } else {
                            ToastUtils.showToast(context, "对方处于离线状态");
                        }
                        break;
                    case 2:
                        // 复制QQ到剪贴板
                        String qq = material.getQq();
                        // Copies a non-empty QQ id and confirms it, or tells the user none is set;
                        // the WeChat case follows the same steps.
                        if (!StringUtils.isEmpty(qq)) {
                            StringUtils.copyToClipboard(qq, context);
                            ToastUtils.showToast(context, context.getString(R.string.success_copy_qq));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.user_no_set_qq));
                        }
                        break;
                    case 3:
                        // 复制微信到剪切板
                        String wechat = material.getWechat();
                        if (!StringUtils.isEmpty(wechat)) {
                            StringUtils.copyToClipboard(wechat, context);
                            ToastUtils.showToast(context, context.getString(R.string.success_copy_wechat));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.user_no_set_wechat));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Anchors the popup directly below the tapped contact button, with no offset.
        popupWindow.showAsDropDown(selectedView, 0, 0);
    }

    /**
     * Copies the array into a new ArrayList, the type DropDownAdapter is given here.
     */
    private ArrayList<String> toList(String[] arr) {
        ArrayList<String> list = new ArrayList<String>();
        Collections.addAll(list, arr);
        return list;
    }

    /**
     * Cached in each row's tag, so views are found only once per inflated row.
     */
    private final class SelfMediaViewHolder {
        private View topLine;
        private CheckBox checkBox;// 是否选择
        private LinearLayout contentLayout;
        private ImageView mediaImage;
        private TextView mediaName;
        private TextView fansText;
        private TextView materialText;
        private LinearLayout contactLayout;
        private LinearLayout followLayout;
        private ImageView followImage;
        private Drawable followDefaultDrawable;
        private TextView followText;
        private LinearLayout shareLayout;
    }

    /**
     * 关注监听器
     * 
     */
    public interface OnFollowClickListener {
        /**
         * index is the tapped row's adapter position.
         */
        public void onFollowClick(int index);
    }

    /**
     * Replaces any earlier listener; with none set, follow taps do nothing.
     */
    public void setOnFollowClickListener(OnFollowClickListener onFollowClickListener) {
        this.followListener = onFollowClickListener;
    }
}
