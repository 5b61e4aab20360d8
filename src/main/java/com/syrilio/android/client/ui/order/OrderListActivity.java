/*
 * Lists the shop's orders, filtered by a status tab (ongoing, complete, closed) and, under
 * ongoing, by one of five sub-tabs, and loads them a page at a time. Selecting a tab stores
 * statusTab and subTab, getStatusParam turns the pair into the last URL path segment, and
 * loadOrders sends a GET with page and an optional source to OrderListCallback. The fields page,
 * maxPage, orders and mCurSource are shared by loadOrders, onLoadMore, the popup adapter and the
 * item click handler. initData ends by clicking the ongoing tab, which starts the first load, and
 * every onResume requests the per-status counts again.
 */
package com.syrilio.android.client.ui.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.OrderListAdapter;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.ViewHolder;

import java.util.ArrayList;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoadMoreListView.OnLoadMoreListener {

    /** 状态 */
    private int statusTab = -1;
    /** 子状态 */
    private int subTab = -1;

    /** 请求页码 */
    private int page = 1;
    /** 最大页码 */
    int maxPage = 1;
    /** 订单列表 */
    ArrayList<Order> orders;
    /** 订单列表适配器 */
    OrderListAdapter orderAdapter;
    /** 列表头部 */
    private View listHeader;

    /** 返回部件 */
    private View backView;
    /** 搜索部件布局 */
    private View searchLayout;
    /** 搜索标题 */
    private TextView searchTitle;
    /** 空部件 */
    private TextView emptyTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        // initViews must run before initData, because initData calls setters and listeners on the
        // views that initViews looks up.
        initViews();
        initData();
    }

    /**
     * Looks up every widget in activity_order_list and makes the arrow icons visible on the
     * ongoing tab and the three sub-tabs that can open the source popup.
     */
    @Override
    protected void initViews() {
        backView = findViewById(R.id.back_image);
        searchLayout = findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        ongoingLinear = (LinearLayout) findViewById(R.id.order_ongoing_linear);
        ongoingNum = (TextView) findViewById(R.id.order_ongoing_num);
        ongoingLabel = (TextView) findViewById(R.id.order_ongoing);
        ImageView ongoingArrow = (ImageView) findViewById(R.id.order_ongoing_arrow);
        completeLinear = (LinearLayout) findViewById(R.id.order_complete_linear);
        completeNum = (TextView) findViewById(R.id.order_complete_num);
        completeLabel = (TextView) findViewById(R.id.order_complete);
        closeLinear = (LinearLayout) findViewById(R.id.order_close_linear);
        closeNum = (TextView) findViewById(R.id.order_close_num);
        closeLabel = (TextView) findViewById(R.id.order_close);
        errorErrorView = findViewById(R.id.error_error);
        errorMessageView = findViewById(R.id.error_message);
        errorNetworkView = findViewById(R.id.error_network);
        emptyTip = (TextView) findViewById(R.id.common_no_message_tip);
        orderListView = (LoadMoreListView) findViewById(R.id.order_list);
        listHeader = findViewById(R.id.list_header);
        unsendLinear = (LinearLayout) findViewById(R.id.order_unsend_linear);
        unsendNum = (TextView) findViewById(R.id.order_unsend_num);
        unsendLabel = (TextView) findViewById(R.id.order_unsend);
        unsendArrow = (ImageView) findViewById(R.id.order_unsend_arrow);
        unpayLinear = (LinearLayout) findViewById(R.id.order_unpay_linear);
        unpayNum = (TextView) findViewById(R.id.order_unpay_num);
        unpayLabel = (TextView) findViewById(R.id.order_unpay);
        unpayArrow = (ImageView) findViewById(R.id.order_unpay_arrow);
        sendLinear = (LinearLayout) findViewById(R.id.order_send_linear);
        sendNum = (TextView) findViewById(R.id.order_send_num);
        sendLabel = (TextView) findViewById(R.id.order_send);
        sendArrow = (ImageView) findViewById(R.id.order_send_arrow);
        unrefundLinear = (LinearLayout) findViewById(R.id.order_unrefund_linear);
        unrefundNum = (TextView) findViewById(R.id.order_unrefund_num);
        unrefundLabel = (TextView) findViewById(R.id.order_unrefund);
        refundLinear = (LinearLayout) findViewById(R.id.order_refund_linear);
        refundNum = (TextView) findViewById(R.id.order_refund_num);
        refundLabel = (TextView) findViewById(R.id.order_refund);
        // The unrefund and refund tabs get no arrow, and clicking them never opens the popup.
        ongoingArrow.setVisibility(View.VISIBLE);
        unsendArrow.setVisibility(View.VISIBLE);
        unpayArrow.setVisibility(View.VISIBLE);
        sendArrow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // showTypePopup and onItemClick both call isChainShop on this object, so a value must
        // already be stored under the "shopInfo" key when this screen opens.
        shopInfo = (ShopInfo) SpUtils.getObject(this, "shopInfo", null);
        searchTitle.setText("订单号/收货人/手机号");
        emptyTip.setText("暂时没有这方面的订单");
        // 注册部件的点击事件
        backView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        errorErrorView.setOnClickListener(this);
        errorMessageView.setOnClickListener(this);
        errorNetworkView.setOnClickListener(this);
        ongoingLinear.setOnClickListener(this);
        completeLinear.setOnClickListener(this);
        closeLinear.setOnClickListener(this);
        unsendLinear.setOnClickListener(this);
        unpayLinear.setOnClickListener(this);
        sendLinear.setOnClickListener(this);
        unrefundLinear.setOnClickListener(this);
        refundLinear.setOnClickListener(this);
        // 初始化列表
        orders = new ArrayList<>();
        // The adapter wraps the same orders instance, so adding to or clearing orders changes what
        // the list can show.
        orderAdapter = new OrderListAdapter(this, orders);
        // Registers this activity as the load-more listener, so reaching the end of the list calls
        // onLoadMore.
        orderListView.setLoadMoreListen(this);
        orderListView.setOnItemClickListener(this);
        orderListView.setAdapter(orderAdapter);
        // 进来默认选择进行中标签
        ongoingLinear.performClick();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so the counts load along
        // with the initial list.
        super.onResume();
        // 查询状态规模
        requestStatistic();
        // 从订单详情返回时重新加载数据
        if (returningFromDetail) {
            // The flag is cleared before reloading so that each return from the detail screen
            // triggers only one refresh. The refresh passes an empty source, so any source filter
            // picked in the popup is not reapplied.
            returningFromDetail = false;
            loadOrders(101, "");
        }
    }

    @Override
    public void onClick(View v) {
        // The error views, the back and search buttons, and all eight tabs share this one
        // dispatcher.
        switch (v.getId()) {
            // 重新加载
            case R.id.error_error:
                // The rows are cleared here, before the reload, so stale orders are gone while the
                // new page loads.
                orders.clear();
                page = 1;
                loadOrders(101, "");
                break;
            // 重新加载
            case R.id.error_network:
                // The retry only fires when a network is available again; otherwise the click does
                // nothing.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    loadOrders(101, "");
                }
                break;
            // 返回
            case R.id.back_image:
                finish();
                break;
            // 搜索
            case R.id.search_linear:
                openActivity(SearchOrderActivity.class);
                break;
            // 进行中
            case R.id.order_ongoing_linear:
                // The header is shown only on the ongoing tab and hidden on complete and closed.
                listHeader.setVisibility(View.VISIBLE);
                // selectStatusTab ignores a click on the tab that is already selected, so tapping
                // ongoing twice does not reload.
                selectStatusTab(0);
                break;
            // 已完成
            case R.id.order_complete_linear:
                listHeader.setVisibility(View.GONE);
                selectStatusTab(1);
                break;
            // 已关闭
            case R.id.order_close_linear:
                listHeader.setVisibility(View.GONE);
                selectStatusTab(2);
                break;
            // 未发货
            case R.id.order_unsend_linear:
                // The first click on a sub-tab selects it and reloads the list; a second click on
                // the same sub-tab opens the source popup. Example: with subTab 1, clicking unsend
                // calls selectSubTab(0); clicking unsend again calls showTypePopup.
                if (subTab == 0) {
                    showTypePopup(v);
                } else {
                    selectSubTab(0);
                }
                break;
            // 待付款
            case R.id.order_unpay_linear:
                if (subTab == 1) {
                    showTypePopup(v);
                } else {
                    selectSubTab(1);
                }
                break;
            // 已发货
            case R.id.order_send_linear:
                if (subTab == 2) {
                    showTypePopup(v);
                } else {
                    selectSubTab(2);
                }
                break;
            // 退款申请
            case R.id.order_unrefund_linear:
                // The two refund sub-tabs have no popup, so a repeat click on them does nothing.
                if (subTab != 3) {
                    selectSubTab(3);
                }
                break;
            // 待退款
            case R.id.order_refund_linear:
                if (subTab != 4) {
                    selectSubTab(4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 统计状态规模
     */
    private void requestStatistic() {
        // Sends a GET without parameters and gives the result to OrderStatisticCallback, which
        // receives this activity.
        HttpClient
                .get()
                .url("http://api.store.example/shop/order/statistic")
                .build()
                .execute(new OrderStatisticCallback(this));
    }

    /**
     * 根据条件加载列表
     * @param mode 加载模式（101 刷新，102 加载更多）
     * @param source 所属
     */
    private void loadOrders(int mode, String source) {
        // With no network, mode 102 takes back the page increment that onLoadMore made, so the
        // next attempt asks for the same page, and ends the footer loading state. Mode 101 shows
        // the network error view instead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (mode == 102) {
                page--;
                showToast(getString(R.string.request_fail));
                orderListView.onLoadComplete();
            } else {
                showNetworkError(true);
            }
        } else {
            // A refresh starts over from page 1 with maxPage reset to 1, hides the empty view and
            // shows the loading indicator. A load-more keeps page as onLoadMore set it.
            if (mode == 101) {
                page = 1;
                maxPage = 1;
                showEmptyView(false);
                showLoading();
            }
            // Example: statusTab 0 with subTab 2 gives ".../shop/order/deliver-goods", and
            // statusTab 1 gives ".../shop/order/complete". With no valid tab the segment is empty.
            String url = "http://api.store.example/shop/order/" + getStatusParam();
            LogUtils.debug(TAG, "url", url);
            RequestBuilder requestBuilder = HttpClient.get();
            requestBuilder.url(url);
            requestBuilder.addParams("page", String.valueOf(page));
            // The source is remembered even when it is empty, so onLoadMore requests the next page
            // with the same source and the popup adapter highlights it. An empty source leaves the
            // parameter out.
            mCurSource = source;
            if (!StringUtils.isEmpty(mCurSource)) {
                requestBuilder.addParams("source", mCurSource);
                LogUtils.debug(TAG, "mCurSource", mCurSource);
            }
            requestBuilder
                    .build()
                    .execute(new OrderListCallback(this, mode));
        }
    }

    /**
     * 获取状态参数
     */
    private String getStatusParam() {
        // subTab is read only when statusTab is 0. Any statusTab or subTab outside the handled
        // values gives an empty string, including the initial -1.
        String status = "";
        // 确定status
        switch (statusTab) {
            case 0:
                switch (subTab) {
                    case 0:
                        status = "not-send";
                        break;
                    case 1:
                        status = "not-paid";
                        break;
                    case 2:
                        status = "deliver-goods";
                        break;
                    case 3:
                        status = "refund-apply";
                        break;
                    case 4:
                        status = "wait-refund";
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                status = "complete";
                break;
            case 2:
                status = "close";
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * 进行中标签 ongoingLinear 已完成标签 completeLinear 已关闭标签 closeLinear
     */
    private LinearLayout ongoingLinear, completeLinear, closeLinear;
    /**
     * Count views next to the three status labels; selectStatusTab recolours them together with
     * the labels. Their text is not set anywhere in this class.
     */
    TextView ongoingNum, completeNum, closeNum;
    private TextView ongoingLabel, completeLabel, closeLabel;

    /**
     * 选择状态标签
     * @param tab 标签索引
     */
    private void selectStatusTab(int tab) {
        // Does nothing if the tab is already selected. Otherwise all three tabs are reset to grey
        // (#606060 counts, #444444 labels) and the chosen tab is coloured #FF8447.
        if (this.statusTab != tab) {
            this.statusTab = tab;
            // 复位所有标签颜色
            ongoingNum.setTextColor(Color.parseColor("#606060"));
            ongoingLabel.setTextColor(Color.parseColor("#444444"));
            completeNum.setTextColor(Color.parseColor("#606060"));
            completeLabel.setTextColor(Color.parseColor("#444444"));
            closeNum.setTextColor(Color.parseColor("#606060"));
            closeLabel.setTextColor(Color.parseColor("#444444"));
            switch (tab) {
                // 进行中
                case 0:
                    // 设置颜色
                    ongoingNum.setTextColor(Color.parseColor("#FF8447"));
                    ongoingLabel.setTextColor(Color.parseColor("#FF8447"));
                    // Entering ongoing always starts on the unsend sub-tab, and selectSubTab does
                    // the load; the complete and closed tabs load directly.
                    selectSubTab(0);
                    break;
                // 已完成
                case 1:
                    completeNum.setTextColor(Color.parseColor("#FF8447"));
                    completeLabel.setTextColor(Color.parseColor("#FF8447"));
                    loadOrders(101, "");
                    break;
                // 已关闭
                case 2:
                    // 设置颜色
                    closeNum.setTextColor(Color.parseColor("#FF8447"));
                    closeLabel.setTextColor(Color.parseColor("#FF8447"));
                    loadOrders(101, "");
                    break;
                default:
                    break;
            }
        }
    }

    /** 未发货标签 unsendLinear 待付款标签 unpayLinear 已发货标签 sendLinear */
    private LinearLayout unsendLinear, unpayLinear, sendLinear, unrefundLinear, refundLinear;
    /**
     * Count views of the five sub-tabs; they are recoloured in selectSubTab but not filled with
     * text in this class.
     */
    TextView unsendNum, unpayNum, sendNum, unrefundNum, refundNum;
    private TextView unsendLabel, unpayLabel, sendLabel, unrefundLabel, refundLabel;
    ImageView unsendArrow, unpayArrow, sendArrow;

    /**
     * 选择子状态标签
     * @param tab 标签索引
     */
    private void selectSubTab(int tab) {
        // Unlike selectStatusTab, this has no same-tab check, so it always recolours and reloads;
        // onClick is what stops repeat clicks from reaching it. subTab is set first so that
        // getStatusParam sees the new value.
        this.subTab = tab;
        // 复位所有标签颜色
        unsendNum.setTextColor(Color.parseColor("#606060"));
        unsendLabel.setTextColor(Color.parseColor("#444444"));
        unpayNum.setTextColor(Color.parseColor("#606060"));
        unpayLabel.setTextColor(Color.parseColor("#444444"));
        sendNum.setTextColor(Color.parseColor("#606060"));
        sendLabel.setTextColor(Color.parseColor("#444444"));
        unrefundNum.setTextColor(Color.parseColor("#606060"));
        unrefundLabel.setTextColor(Color.parseColor("#444444"));
        refundNum.setTextColor(Color.parseColor("#606060"));
        refundLabel.setTextColor(Color.parseColor("#444444"));
        // 设置颜色
        switch (tab) {
            case 0:
                unsendNum.setTextColor(Color.parseColor("#FF8447"));
                unsendLabel.setTextColor(Color.parseColor("#FF8447"));
                break;
            case 1:
                unpayNum.setTextColor(Color.parseColor("#FF8447"));
                unpayLabel.setTextColor(Color.parseColor("#FF8447"));
                break;
            case 2:
                sendNum.setTextColor(Color.parseColor("#FF8447"));
                sendLabel.setTextColor(Color.parseColor("#FF8447"));
                break;
            case 3:
                unrefundNum.setTextColor(Color.parseColor("#FF8447"));
                unrefundLabel.setTextColor(Color.parseColor("#FF8447"));
                break;
            case 4:
                refundNum.setTextColor(Color.parseColor("#FF8447"));
                refundLabel.setTextColor(Color.parseColor("#FF8447"));
                break;
            default:
                break;
        }
        // Reloads with an empty source, so switching sub-tabs drops the source chosen in the
        // popup.
        loadOrders(101, "");
    }

    /**
     * Created on the first showTypePopup call and reused by every later call.
     */
    PopupWindow popupWindow;

    /**
     * 显示所属选择框
     * @param anchor 锚点
     */
    @SuppressLint("InflateParams")
    private void showTypePopup(View anchor) {
        // Turns the arrow of the current sub-tab to the orange down icon; subTab 3 and 4 have no
        // arrow and fall through.
        switch (subTab) {
            case 0:
                unsendArrow.setImageResource(R.drawable.common_arrow_orange_down);
                break;
            case 1:
                unpayArrow.setImageResource(R.drawable.common_arrow_orange_down);
                break;
            case 2:
                sendArrow.setImageResource(R.drawable.common_arrow_orange_down);
                break;
        }
        View popupView = LayoutInflater.from(this).inflate(R.layout.layout_order_top_popwin, null);
        ArrayList<String> typeItems = new ArrayList<>();
        // Chain shops get two entries and other shops three. The list and popupView are rebuilt on
        // every call, but only the first call's versions are attached to the window, so later
        // shows keep the first list.
        if (shopInfo.isChainShop()) {
            typeItems.add("自营");
            typeItems.add("分销");
        } else {
            typeItems.add("自营");
            typeItems.add("代理");
            typeItems.add("推广");
        }
        if (popupWindow == null) {
            // Creates a focusable window sized to its content, with a transparent background (a
            // ColorDrawable with color 0).
            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            ListView typeListView = (ListView) popupView.findViewById(R.id.layout_popup_listview);
            typeListView.setAdapter(new PopupListAdapter(this, typeItems));
            ViewGroup.LayoutParams params = typeListView.getLayoutParams();
            // The list inside the popup is made as wide as the tab that opened it, measured when
            // the window is first created.
            params.width = anchor.getWidth();
            typeListView.setLayoutParams(params);
            typeListView.setOnItemClickListener(new PopupItemClickListener(this, typeItems));
        }
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        // y is the anchor's screen top plus getHeight(), which returns the WRAP_CONTENT value of
        // -2, plus the anchor height plus 2. Example: top 300 and height 120 give 300 - 2 + 120 +
        // 2 = 420, the anchor's bottom edge.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, position[0], position[1] + popupWindow.getHeight()
                + anchor.getHeight() + 2);
        // The dismiss listener is set again on every show, with a new PopupDismissListener each
        // time.
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }

    /** 当前所属来源 */
    String mCurSource = "";
    /** 店铺信息 */
    private ShopInfo shopInfo;
    /** 是否从订单详情页返回 */
    private boolean returningFromDetail;

    @Override
    public void onLoadMore() {
        // The page is advanced before the check. Example: with maxPage 3 and page 3, page becomes
        // 4, which exceeds 3, so the last-page toast shows and page stays at 4 until the next
        // refresh resets it to 1.
        page++;
        if (page <= maxPage) {
            loadOrders(102, mCurSource);
        } else {
            showToast(getString(R.string.request_last));
            orderListView.onLoadComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions that have no order behind them are ignored.
        if (position < orders.size()) {
            Order order = orders.get(position);
            String status = getStatusParam();
            String orderNo = order.getOrderNo();
            // 无权限的店铺不能查看 chain 来源的订单
            if (!shopInfo.isChainShop() && order.getSource().equals("chain")) {
                showToast("您没有权限查看分佣订单");
            } else {
                // Set before the detail screen starts, so that onResume reloads the list on
                // return. The status sent to the detail screen is the current tab's path segment.
                returningFromDetail = true;
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        }
    }

    /**
     * 订单筛选弹出显示适配器
     */
    private class PopupListAdapter extends BaseAdapter {
        /**
         * An inner, non-static class, because getView reads the activity's mCurSource to highlight
         * the active choice.
         */
        private ArrayList<String> items;
        private Context context;
        private LayoutInflater inflater;

        public PopupListAdapter(Context context, ArrayList<String> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; a new one is inflated only when none is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_top_bottom_popwin, parent, false);
            }
            TextView textView = (TextView) ViewHolder.get(convertView, R.id.item_text);
            // The colour is reset to #444444 on each call, so a recycled row does not keep an
            // earlier highlight.
            textView.setTextColor(Color.parseColor("#444444"));
            String content = items.get(position);
            // "自营" matches source "self", "分销" and "代理" both match "agent", and "推广" matches
            // "chain"; the match is drawn in #FF7430.
            if (content.equals("自营") && mCurSource.equals("self")) {
                textView.setTextColor(Color.parseColor("#FF7430"));
            } else if ((content.equals("分销") || content.equals("代理")) && mCurSource.equals("agent")) {
                textView.setTextColor(Color.parseColor("#FF7430"));
            } else if (content.equals("推广") && mCurSource.equals("chain")) {
                textView.setTextColor(Color.parseColor("#FF7430"));
            }
            // The text is set only for non-empty items, so an empty item would keep the text of a
            // recycled row.
            if (!StringUtils.isEmpty(items.get(position))) {
                textView.setText(content);
            }
            return convertView;
        }
    }

}
