/*
 * Shows the user's invited friends as list rows and handles each row's contact button. A row shows
 * the friend's avatar, join time, reward and partner count. It takes an active look, with the name
 * and a contact button, or an inactive look, with the phone number and an invite or
 * already-invited button. A tap on an active friend's button opens a small drop-down built by
 * showContactMenu, whose entries open an in-app message screen, start a RongIM private chat, or
 * copy a contact id to the clipboard. A tap on an inactive friend's button goes to the
 * ContactListener registered through setListener.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.InvitedFriend;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 我的伙伴适配器
 */
public class InvitedAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    private ArrayList<InvitedFriend> items;

    /**
     * Menu labels in display order; the index of each label must match the case numbers 0 to 3 in
     * showContactMenu's click handler.
     */
    private String[] menuItems = new String[]{"站内信", "发消息", "QQ", "微信"};

    /**
     * Optional; while null, taps on an inactive friend's button do nothing.
     */
    private ContactListener listener;

    public InvitedAdapter(Context context, ArrayList<InvitedFriend> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        InvitedViewHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_my_invited, null);
            holder = new InvitedViewHolder();
            holder.head = (CircleImageView) convertView.findViewById(R.id.invited_head);
            holder.name = (TextView) convertView.findViewById(R.id.invited_name);
            holder.active = (ImageView) convertView.findViewById(R.id.invited_active);
            holder.time = (TextView) convertView.findViewById(R.id.invited_time);
            holder.friendNum = (TextView) convertView.findViewById(R.id.invited_friendnum);
            holder.reward = (TextView) convertView.findViewById(R.id.invited_reward);
            holder.contact = (Button) convertView.findViewById(R.id.invited_contact);

            convertView.setTag(holder);
        } else {
            holder = (InvitedViewHolder) convertView.getTag();
        }

        final InvitedFriend friend = items.get(position);
        holder.name.setVisibility(View.GONE);
        holder.time.setText(friend.getTime());
        holder.reward.setText(String.valueOf("推荐奖励" + friend.getReward() + "元"));
        holder.friendNum.setText(String.valueOf("伙伴数量" + friend.getFriendNum()));

        // The placeholder is set explicitly when there is no URL, so a recycled row does not keep
        // the previous friend's picture.
        if (StringUtils.isEmpty(friend.getHeadImg())) {
            holder.head.setImageResource(R.drawable.common_default_good);
        } else {
            ImageLoader.getInstance().displayImage(friend.getHeadImg(), holder.head);
        }

        // Every view whose look differs between the two states is set in both branches, because a
        // recycled row may come from a friend in the other state. The inactive branch also
        // overwrites the reward text set above.
        if (friend.isActive()) {
            //激活
            holder.name.setText(friend.getName());
            holder.name.setVisibility(View.VISIBLE);
            holder.contact.setBackgroundResource(R.drawable.common_round_orange_linear_shape);
            holder.contact.setTextColor(context.getResources().getColor(R.color.common_orange));
            holder.contact.setText("联系 TA");
            holder.friendNum.setVisibility(View.VISIBLE);
            holder.active.setImageResource(R.drawable.invited_active);
        } else {
            //未激活
            holder.name.setText(friend.getPhone());
            holder.name.setVisibility(View.VISIBLE);

            // For an inactive friend, isChecked true shows the blue invite button and false shows
            // the grey already-invited button. The button stays clickable either way and reports
            // to the listener in both cases.
            if (friend.isChecked()) {
                //未邀请
                holder.contact.setBackgroundResource(R.drawable.common_round_blue_linear_white_shape);
                holder.contact.setTextColor(context.getResources().getColor(R.color.common_blue));
                holder.contact.setText("邀请激活");
            } else {
                //已邀请
                holder.contact.setBackgroundResource(R.drawable.common_round_gray_linear_shape);
                holder.contact.setTextColor(context.getResources().getColor(R.color.common_texta5));
                holder.contact.setText("已邀请");
            }

            // INVISIBLE rather than GONE keeps the count's space in the layout, so the row keeps
            // its shape.
            holder.friendNum.setVisibility(View.INVISIBLE);//占位
            holder.reward.setText("您的伙伴还没有激活哦");
            holder.active.setImageResource(R.drawable.invited_unactive);
        }


        // A new listener is attached on every bind, so the captured friend and position belong to
        // the row's current record and not to the record the recycled view showed before.
        holder.contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend.isActive()) {
                    //联系TA,弹出联系方式菜单
                    showContactMenu(v, position);
                } else {
                    //邀请激活
                    if (listener != null) {
                        listener.onContactAction(position);
                    }
                }
            }
        });


        return convertView;
    }

    /**
     * Builds and shows a popup anchored under the tapped button. At tap time the friend is read
     * again from items by the captured position, so it reflects the list as it is then.
     */
    private void showContactMenu(View v, final int position) {

        View menuView = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop, null);
        // The width is a fifth of the screen width less 20 pixels: (1080 - 20) / 5 = 212 on a
        // screen 1080 pixels wide, and integer division drops any remainder. The last argument
        // makes the popup focusable, so it receives taps and the back key.
        final PopupWindow popup = new PopupWindow(menuView,
                (DisplayUtils2.getScreenWidth(context) - 20) / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A ColorDrawable with value 0 is fully transparent, so only the menu layout shows.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        ListView drapDownList = (ListView) menuView.findViewById(R.id.listview);
        drapDownList.setAdapter(new DropDownAdapter(context, toList(menuItems)));
        drapDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPos, long id) {

                InvitedFriend friend = items.get(position);
                // The popup is dismissed before any action, so it closes whichever entry is
                // tapped.
                popup.dismiss();
                switch (itemPos) {
                    case 0:
                        //站内信
                        Intent intent = new Intent(context, CreateMessageActivity.class);
                        // The extras give CreateMessageActivity the friend's shop id and name,
                        // along with fixed type and from values.
                        intent.putExtra("type", 2);
                        intent.putExtra("from", "friend");
                        intent.putExtra("shop_id", friend.getShopId());
                        intent.putExtra("shop_name", friend.getName());
                        context.startActivity(intent);
                        break;
                    case 1:
                        //融云聊天
                        String rongId = friend.getRongId();

                        // A null RongIM instance and an empty chat id both get the same offline
                        // toast instead of a chat.
                        if (RongIM.getInstance() == null || StringUtils.isEmpty(rongId)) {
                            ToastUtils.showToast(context, "对方处于离线状态");
                        } else {
                            RongIM.getInstance().startPrivateChat(context, rongId, friend.getName());
                        }
                        break;
                    case 2:
                        //QQ
                        String qq = friend.getQq();
                        // An empty value is not copied and a toast says it is unset; otherwise the
                        // value is copied and a success toast is shown.
                        if (StringUtils.isEmpty(qq)) {
                            ToastUtils.showToast(context, context.getString(R.string.user_no_set_qq));
                        } else {
                            StringUtils.copyToClipboard(qq, context);
                            ToastUtils.showToast(context, context.getString(R.string.success_copy_qq));
                        }
                        break;
                    case 3:
                        //微信
                        String wx = friend.getWechat();
                        if (StringUtils.isEmpty(wx)) {
                            ToastUtils.showToast(context, context.getString(R.string.user_no_set_wechat));
                        } else {
                            StringUtils.copyToClipboard(wx, context);
                            ToastUtils.showToast(context, context.getString(R.string.success_copy_wechat));
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        // The offsets move the popup 8 pixels left and 8 pixels down from the anchor's lower-left
        // corner.
        popup.showAsDropDown(v, -8, 8);
    }

    /**
     * Copies the array into a new ArrayList, the type DropDownAdapter is given here; a new list is
     * built each time the menu opens.
     */
    private ArrayList<String> toList(String[] array) {
        ArrayList<String> list = new ArrayList<String>();
        Collections.addAll(list, array);
        return list;
    }

    public void setListener(ContactListener listener) {
        this.listener = listener;
    }

    private final class InvitedViewHolder {

        //头像
        private CircleImageView head;

        //名称
        private TextView name;

        //激活状态
        private ImageView active;

        //加入时间
        private TextView time;

        //伙伴数量
        private TextView friendNum;

        //推荐奖励
        private TextView reward;

        //联系TA
        private Button contact;
    }

    /**
     * Called with the adapter position of an inactive friend whose contact button was tapped.
     */
    public interface ContactListener {
        void onContactAction(int position);
    }
}
