/*
 * Draws the order list: each row shows an order's number, status, time, shop, service phone, its
 * goods in a nested list, the goods total and the order total, plus three action slots. The second
 * and third slots are relabelled and rewired on every bind from the order's refund flags and
 * status string, and taps are reported through four optional listeners, set by the setters, that
 * receive the row position. A refund application takes priority over the status. Rows are recycled
 * through a view holder kept in each view's tag.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.OrderGoodsAdapter;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.OrderGood;
import com.syrilio.android.client.ui.personal.MyEvaluatesActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.MyListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

/**
 * 订单列表适配器
 */
public class OrderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Order> orders;
    private OrderActionListener orderActionListener; // 取消订单（1），确认收货（2）
    /**
     * Each listener is optional; a click checks the field at tap time, so a listener set after
     * rows are drawn still receives clicks.
     */
    private PayListener payListener;
    private RefundRecordListener refundRecordListener;
    private ApplyRefundListener applyRefundListener;

    /**
     * 取消订单（1），确认收货（2）接口
     */
    public interface OrderActionListener {
        /**
         * position is the row index captured when the row was bound.
         */
        void onOrderAction(int position, int action);
    }

    /**
     * Receives the row position when the pay slot of an unpaid order is tapped.
     */
    public interface PayListener {
        void onPayClick(int position);
    }

    /**
     * Receives the row position from the refund slot of an order with a refund application or with
     * the wait-refund status.
     */
    public interface RefundRecordListener {
        void onRefundRecordClick(int position);
    }

    /**
     * Receives the row position from the apply-refund slot, shown for not-send and deliver-goods
     * orders and for complete orders that have a refund assurance.
     */
    public interface ApplyRefundListener {
        void onApplyRefund(int position);
    }

    /**
     * Keeps the caller's list and reads it on each bind, so after changing it the caller must call
     * notifyDataSetChanged.
     */
    public OrderAdapter(Context context, ArrayList<Order> orders) {
        this.orders = orders;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    /**
     * Returns the position, boxed as an Integer, not the Order at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOrderActionListener(OrderActionListener orderActionListener) {
        this.orderActionListener = orderActionListener;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public void setRefundRecordListener(RefundRecordListener refundRecordListener) {
        this.refundRecordListener = refundRecordListener;
    }

    public void setApplyRefundListener(ApplyRefundListener applyRefundListener) {
        this.applyRefundListener = applyRefundListener;
    }

    /**
     * Builds or reuses a row, resets the views that later branches hide, fills the order details
     * and then configures the second and third action slots. Because rows are recycled, every
     * branch that hides a view relies on the resets at the top to show it again for the next
     * order.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holding = null;
        // A row is inflated and its nineteen child views looked up only once; later binds get them
        // back from the tag.
        if (convertView == null) {
            holding = new OrderViewHolder();
            convertView = inflater.inflate(R.layout.item_personal_center_order, null);
            holding.orderNumberText = (TextView) convertView.findViewById(R.id.order_number_text);
            holding.orderStatusText = (TextView) convertView.findViewById(R.id.order_status_text);
            holding.orderTimeText = (TextView) convertView.findViewById(R.id.order_time_text);
            holding.sellShopText = (TextView) convertView.findViewById(R.id.sell_shop_text);
            holding.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holding.goodsListView = (MyListView) convertView.findViewById(R.id.myListView);
            holding.goodCountText = (TextView) convertView.findViewById(R.id.good_count_text);
            holding.totalAmountText = (TextView) convertView.findViewById(R.id.total_amount_text);
            holding.oneLinear = (LinearLayout) convertView.findViewById(R.id.one_linear);
            holding.oneImage = (ImageView) convertView.findViewById(R.id.one_image);
            holding.oneText = (TextView) convertView.findViewById(R.id.one_text);
            holding.oneLine = convertView.findViewById(R.id.one_line);
            holding.twoLinear = (LinearLayout) convertView.findViewById(R.id.two_linear);
            holding.twoImage = (ImageView) convertView.findViewById(R.id.two_image);
            holding.twoText = (TextView) convertView.findViewById(R.id.two_text);
            holding.twoLine = convertView.findViewById(R.id.two_line);
            holding.threeLinear = (LinearLayout) convertView.findViewById(R.id.three_linear);
            holding.threeImage = (ImageView) convertView.findViewById(R.id.three_image);
            holding.threeText = (TextView) convertView.findViewById(R.id.three_text);
            convertView.setTag(holding);
        } else {
            holding = (OrderViewHolder) convertView.getTag();
        }
        // The status text and first separator are shown again here because the cancel and close
        // cases hide oneLine; no branch hides the status text.
        holding.orderStatusText.setVisibility(View.VISIBLE);
        holding.oneLine.setVisibility(View.VISIBLE);
        // 复用的条目可能被已取消/已关闭订单隐藏过
        holding.twoLinear.setVisibility(View.VISIBLE);
        final Order order = orders.get(position);
        if (order != null) {

            // Each text field is cleared when its value is empty, so a recycled row does not show
            // the previous order's value; the number and the service phone are underlined only
            // when present.
            if (!StringUtils.isEmpty(order.getNo())) {
                holding.orderNumberText.setText(order.getNo());
                ViewUtils.setUnderline(holding.orderNumberText);
            } else {
                holding.orderNumberText.setText("");
            }

            if (!StringUtils.isEmpty(order.getCreateTime())) {
                // A non-empty create time must be a decimal integer string; Long.parseLong throws
                // NumberFormatException otherwise, and that exception leaves getView.
                String time = DateUtils.formatDefault(Long.parseLong(order.getCreateTime()));
                holding.orderTimeText.setText(time);
            } else {
                holding.orderTimeText.setText("");
            }

            if (!StringUtils.isEmpty(order.getShopName())) {
                holding.sellShopText.setText(order.getShopName());
            } else {
                holding.sellShopText.setText("");
            }

            if (!StringUtils.isEmpty(order.getServicePhone())) {
                holding.nameText.setText(order.getServicePhone());
                ViewUtils.setUnderline(holding.nameText);
            } else {
                holding.nameText.setText("");
            }

            if (!ListUtils.isEmpty(order.getGoodsList())) {
                // A fresh OrderGoodsAdapter is set on every bind; an empty list sets no adapter,
                // so the nested list shows nothing from the recycled row.
                holding.goodsListView.setAdapter(new OrderGoodsAdapter(context, order.getGoodsList()));
            } else {
                holding.goodsListView.setAdapter(null);
            }

            // For goods counts "2" and "3" the label reads 共5件商品.
            int goodsCount = getGoodsCount(order.getGoodsList());
            holding.goodCountText.setText("共" + goodsCount + "件商品");

            if (!StringUtils.isEmpty(order.getTotalPrice())) {
                // A failed conversion is logged, and the amount text is then cleared.
                try {
                    String price = MoneyUtils.fenToYuan(order.getTotalPrice());
                    holding.totalAmountText.setText("¥" + price);
                } catch (Exception e) {
                    e.printStackTrace();
                    holding.totalAmountText.setText("");
                }
            }

            // 联系商家
            holding.oneLinear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a private chat only when the RongIM instance exists and getRongCloudId
                    // is non-empty, with the shop name as the chat title; otherwise a toast says
                    // the other party is offline.
                    if (RongIM.getInstance() != null && !StringUtils.isEmpty(order.getRongCloudId())) {
                        RongIM.getInstance().startPrivateChat(context, order.getRongCloudId(), order.getShopName());
                    } else {
                        ToastUtils.showToast(context, "对方处于离线状态");
                    }
                }
            });

            // 退款中，退款完成
            if (order.isHaveRefundApply()) {
                // 退款完成
                if (order.getRefund().isCompleted()) {
                    // In the refund branch the status string is ignored, and getRefund() is
                    // dereferenced, so an order flagged with a refund application needs a non-null
                    // refund object. Both refund states send the second slot to
                    // refundRecordListener and differ only in the status and slot labels.
                    holding.orderStatusText.setText("退款完成");
                    holding.twoImage.setImageResource(R.drawable.mine_look_return);
                    holding.twoText.setText("退款记录");
                    // The slot gets a new listener in every branch that shows it, replacing the
                    // one left by the row's previous order.
                    holding.twoLinear.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (refundRecordListener != null) {
                                refundRecordListener.onRefundRecordClick(position);
                            }
                        }
                    });

                    // Only the contact and second slots remain; twoLine is shown exactly when
                    // threeLinear is, in every case that sets them.
                    holding.twoLine.setVisibility(View.GONE);
                    holding.threeLinear.setVisibility(View.GONE);
                } else { // 退款中
                    holding.orderStatusText.setText("退款中");
                    holding.twoImage.setImageResource(R.drawable.mine_look_return);
                    holding.twoText.setText("查看退款");
                    holding.twoLinear.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (refundRecordListener != null) {
                                refundRecordListener.onRefundRecordClick(position);
                            }
                        }
                    });
                    holding.twoLine.setVisibility(View.GONE);
                    holding.threeLinear.setVisibility(View.GONE);
                }
            } else {
                // 根据订单状态设置item信息
                switch (order.getStatus()) {
                    // The status comes from a string switch: a null status throws
                    // NullPointerException, and a value matching none of the cases sets no status
                    // text or action slot at all.
                    case "not-paid":  // 待付款
                        // Unpaid orders use both extra slots: the second reports action 1, cancel,
                        // and the third asks payListener to pay.
                        holding.orderStatusText.setText("待付款");
                        holding.twoImage.setImageResource(R.drawable.mine_cancel_order);
                        holding.twoText.setText("取消订单");
                        holding.twoLinear.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (orderActionListener != null) {
                                    orderActionListener.onOrderAction(position, 1);
                                }
                            }
                        });

                        // The third slot and its separator are made visible explicitly because the
                        // row may come from an order whose bind hid them.
                        holding.twoLine.setVisibility(View.VISIBLE);
                        holding.threeLinear.setVisibility(View.VISIBLE);
                        holding.threeImage.setImageResource(R.drawable.mine_to_pay);
                        holding.threeText.setText("去支付");
                        holding.threeLinear.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (payListener != null) {
                                    payListener.onPayClick(position);
                                }
                            }
                        });
                        break;
                    case "not-send": // 待发货
                        // Not-send orders offer only a refund application, so the third slot is
                        // hidden.
                        holding.orderStatusText.setText("待发货");
                        holding.twoImage.setImageResource(R.drawable.mine_apply_return);
                        holding.twoText.setText("申请退款");
                        holding.twoLinear.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (applyRefundListener != null) {
                                    applyRefundListener.onApplyRefund(position);
                                }
                            }
                        });
                        holding.twoLine.setVisibility(View.GONE);
                        holding.threeLinear.setVisibility(View.GONE);
                        break;
                    case "deliver-goods": // 待收货
                        // Orders being delivered offer a refund application in the second slot and
                        // confirm receipt, action 2, in the third.
                        holding.orderStatusText.setText("待收货");
                        holding.twoImage.setImageResource(R.drawable.mine_apply_return);
                        holding.twoText.setText("申请退款");
                        holding.twoLinear.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (applyRefundListener != null) {
                                    applyRefundListener.onApplyRefund(position);
                                }
                            }
                        });
                        holding.twoLine.setVisibility(View.VISIBLE);
                        holding.threeLinear.setVisibility(View.VISIBLE);
                        holding.threeImage.setImageResource(R.drawable.mine_confirm_receipt);
                        holding.threeText.setText("确认收货");
                        holding.threeLinear.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (orderActionListener != null) {
                                    orderActionListener.onOrderAction(position, 2);
                                }
                            }
                        });
                        break;
                    case "not-reviews": // 待评价
                        holding.orderStatusText.setText("待评价");
                        // Not-reviews orders open MyEvaluatesActivity directly, not through a
                        // listener, passing the whole Order under "data"; putSerializable accepts
                        // it because Order is Serializable.
                        holding.twoImage.setImageResource(R.drawable.mine_to_evaluated);
                        holding.twoText.setText("去评价");
                        holding.twoLinear.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, MyEvaluatesActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", order);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                        holding.twoLine.setVisibility(View.GONE);
                        holding.threeLinear.setVisibility(View.GONE);
                        break;
                    case "wait-refund":// 待退款
                        // Wait-refund orders show the refund-record slot and report to
                        // refundRecordListener, the same as an order with a refund application.
                        holding.orderStatusText.setText("待退款");
                        holding.twoImage.setImageResource(R.drawable.mine_look_return);
                        holding.twoText.setText("退款记录");
                        holding.twoLinear.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (refundRecordListener != null) {
                                    refundRecordListener.onRefundRecordClick(position);
                                }
                            }
                        });
                        holding.twoLine.setVisibility(View.GONE);
                        holding.threeLinear.setVisibility(View.GONE);
                        break;
                    case "complete": // 已完成
                        holding.orderStatusText.setText("已完成");
                        // For a completed order a refund assurance takes priority: the second slot
                        // then applies for a refund and the review state is not checked.
                        if (order.isHaveRefundAssure()) {
                            holding.twoImage.setImageResource(R.drawable.mine_apply_return);
                            holding.twoText.setText("申请退款");
                            holding.twoLinear.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (applyRefundListener != null) {
                                        applyRefundListener.onApplyRefund(position);
                                    }
                                }
                            });
                        } else {
                            // Only the icon and label depend on isHaveReview; both variants open
                            // MyEvaluatesActivity with the same "data" extra.
                            if (order.isHaveReview()) { // 是否已经评价
                                holding.twoImage.setImageResource(R.drawable.mine_look_evaluated);
                                holding.twoText.setText("查看评价");
                            } else {
                                holding.twoImage.setImageResource(R.drawable.mine_to_evaluated);
                                holding.twoText.setText("去评价");
                            }
                            holding.twoLinear.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, MyEvaluatesActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", order);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }
                            });
                        }

                        holding.twoLine.setVisibility(View.GONE);
                        holding.threeLinear.setVisibility(View.GONE);
                        break;
                    case "cancel": // 已取消
                        holding.orderStatusText.setText("已取消");
                        // Cancelled and closed orders keep only the contact slot: the first
                        // separator and the other two slots are hidden, and the resets at the top
                        // of getView bring them back for the next order.
                        holding.oneLine.setVisibility(View.GONE);
                        holding.twoLinear.setVisibility(View.GONE);
                        holding.twoLine.setVisibility(View.GONE);
                        holding.threeLinear.setVisibility(View.GONE);
                        break;
                    case "close": // 已关闭
                        // Same as the cancel case apart from the status label.
                        holding.orderStatusText.setText("已关闭");
                        holding.oneLine.setVisibility(View.GONE);
                        holding.twoLinear.setVisibility(View.GONE);
                        holding.twoLine.setVisibility(View.GONE);
                        holding.threeLinear.setVisibility(View.GONE);
                        break;
                }
            }
        }
        return convertView;
    }

    // 商品总数
    private int getGoodsCount(ArrayList<OrderGood> goods) {
        // Sums each item's count string with Integer.parseInt, so counts "2" and "3" give 5. A
        // count that is not a decimal integer throws NumberFormatException, and the list must not
        // be null.
        int count = 0;
        for (int i = 0; i < goods.size(); i++) {
            count = count + Integer.parseInt(goods.get(i).getCount());
        }
        return count;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById. The action area has three
     * slots, each a LinearLayout with an icon and a label; the first slot's listener always starts
     * the merchant chat, and oneLine and twoLine are hidden together with the second and third
     * slots respectively.
     */
    private final class OrderViewHolder {

        private TextView orderNumberText; // 订单号码
        private TextView orderStatusText; // 订单状态
        private TextView orderTimeText; // 订单时间
        private TextView sellShopText; // 销售店铺
        private TextView nameText; // 联系电话
        private MyListView goodsListView; // 商品列表
        private TextView goodCountText; // 商品数量
        private TextView totalAmountText; // 合计金额

        private LinearLayout oneLinear;
        private ImageView oneImage;
        private TextView oneText;
        private View oneLine;
        private LinearLayout twoLinear;
        private ImageView twoImage;
        private TextView twoText;
        private View twoLine;
        private LinearLayout threeLinear;
        private ImageView threeImage;
        private TextView threeText;
    }
}
