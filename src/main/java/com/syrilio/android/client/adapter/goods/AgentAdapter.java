/*
 * Binds a list of Agent records to item_agent_manage rows for a ListView, and the mode field
 * switches each row between two sets of actions. Row taps open the agent's detail page or sales
 * report, or open popup menus anchored on the tapped view; a menu drops below the view when
 * computeMenuOffset finds room and opens above it otherwise. A menu choice starts an activity, a
 * RongIM chat, a dial dialog or a clipboard copy, or hands the row position to the OnStopListener,
 * OnEditListener or OnReportListener the host registered. The call dialog keeps its PopupWindow in
 * a field. DismissListener clears that field and restores the window alpha the dialog dimmed.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.Agent;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.ui.shop.agent.SalesReportActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 描述 个人经营—代理
 */
public class AgentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: getCount and getView read it on every call, so a host that
     * changes the list must call notifyDataSetChanged.
     */
    private ArrayList<Agent> agents;
    private Context context;
    /**
     * At 0, rows show the manage button, the view-report action and the all-agent badge. Any other
     * value hides manage, turns the report action into delete and sends its taps to
     * reportListener. The constructor never sets it, so it starts at 0.
     */
    private int mode;
    /**
     * All three listeners may stay null; every call site checks for null and then does nothing.
     */
    private OnStopListener stopListener;
    private OnEditListener editListener;
    private OnReportListener reportListener;

    /**
     * The order is the contract with the tag 1 menu handlers: index 0 goes to
     * OnStopListener.onStop2 and index 1 to OnEditListener.onEdit.
     */
    private String[] menuItems = {"停止合作", "编辑分组"};
    /**
     * The order is the contract with the tag 2 handlers: 0 in-site message, 1 RongIM chat, 2 phone
     * dialog, 3 QQ copy, 4 WeChat copy.
     */
    private String[] contactItems = {"站内信", "发消息", "手机号", "QQ", "微信"};

    public AgentAdapter(Context context, ArrayList<Agent> agents) {
        this.agents = agents;
        this.context = context;
    }

    @Override
    public int getCount() {
        return agents.size();
    }

    @Override
    public Object getItem(int position) {
        return agents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids shift whenever the list changes.
        return position;
    }

    /**
     * 设置当前模式
     *
     * @param mode
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Rebinds every row, because mode decides the visibility and behaviour of the manage,
        // report and badge views.
        notifyDataSetChanged();
    }

    public void setOnStopListener(OnStopListener listener) {
        this.stopListener = listener;
    }

    public void setOnEditListener(OnEditListener listener) {
        this.editListener = listener;
    }

    public void setOnReportListener(OnReportListener listener) {
        this.reportListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AgentViewHolder holder;
        if (convertView == null) {
            holder = new AgentViewHolder();
            // Inflated without a parent, so layout params declared on the item root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_agent_manage, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_agent_manage_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_agent_manage_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_agent_manage_time);
            holder.numText = (TextView) convertView.findViewById(R.id.item_agent_manage_num);
            holder.manageLayout = (LinearLayout) convertView.findViewById(R.id.item_agent_manage);
            holder.manageText = (TextView) convertView.findViewById(R.id.manage_text);
            holder.divider = convertView.findViewById(R.id.line_view);
            holder.reportLayout = (LinearLayout) convertView.findViewById(R.id.item_agent_report_form);
            holder.reportImage = (ImageView) convertView.findViewById(R.id.report_image);
            holder.reportText = (TextView) convertView.findViewById(R.id.report_text);
            holder.contactLayout = (LinearLayout) convertView.findViewById(R.id.item_agent_contact);
            holder.allAgentImage = (ImageView) convertView.findViewById(R.id.all_agent_image);

            // The holder rides on the view's tag, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (AgentViewHolder) convertView.getTag();
        }

        final Agent agent = agents.get(position);
        // A null entry skips all binding and returns the view as it came in.
        if (null != agent) {
            // Backgrounds cycle through four drawables by row index: row 5 gives 5 % 4 = 1, which
            // is common_list_back2.
            if (position % 4 == 0) {
                holder.container.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                holder.container.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                holder.container.setBackgroundResource(R.drawable.common_list_back3);
            } else {
                holder.container.setBackgroundResource(R.drawable.common_list_back4);
            }

            ImageLoader.getInstance().displayImage(agent.getHeadImg(), holder.avatar);
            holder.nameText.setText(agent.getShopName());
            // agentTime must be a numeric string; it is parsed with Long.parseLong and formatted
            // with DATE_TIME_FORMAT. An empty value blanks the line so a recycled row shows no old
            // time.
            if (!StringUtils.isEmpty(agent.getAgentTime())) {
                String time = "代理时间：" + DateUtils.formatDate(Long.parseLong(agent.getAgentTime()), DateUtils.DATE_TIME_FORMAT);
                holder.timeText.setText(time);
            } else {
                holder.timeText.setText("");
            }
            // An empty merchandise count is shown as 0 rather than left blank.
            if (!StringUtils.isEmpty(agent.getShopMerchandiseNum())) {
                String num = "代理商品数：" + agent.getShopMerchandiseNum();
                holder.numText.setText(num);
            } else {
                holder.numText.setText("代理商品数：0");
            }

            // Every listener is set again on each bind, so a recycled view never keeps the
            // previous row's agent or position.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", agent.getDetailUrl());
                    context.startActivity(intent);
                }
            });

            if (mode == 0) {
                holder.manageLayout.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.manageText.setText("管理");
                holder.reportImage.setImageResource(R.drawable.commission_set_recruit_agencies);
                holder.reportText.setText("查看报表");

                // The badge shows only when isAllAgent equals exactly 1.
                if (agent.getIsAllAgent() == 1) {
                    holder.allAgentImage.setVisibility(View.VISIBLE);
                } else {
                    holder.allAgentImage.setVisibility(View.GONE);
                }

            } else {
                holder.manageLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                // In the non-zero mode the report slot is relabelled delete with a delete icon,
                // and its click goes to reportListener.
                holder.reportImage.setImageResource(R.drawable.good_list_delete);
                holder.reportText.setText("删除");
                holder.allAgentImage.setVisibility(View.GONE);
            }

            // Manage always opens the narrow tag 1 menu; the view is hidden outside mode 0, so it
            // is only tappable there.
            holder.manageLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showActionMenu(v, position, 1);
                }
            });

            holder.reportLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mode is read at click time, not captured at bind time, but setMode rebinds
                    // anyway, so both agree.
                    if (mode == 0) {
                        Intent intent = new Intent(context, SalesReportActivity.class);
                        intent.putExtra("shop_id", agent.getShopId());
                        context.startActivity(intent);
                    } else {
                        if (reportListener != null) {
                            reportListener.onReport(position);
                        }
                    }
                }
            });

            holder.contactLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mode 0 uses the third-width menu; any other mode uses the half-width one
                    // from showActionMenuWide.
                    if (mode == 0) {
                        showActionMenu(v, position, 2);
                    } else {
                        showActionMenuWide(v, position, 2);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Builds a focusable popup (screen width - 20) / 3 wide, so 1080 px gives 353. Tag 1 fills it
     * with menuItems and tag 2 with contactItems. A tag other than 1 or 2 builds the window but
     * never shows it. position is the adapter row, captured by the item handlers.
     */
    private void showActionMenu(View parent, final int position, final int tag) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop, null);
        int width = (DisplayUtils2.getScreenWidth(context) - 20) / 3;
        // Captured as a final copy because the onItemClick parameter named parent shadows this
        // argument inside the handlers, and the call dialog still needs the row view as its
        // anchor.
        final View anchor = parent;
        final PopupWindow popupWindow = new PopupWindow(contentView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable lets the popup show no frame of its own and close on
        // outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        if (tag == 1) {
            DropDownAdapter adapter = new DropDownAdapter(context, toList(menuItems));
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                    // The menu is dismissed before acting, so it does not linger over the
                    // activity, chat or dialog that follows.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // menuPosition is the index into menuItems. position is the agent row that opened
                    // the menu.
                    switch (menuPosition) {
                        case 0:
                            if (stopListener != null) {
                                stopListener.onStop2(position);
                            }
                            break;
                        case 1:
                            if (editListener != null) {
                                editListener.onEdit(position);
                            }
                            break;
                    }
                }
            });

            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            int size = toList(menuItems).size();

            // Example: screen height 1920, anchor top 1700, 44dp = 132 px at 3x density, tag 1:
            // 1920 - 1700 - 265 = -45, so the menu opens above the anchor.
            int offset = computeMenuOffset(context, location[1], tag);
            if (offset <= 0) {
                // Opens above: top minus rows × 44dp minus 3. With 2 rows in the example, 1700 -
                // 264 - 3 = 1433.
                popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - size * DisplayUtils.dpToPx(context, 44) - 3);
            } else {
                popupWindow.showAsDropDown(parent, 0, 0);
            }
        } else if (tag == 2) {
            DropDownAdapter adapter = new DropDownAdapter(context, toList(contactItems));
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // The agent is fetched at click time from the current list by the captured row
                    // index.
                    Agent agent = agents.get(position);
                    switch (menuPosition) {
                        case 0:
                            Intent intent = new Intent(context, CreateMessageActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("from", "supplier");
                            intent.putExtra("shop_id", agent.getShopId());
                            intent.putExtra("shop_name", agent.getShopName());
                            context.startActivity(intent);
                            break;
                        case 1:
                            // Chat starts only if RongIM has an instance and the agent has a
                            // non-empty Rong user id; otherwise the offline toast is shown.
                            if (RongIM.getInstance() != null
                                    && !StringUtils.isEmpty(agent.getRongUserId())) {
                                RongIM.getInstance().startPrivateChat(context, agent.getRongUserId(), agent.getShopName());
                            } else {
                                ToastUtils.showToast(context, "对方处于离线状态");
                            }

                            break;
                        case 2:
                            String tel = agents.get(position).getMobile();
                            if (!StringUtils.isEmpty(tel)) {
                                // Passes the captured row view, because this handler's parent is
                                // the menu's AdapterView.
                                showCallDialog(anchor, tel);
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.user_no_set_tel));
                            }
                            break;
                        case 3:
                            String qq = agents.get(position).getQq();
                            if (!StringUtils.isEmpty(qq)) {
                                // QQ and WeChat are copied to the clipboard and confirmed with a
                                // toast; an empty value gets the not-set toast instead.
                                StringUtils.copyToClipboard(qq, context);
                                ToastUtils.showToast(context, context.getString(R.string.success_copy_qq));
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.user_no_set_qq));
                            }
                            break;
                        case 4:
                            String wechat = agents.get(position).getWeChat();
                            if (!StringUtils.isEmpty(wechat)) {
                                StringUtils.copyToClipboard(wechat, context);
                                ToastUtils.showToast(context, context.getString(R.string.success_copy_wechat));
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.user_no_set_wechat));
                            }
                            break;
                    }
                }
            });

            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            int size = contactItems.length;

            // The tag passed here selects the four-row height estimate in computeMenuOffset.
            int offset = computeMenuOffset(context, location[1], tag);
            if (offset <= 0) {
                popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - size * DisplayUtils.dpToPx(context, 44) - 3);
            } else {
                popupWindow.showAsDropDown(parent, 0, 0);
            }
        }
    }

    /**
     * Same as showActionMenu, but the popup is (screen width - 20) / 2 wide, so 1080 px gives 530.
     * Within this class it is called only from the contact action in the non-zero mode, with tag
     * 2.
     */
    private void showActionMenuWide(View parent, final int position, final int tag) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop, null);
        int width = (DisplayUtils2.getScreenWidth(context) - 20) / 2;
        final View anchor = parent;
        final PopupWindow popupWindow = new PopupWindow(contentView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        if (tag == 1) {
            DropDownAdapter adapter = new DropDownAdapter(context, toList(menuItems));
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    switch (menuPosition) {
                        case 0:
                            if (stopListener != null) {
                                stopListener.onStop2(position);
                            }
                            break;
                        case 1:
                            if (editListener != null) {
                                editListener.onEdit(position);
                            }
                            break;
                    }
                }
            });

            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            int size = toList(menuItems).size();

            int offset = computeMenuOffset(context, location[1], tag);
            if (offset <= 0) {
                popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - size * DisplayUtils.dpToPx(context, 44) - 3);
            } else {
                popupWindow.showAsDropDown(parent, 0, 0);
            }
        } else if (tag == 2) {
            DropDownAdapter adapter = new DropDownAdapter(context, toList(contactItems));
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // As in the narrow menu, the row's agent is looked up when the item is tapped.
                    Agent agent = agents.get(position);
                    switch (menuPosition) {
                        case 0:
                            Intent intent = new Intent(context, CreateMessageActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("from", "supplier");
                            intent.putExtra("shop_id", agent.getShopId());
                            intent.putExtra("shop_name", agent.getShopName());
                            context.startActivity(intent);
                            break;
                        case 1:
                            if (RongIM.getInstance() != null
                                    && !StringUtils.isEmpty(agent.getRongUserId())) {
                                RongIM.getInstance().startPrivateChat(context, agent.getRongUserId(), agent.getShopName());
                            } else {
                                ToastUtils.showToast(context, "对方处于离线状态");
                            }

                            break;
                        case 2:
                            String tel = agents.get(position).getMobile();
                            if (!StringUtils.isEmpty(tel)) {
                                // The phone number is shown in the centred call dialog, which owns
                                // the dial action.
                                showCallDialog(anchor, tel);
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.user_no_set_tel));
                            }
                            break;
                        case 3:
                            String qq = agents.get(position).getQq();
                            if (!StringUtils.isEmpty(qq)) {
                                StringUtils.copyToClipboard(qq, context);
                                ToastUtils.showToast(context, context.getString(R.string.success_copy_qq));
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.user_no_set_qq));
                            }
                            break;
                        case 4:
                            String wechat = agents.get(position).getWeChat();
                            if (!StringUtils.isEmpty(wechat)) {
                                StringUtils.copyToClipboard(wechat, context);
                                ToastUtils.showToast(context, context.getString(R.string.success_copy_wechat));
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.user_no_set_wechat));
                            }
                            break;
                    }
                }
            });

            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            int size = contactItems.length;

            int offset = computeMenuOffset(context, location[1], tag);
            if (offset <= 0) {
                popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - size * DisplayUtils.dpToPx(context, 44) - 3);
            } else {
                popupWindow.showAsDropDown(parent, 0, 0);
            }
        }
    }

    /**
     * Returns the pixels left between the anchor's top y and the screen bottom after subtracting
     * an estimated menu height. For tag 1 that is two 44dp rows plus 1; for any other tag it is
     * four 44dp rows plus 4. Callers treat a result of 0 or less as no room and open the menu
     * above the anchor.
     */
    private int computeMenuOffset(Context context, int y, int tag) {
        int offset = 0;
        if (tag == 1) {
            offset = DisplayUtils2.getScreenHeight(context) - y - (DisplayUtils.dpToPx(this.context, 44) * 2 + 1);
        } else {
            offset = DisplayUtils2.getScreenHeight(context) - y - (DisplayUtils.dpToPx(this.context, 44) * 4 + 4);
        }
        return offset;
    }


    /**
     * 显示电话号码
     *
     * @param parent
     * @param phone  电话号码
     */
    private void showCallDialog(View parent, final String phone) {
        // The dialog is screen width minus 100 px wide and is shown centred. parent only supplies
        // the window to attach to.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_agent_tel, null);
        int width = DisplayUtils2.getScreenWidth(context) - 100;
        // Kept in the field rather than a local so that DismissListener can reach and clear it.
        popupWindow = new PopupWindow(contentView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Dims the host window to 0.8 alpha while the dialog is up; DismissListener sets it back
        // to 1.
        ViewUtils.setWindowAlpha(context, 0.8f);

        TextView titleText = (TextView) contentView.findViewById(R.id.title);
        Button confirmButton = (Button) contentView.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel);
        titleText.setText(phone);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Opens the dialer with the number.
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                context.startActivity(intent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // Set before showing, so every way the dialog closes (confirm, cancel or an outside touch)
        // restores the window alpha.
        popupWindow.setOnDismissListener(new DismissListener());
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    /**
     * Runs on every dismissal of the call dialog: it restores full window alpha, then drops the
     * field's reference to the closed window.
     */
    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            ViewUtils.setWindowAlpha(context, 1f);
            popupWindow = null;
        }
    }

    /**
     * Used only by showCallDialog and DismissListener; the menu methods declare their own local of
     * the same name, which shadows this field.
     */
    private PopupWindow popupWindow;
    /**
     * 将数据转为集合
     *
     * @param array
     * @return
     */
    private ArrayList<String> toList(String[] array) {
        // Builds a fresh ArrayList on each call, so DropDownAdapter gets its own list rather than
        // the item arrays.
        ArrayList<String> list = new ArrayList<String>();
        Collections.addAll(list, array);
        return list;
    }

    /**
     * Caches one row's views, created in getView on first inflate and stored as the view's tag.
     */
    private final class AgentViewHolder {

        private LinearLayout container;
        private CircleImageView avatar;
        private TextView nameText;
        private TextView timeText;
        private TextView numText;
        private LinearLayout manageLayout;
        private LinearLayout reportLayout;
        private LinearLayout contactLayout;
        private View divider;
        private TextView manageText;
        private ImageView reportImage;
        private TextView reportText;
        private ImageView allAgentImage;
    }

    // 停止合作
    public interface OnStopListener {
        /**
         * Receives the adapter row index, not the Agent, so the host resolves it against the list
         * it passed in.
         */
        void onStop2(int position);
    }

    // 编辑分组
    public interface OnEditListener {
        /**
         * Called with the row index when the edit-group entry of the tag 1 menu is chosen.
         */
        void onEdit(int position);
    }

    public interface OnReportListener {
        /**
         * Reached only in the non-zero mode, from the row's delete action, with that row's index.
         */
        void onReport(int position);
    }

}
