/*
 * Shows Supplier entries as rows with head image, shop name, goods and order counts, an agent date
 * and three tappable areas whose meaning depends on mode. In mode 0, the default, one area reports
 * to StopCooperationListener and the other opens LookAgentGoodsActivity for that shop. In mode 1
 * they are relabelled; the first still reports to StopCooperationListener and the second reports
 * to ItemActionListener. The contact area opens a five-option popup, and its phone option opens a
 * second popup that can launch the dialer. The caller sets mode and listeners through setters;
 * they are read at bind or tap time.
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
import com.syrilio.android.client.model.Supplier;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.ui.shop.supplier.LookAgentGoodsActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Description:我的供货商或我的代理商适配器
 * <p/>
 */
public class SupplierAdapter extends BaseAdapter {

    /**
     * Used as the log tag when the goods page for a supplier is opened.
     */
    private static final String TAG = SupplierAdapter.class.getSimpleName();
    /**
     * Popup labels in the order the switch in showOptionPopup expects: 0 in-site letter, 1 chat
     * message, 2 phone number, 3 QQ, 4 WeChat. Reordering this array without the switch sends taps
     * to the wrong action.
     */
    private String[] options = {"站内信", "发消息", "手机号", "QQ", "微信"};
    private Context context;
    private ArrayList<Supplier> items;
    /**
     * Defaults to 0. Only 0 and 1 change row labels, and any value other than 0 routes the
     * goods-area tap to itemActionListener.
     */
    private int mode;

    public SupplierAdapter(Context context, ArrayList<Supplier> items) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SupplierViewHolder holder;
        // A row is inflated and its fourteen views cached only when no recycled row is given;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new SupplierViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mysupplier, null);
            holder.layout = convertView.findViewById(R.id.linear_layout);
            holder.head = convertView.findViewById(R.id.mysupplier_head);
            holder.name = convertView.findViewById(R.id.myshupplier_name);
            holder.goodsNum = convertView.findViewById(R.id.goods_num);
            holder.orderNum = convertView.findViewById(R.id.order_num);
            holder.agentTime = convertView.findViewById(R.id.agent_time);
            holder.stopLayout = convertView.findViewById(R.id.stop_cooperation);
            holder.stopImage = convertView.findViewById(R.id.stop_image);
            holder.stopText = convertView.findViewById(R.id.stop_text);
            holder.lookGoodsLayout = convertView.findViewById(R.id.look_goods_linear);
            holder.lookGoodsImage = convertView.findViewById(R.id.look_goods_image);
            holder.lookGoodsText = convertView.findViewById(R.id.look_goods_text);
            holder.contactLayout = convertView.findViewById(R.id.contact_linear);
            holder.allAgentImage = convertView.findViewById(R.id.all_agent_image);
            convertView.setTag(holder);
        } else {
            holder = (SupplierViewHolder) convertView.getTag();
        }
        final Supplier supplier = items.get(position);
        if (supplier != null) {
            // Backgrounds cycle by position modulo 4, and the else branch covers remainder 3.
            // Position 9 gives 1, which selects the second background.
            if (position % 4 == 0) {
                holder.layout.setBackgroundResource(R.drawable.common_list_back1);
            } else if (position % 4 == 1) {
                holder.layout.setBackgroundResource(R.drawable.common_list_back2);
            } else if (position % 4 == 2) {
                holder.layout.setBackgroundResource(R.drawable.common_list_back3);
            } else {
                holder.layout.setBackgroundResource(R.drawable.common_list_back4);
            }

            //头像
            ImageLoader.getInstance().displayImage(supplier.getHeadImg(), holder.head);
            //店铺名称
            if (!StringUtils.isEmpty(supplier.getShopName())) {
                holder.name.setText(supplier.getShopName());
            } else {
                holder.name.setText("");
            }
            //代理商品数
            if (!StringUtils.isEmpty(supplier.getShopMerchandiseNum())) {
                // Counts above 99999 are replaced by a string resource, so 100000 shows that
                // resource text while 99999 shows the number. An empty value shows 0, and a
                // non-numeric one throws NumberFormatException.
                int num = Integer.parseInt(supplier.getShopMerchandiseNum());
                if (num > 99999) {
                    holder.goodsNum.setText("代理商品数 " + context.getResources().getString(R.string.one_hundred_thousand_plus));
                } else {
                    holder.goodsNum.setText("代理商品数 " + num);
                }
            } else {
                holder.goodsNum.setText("代理商品数 0");
            }
            //订单数
            if (!StringUtils.isEmpty(supplier.getOrderNum())) {
                // The order count uses the same threshold, empty fallback and parsing as the goods
                // count above.
                int num = Integer.parseInt(supplier.getOrderNum());
                if (num > 99999) {
                    holder.orderNum.setText("订单数 " + context.getResources().getString(R.string.one_hundred_thousand_plus));
                } else {
                    holder.orderNum.setText("订单数 " + num);
                }
            } else {
                holder.orderNum.setText("订单数 0");
            }
            //代理时间
            if (!StringUtils.isEmpty(supplier.getAgentTime())) {
                // The agent time is parsed as a long and formatted with DATE_TIME_FORMAT. When it
                // is empty, this text view is left unchanged.
                long time = Long.parseLong(supplier.getAgentTime());
                String dateString = DateUtils.format(time, DateUtils.DATE_TIME_FORMAT);
                holder.agentTime.setText("代理时间：" + dateString);
            }
            // Both branches set the icon and text of the two action areas, so a recycled row shows
            // the current mode's labels. In mode 0 the whole-agent badge follows getAllAgent() ==
            // 1; in mode 1 it is hidden.
            if (mode == 0) {
                //停止合作
                holder.stopImage.setBackgroundResource(R.drawable.stop_cooperation);
                holder.stopText.setText("停止合作");
                //查看商品
                holder.lookGoodsImage.setImageResource(R.drawable.commission_set_recruit_agencies);
                holder.lookGoodsText.setText("查看商品");
                if (supplier.getAllAgent() == 1) {
                    holder.allAgentImage.setVisibility(View.VISIBLE);
                } else {
                    holder.allAgentImage.setVisibility(View.GONE);
                }
            } else if (mode == 1) {
                //全店代理
                holder.stopImage.setBackgroundResource(R.drawable.lock_agent_small);
                holder.stopText.setText("全店代理");
                //删除
                holder.lookGoodsImage.setImageResource(R.drawable.good_list_delete);
                holder.lookGoodsText.setText("删除");
                holder.allAgentImage.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, not only at inflation. A recycled row
            // therefore reports the position it now shows, captured in the final parameter.
            holder.stopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stopCooperationListener != null) {
                        stopCooperationListener.onStopCooperation(position);
                    }
                }
            });

            holder.lookGoodsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mode is read at tap time. Mode 0 opens the goods page with the supplier's
                    // shop id under the extra supplier_id; any other mode calls itemActionListener
                    // if one is set, and otherwise the tap does nothing.
                    if (mode == 0) {
                        String supplierId = supplier.getSupplierShopId();
                        LogUtils.logError(TAG, "supplierId", supplierId);
                        Intent intent = new Intent(context, LookAgentGoodsActivity.class);
                        intent.putExtra("supplier_id", supplierId);
                        context.startActivity(intent);
                    } else if (itemActionListener != null) {
                        itemActionListener.onItemAction(position);
                    }
                }
            });

            //站内信、发消息、手机号、QQ、微信
            holder.contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This check guards showOptionPopup, which indexes items by the captured
                    // position.
                    if (!ListUtils.isEmpty(items)) {
                        showOptionPopup(v, position);
                    }
                }
            });
        }

        return convertView;
    }

    //展现联系方式的弹出框
    private void showOptionPopup(final View v, final int position) {
        // Builds a focusable popup about a third of the screen wide, (1080 - 20) / 3 = 353 px on a
        // 1080 px screen. It lists the five options and is placed below the tapped view, or above
        // it when there is no room.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop, null);
        final PopupWindow popupWindow = new PopupWindow(view, (DisplayUtils2.getScreenWidth(context) - 20) / 3,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // ColorDrawable(0) gives the popup a fully transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new DropDownAdapter(context, toList(options)));

        // The session user's shop id is read once per popup. The first two options compare it with
        // the supplier's shop id so that neither addresses the user's own shop.
        final String myShopId = UserSession.getUser(context).getShopId();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int which, long id) {
                // The supplier is looked up again by position at tap time. The popup is dismissed
                // before the switch, so it closes even when a case returns early.
                Supplier supplier = items.get(position);
                popupWindow.dismiss();
                switch (which) {
                    // In-site letter: refused with a toast for the user's own shop. Otherwise
                    // CreateMessageActivity is started with type 2, from agent, and the target
                    // shop's id and name.
                    case 0:
                        //站内信
                        if (myShopId.equals(supplier.getSupplierShopId())) {
                            ToastUtils.show(context, "不能向自己发送站内信");
                            return;
                        }
                        Intent intent = new Intent(context, CreateMessageActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("from", "agent");
                        intent.putExtra("shop_id", supplier.getSupplierShopId());
                        intent.putExtra("shop_name", supplier.getShopName());
                        context.startActivity(intent);
                        break;
                    case 1:
                        //发消息
                        if (myShopId.equals(supplier.getSupplierShopId())) {
                            ToastUtils.show(context, "不能向自己发消息");
                            return;
                        }
                        String rongUserId = supplier.getRongUserId();
                        // A private chat starts only when the RongIM instance exists and the
                        // supplier has a non-empty Rong user id; otherwise an offline toast is
                        // shown.
                        if (RongIM.getInstance() != null && !StringUtils.isEmpty(rongUserId)) {
                            RongIM.getInstance().startPrivateChat(context, rongUserId, supplier.getShopName());
                        } else {
                            ToastUtils.show(context, "对方处于离线状态");
                        }
                        break;
                    case 2:
                        //手机号
                        String mobile = items.get(position).getMobile();
                        if (!StringUtils.isEmpty(mobile)) {
                            // A non-empty number opens the confirmation popup anchored on the
                            // tapped contact view; an empty one shows a toast instead.
                            showCallDialog(v, mobile);
                        } else {
                            ToastUtils.show(context, context.getString(R.string.user_no_set_tel));
                        }
                        break;
                    case 3:
                        //QQ
                        String qq = supplier.getQq();
                        if (!StringUtils.isEmpty(qq)) {
                            // QQ and WeChat ids are copied to the clipboard and confirmed with a
                            // toast rather than opened in another app.
                            StringUtils.copyToClipboard(qq, context);
                            ToastUtils.show(context, context.getString(R.string.success_copy_qq));
                        } else {
                            ToastUtils.show(context, context.getString(R.string.user_no_set_qq));
                        }
                        break;
                    case 4:
                        //微信
                        String wechat = supplier.getWechat();
                        if (!StringUtils.isEmpty(wechat)) {
                            StringUtils.copyToClipboard(wechat, context);
                            ToastUtils.show(context, context.getString(R.string.success_copy_wechat));
                        } else {
                            ToastUtils.show(context, context.getString(R.string.user_no_set_wechat));
                        }
                        break;
                }
            }
        });

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // popupHeight holds the option count, 5, not pixels. The pixel height is this count times
        // dpToPx(44) plus 4, and it is computed both here and in remainingHeight.
        int popupHeight = toList(options).size();

        // If dpToPx(context, 44) returns 132, the popup needs 5 * 132 + 4 = 664 px. With a 1920 px
        // screen and the view's top at y = 1400, 1920 - 1400 - 664 = -144, so the popup is drawn
        // above at y = 1400 - 664 = 736. At y = 800 the result is 456 and the popup drops below
        // the view.
        int remainHeight = remainingHeight(context, location[1], popupHeight);
        if (remainHeight <= 0) {
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] -
                    (popupHeight * DisplayUtils.dpToPx(context, 44) + 4));
        } else {
            popupWindow.showAsDropDown(v, 0, 0);
        }
    }

    //计算剩余高度
    private int remainingHeight(Context context, final int y, final int popupHeight) {
        // Returns the screen height minus the anchor's top y minus the popup's pixel height; zero
        // or less means the popup is treated as not fitting below.
        final int d = popupHeight * DisplayUtils.dpToPx(this.context, 44) + 4;
        final int totalHeight = DisplayUtils2.getScreenHeight(context);

        return totalHeight - y - d;
    }

    /**
     * Shows a centred, focusable popup 100 px narrower than the screen with the phone number as
     * its title. It passes 0.8 to ViewUtils.setWindowAlpha, and the dismiss listener sets it back
     * to 1 however the popup closes.
     */
    private void showCallDialog(View v, final String phone) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_agent_tel,
                null);
        final PopupWindow popupWindow = new PopupWindow(view, DisplayUtils2.getScreenWidth(context) - 100,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ViewUtils.setWindowAlpha(context, 0.8f);

        //初始化控件
        TextView title = (TextView) view.findViewById(R.id.title);
        Button okBtn = (Button) view.findViewById(R.id.dialog_ok);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
        title.setText(phone);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, so its listener restores the alpha before the
                // dialer activity starts. ACTION_DIAL only fills in the number, and the user still
                // places the call.
                popupWindow.dismiss();
                Intent intent = new Intent();
                // Opens the dialer with the number.
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + phone));
                context.startActivity(intent);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupDismissListener());
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Attached only to the call popup; it undoes the 0.8 window alpha set in showCallDialog.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            ViewUtils.setWindowAlpha(context, 1f);
        }
    }

    private final class SupplierViewHolder {
        private LinearLayout layout;
        private CircleImageView head;
        private TextView name;
        private TextView goodsNum;
        private TextView orderNum;
        private TextView agentTime;

        private LinearLayout stopLayout;
        private LinearLayout lookGoodsLayout;
        private ImageView lookGoodsImage;
        private TextView lookGoodsText;
        private LinearLayout contactLayout;

        private ImageView stopImage;
        private TextView stopText;
        private ImageView allAgentImage;
    }

    /**
     * Only stores the value. Rows take the new labels the next time getView runs for them, for
     * example after notifyDataSetChanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Called with the row position when the first action area is tapped, in every mode; without a
     * listener the tap does nothing.
     */
    public interface StopCooperationListener {
        void onStopCooperation(int position);
    }

    private StopCooperationListener stopCooperationListener;

    public void setStopCooperationListener(StopCooperationListener listener) {
        this.stopCooperationListener = listener;
    }

    /**
     * Called with the row position when the second action area is tapped while mode is not 0.
     */
    public interface ItemActionListener {
        void onItemAction(int position);
    }

    private ItemActionListener itemActionListener;

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Copies the array into a new ArrayList on each call. showOptionPopup calls it twice, once for
     * the drop-down adapter and once for the row count.
     */
    private ArrayList<String> toList(String[] array) {
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }
}
