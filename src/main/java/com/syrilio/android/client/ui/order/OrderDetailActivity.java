/*
 * Shows one order's full detail screen and lets the shop act on it. The launching Intent supplies
 * orderNo and status, and initData maps status to a label before loadOrderDetail requests the
 * order. parseOrderDetail turns the JSON into the shared orderDetail field: it converts cent
 * amounts to decimal strings and passes numeric timestamps through DateUtils.formatTime.
 * showOrderDetail then fills each section and decides which rows and action buttons are visible
 * from haveOptFunc, status and empty fields. The action buttons open the remark, logistics and
 * refund dialogs, and HTTP posts run through submitComment, addExpressCompany, deliverGoods and
 * confirmRefund. The steps depend on order: initViews must run before initData, and both
 * showOrderDetail and showLogisticsDialog read orderDetail, which parseOrderDetail must have set
 * first.
 */
package com.syrilio.android.client.ui.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.ExpressCompanyAdapter;
import com.syrilio.android.client.adapter.GoodsListAdapter;
import com.syrilio.android.client.model.ExpressCompany;
import com.syrilio.android.client.model.OrderDetail;
import com.syrilio.android.client.model.OrderGoods;
import com.syrilio.android.client.model.RefundInfo;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every registered view by switching on its id, so each new clickable view
 * needs both a setOnClickListener call in initData and a case here.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * showOrderDetail calls isSupplier() on this object, so the stored object must exist before
     * the order detail is shown.
     */
    private ShopInfo shopInfo;

    private TextView titleText;
    private View titleBackView;

    /**
     * Each section view starts hidden in initViews, and showOrderDetail makes it visible once data
     * is present.
     */
    private View buyerLayout;
    private TextView buyerName;
    private TextView buyerPhone;
    private TextView buyerAddress;
    private TextView buyerBill;

    private View infoLayout;
    private TextView supplierName;
    private TextView supplierPhone;
    private TextView orderId;
    private ImageView orderTypeIcon;
    private ImageView orderGroupIcon; //是否是团购订单
    private TextView orderStatus;
    private TextView buyerAccount;
    private TextView createTime;
    private TextView payTime;
    private LinearLayout payTimeLayout;
    private TextView sendTime;
    private LinearLayout sendTimeLayout;
    private TextView completeTime;
    private LinearLayout completeTimeLayout;
    /**
     * The refund-applied and refunded rows are shown by separate rules in showOrderDetail: any
     * apply time for the first, and for the second both a time and the refunded flag.
     */
    private LinearLayout refundTimeLayout;
    private TextView refundTime;
    private LinearLayout refundedTimeLayout;
    private TextView refundedTime;

    private View goodsLayout;
    private ListView goodList;
    private TextView totalPrice;
    private TextView discountPrice;
    private TextView freightPrice;
    private TextView commissionPrice;
    private TextView realPayPrice;

    private View logisticsLayout;
    private TextView logisticsCompany;
    private TextView logisticsNo;
    private TextView logisticsTime;
    private Button logisticsModifyButton;

    /**
     * This is the section that displays the buyer and shop remarks. remarkLayout is a different
     * view: the bottom row holding the add-remark button.
     */
    View remarksLayout;
    private TextView buyerRemark;
    TextView orderRemark;
    private Button remarkModifyButton;

    private View refundsLayout;
    private View refundCancelLine;
    private View refundCancelLayout;
    private TextView refundReason;
    private TextView refundRemark;
    private TextView refundCancel;

    /**
     * This is the bottom action row for adding a remark, shown only when the order has operate
     * rights and no shop comment yet.
     */
    LinearLayout remarkLayout;
    private LinearLayout sendLayout;
    private LinearLayout refundLayout;
    private Button copyButton;
    private Button remarkButton;
    private Button sendButton;
    private Button refundButton;

    /**
     * This is the raw status extra from the Intent. showOrderDetail calls status.equals when
     * haveOptFunc is true, so it must be non-null on that path.
     */
    private String status;
    /**
     * This is the order number from the Intent. It is used in the detail URL, in the comment post
     * and in the copied text.
     */
    String orderNo;
    int statusCode;
    /**
     * This stays null until parseOrderDetail assigns it. copyOrderInfo checks for null, but
     * showLogisticsDialog and showOrderDetail dereference it directly.
     */
    private OrderDetail orderDetail;
    /**
     * parseOrderDetail appends each parsed item to this same list, and showOrderDetail then
     * reassigns the field to orderDetail.getGoods().
     */
    private ArrayList<OrderGoods> goodsItems = new ArrayList<OrderGoods>();
    /**
     * When showLogisticsDialog is asked for manual input, the company spinner's adapter is built
     * over this list.
     */
    ArrayList<ExpressCompany> expressCompanies = new ArrayList<ExpressCompany>();

    /**
     * This inflater is created once in onCreate and reused to inflate every dialog layout.
     */
    private LayoutInflater inflater;

    /**
     * setContentView must come before initViews, because every findViewById there searches this
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        inflater = LayoutInflater.from(this);
        initViews();
    }

    /**
     * Looks up every view, hides all content sections and action rows, then calls initData, so
     * data work always starts after the lookups.
     */
    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        titleBackView = findViewById(R.id.titlebar_tonglif_back);

        buyerLayout = findViewById(R.id.linear_buyer);
        infoLayout = findViewById(R.id.linear_info);
        goodsLayout = findViewById(R.id.linear_goods);
        logisticsLayout = findViewById(R.id.linear_logistics);
        remarksLayout = findViewById(R.id.linear_remarks);
        refundsLayout = findViewById(R.id.linear_refunds);

        LinearLayout copyLayout = (LinearLayout) findViewById(R.id.linear_copy);
        copyButton = (Button) findViewById(R.id.linear_copy_btn);

        remarkLayout = (LinearLayout) findViewById(R.id.linear_remark);
        remarkButton = (Button) findViewById(R.id.linear_remark_btn);

        sendLayout = (LinearLayout) findViewById(R.id.linear_send);
        sendButton = (Button) findViewById(R.id.linear_send_btn);

        refundLayout = (LinearLayout) findViewById(R.id.linear_refund);
        refundButton = (Button) findViewById(R.id.linear_refund_btn);

        // Starting with everything hidden keeps empty sections off screen until the detail
        // response has been parsed and shown.
        buyerLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        goodsLayout.setVisibility(View.GONE);
        logisticsLayout.setVisibility(View.GONE);
        remarksLayout.setVisibility(View.GONE);
        refundsLayout.setVisibility(View.GONE);

        remarkLayout.setVisibility(View.GONE);
        sendLayout.setVisibility(View.GONE);
        refundLayout.setVisibility(View.GONE);

        // The copy row is the only action row visible from the start, and copyOrderInfo does
        // nothing until orderDetail exists.
        copyLayout.setVisibility(View.VISIBLE);

        buyerName = (TextView) findViewById(R.id.buyer_name);
        buyerPhone = (TextView) findViewById(R.id.buyer_phone);
        buyerAddress = (TextView) findViewById(R.id.buyer_address);
        buyerBill = (TextView) findViewById(R.id.buyer_bill);

        supplierName = (TextView) findViewById(R.id.order_supplier);
        supplierPhone = (TextView) findViewById(R.id.order_supplier_phone);
        orderId = (TextView) findViewById(R.id.order_id);
        orderTypeIcon = (ImageView) findViewById(R.id.order_type);
        orderGroupIcon = (ImageView) findViewById(R.id.order_group);
        orderStatus = (TextView) findViewById(R.id.order_status);
        buyerAccount = (TextView) findViewById(R.id.order_buyer_account);
        createTime = (TextView) findViewById(R.id.order_creat_time);

        payTimeLayout = (LinearLayout) findViewById(R.id.order_pay_time_linear);
        payTime = (TextView) findViewById(R.id.order_pay_time);
        sendTime = (TextView) findViewById(R.id.order_send_time);
        sendTimeLayout = (LinearLayout) findViewById(R.id.order_send_time_linear);
        completeTime = (TextView) findViewById(R.id.order_complete_time);
        completeTimeLayout = (LinearLayout) findViewById(R.id.order_complete_time_linear);

        refundTimeLayout = (LinearLayout) findViewById(R.id.order_refund_time_linear);
        refundTime = (TextView) findViewById(R.id.order_refund_time);
        refundedTimeLayout = (LinearLayout) findViewById(R.id.order_refunded_time_linear);
        refundedTime = (TextView) findViewById(R.id.order_refunded_time);

        goodList = (ListView) findViewById(R.id.order_good_list);
        totalPrice = (TextView) findViewById(R.id.order_total_price);
        discountPrice = (TextView) findViewById(R.id.order_discount_price);
        freightPrice = (TextView) findViewById(R.id.order_freight_price);
        commissionPrice = (TextView) findViewById(R.id.order_commiss_price);
        realPayPrice = (TextView) findViewById(R.id.order_realpay_price);

        logisticsCompany = (TextView) findViewById(R.id.order_logistics_company);
        logisticsNo = (TextView) findViewById(R.id.order_logistics_no);
        logisticsTime = (TextView) findViewById(R.id.order_logistics_time);
        logisticsModifyButton = (Button) findViewById(R.id.order_logistics_modify);

        buyerRemark = (TextView) findViewById(R.id.buyer_remark);
        orderRemark = (TextView) findViewById(R.id.order_remark);
        remarkModifyButton = (Button) findViewById(R.id.order_remark_modify);

        refundCancelLine = findViewById(R.id.refund_cancel_line);
        refundCancelLayout = findViewById(R.id.refund_cancel_linear);
        refundReason = (TextView) findViewById(R.id.refund_reason);
        refundRemark = (TextView) findViewById(R.id.refund_remark);
        refundCancel = (TextView) findViewById(R.id.refund_cancel);

        // initData is invoked from here rather than from onCreate, so it relies on every field
        // above already being bound.
        initData();
    }

    /**
     * Reads the cached shop info and registers click handlers. It then takes orderNo and status
     * from the Intent, sets the status label and starts the detail request.
     */
    @Override
    protected void initData() {
        // The shop info is read from SpUtils under the key shopInfo, with null as the fallback
        // when nothing is stored.
        shopInfo = (ShopInfo) SpUtils.getObject(OrderDetailActivity.this, "shopInfo", (Object) null);
        titleText.setText("订单详情");
        titleBackView.setOnClickListener(this);

        copyButton.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);

        // The buyer phone, buyer account and supplier phone text views are clickable; onClick
        // dials whatever text they hold.
        buyerPhone.setOnClickListener(this);
        buyerAccount.setOnClickListener(this);
        supplierPhone.setOnClickListener(this);

        logisticsModifyButton.setOnClickListener(this);
        remarkModifyButton.setOnClickListener(this);

        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        status = intent.getStringExtra("status");

        // Each equals is called on the constant, so a null status just falls through to the else
        // branch. For example, an Intent with no status extra shows the closed label 已关闭, the same
        // as "close" or any unknown value.
        if ("not-send".equals(status)) {
            orderStatus.setText("待发货");
        } else if ("not-paid".equals(status)) {
            orderStatus.setText("待付款");
        } else if ("deliver-goods".equals(status)) {
            orderStatus.setText("已发货");
        } else if ("wait-refund".equals(status)) {
            orderStatus.setText("退款中");
        } else if ("complete".equals(status)) {
            orderStatus.setText("已完成");
        } else if ("close".equals(status)) {
            orderStatus.setText("已关闭");
        } else if ("refund-apply".equals(status)) {
            orderStatus.setText("待退款");
        } else {
            orderStatus.setText("已关闭");
        }

        // The request starts only after the label is set, so the status text appears before the
        // detail arrives.
        loadOrderDetail(orderNo);
    }

    /**
     * The send button loads express companies with false, and the logistics modify button loads
     * them with true. The add-remark and modify-remark buttons open the same dialog, with and
     * without prefill.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.linear_copy_btn:
                copyOrderInfo();
                break;
            case R.id.linear_remark_btn:
                showRemarkDialog(false);
                break;
            case R.id.linear_send_btn:
                loadExpressCompanies(false);
                break;
            case R.id.linear_refund_btn:
                showRefundDialog();
                break;
            // Braces give each phone case its own scope, so phoneStr and intent can be declared
            // again. Empty text skips the call, and ACTION_CALL dials directly, which on Android
            // requires the CALL_PHONE permission.
            case R.id.buyer_phone: {
                String phoneStr = buyerPhone.getText().toString();
                if (!StringUtils.isEmpty(phoneStr)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneStr));
                    startActivity(intent);
                }
                break;
            }
            case R.id.order_supplier_phone: {
                String phoneStr = supplierPhone.getText().toString();
                if (!StringUtils.isEmpty(phoneStr)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneStr));
                    startActivity(intent);
                }
                break;
            }
            // The buyer account text is dialed the same way as a phone number, so it only works
            // when the account is itself a number.
            case R.id.order_buyer_account: {
                String phoneStr = buyerAccount.getText().toString();
                if (!StringUtils.isEmpty(phoneStr)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneStr));
                    startActivity(intent);
                }
                break;
            }
            // Unlike the send button, this path passes true, which the express-company callback
            // receives as showOthers.
            case R.id.order_logistics_modify:
                loadExpressCompanies(true);
                break;
            case R.id.order_remark_modify:
                showRemarkDialog(true);
                break;
        }
    }

    /**
     * Copies nothing until orderDetail has been parsed. Before the detail request completes, the
     * field is null.
     */
    private void copyOrderInfo(){
        if (orderDetail == null) {
            return;
        }
        // The text is six labelled lines: order number, amount, create time, receiver, receiver
        // phone and address. The amount is the decimal string that parseOrderDetail stored.
        String info = "订单号:"+orderNo + "\n"+
                "订单金额:"+orderDetail.getPrice() + "\n"+
                "下单时间:"+orderDetail.getCreateTime() + "\n"+
                "收货人:"+orderDetail.getDeliverContact() + "\n"+
                "联系方式:"+orderDetail.getDeliverMobile() + "\n"+
                "地址:"+orderDetail.getDeliverAddress();
        // The text goes to the clipboard first, and the success toast follows.
        StringUtils.copyToClipboard(info, this);
        showToast(getString(R.string.success_copy_order));
    }

    /**
     * Opens a full-width remark dialog. fillExisting is true only from the modify button, and in
     * that case any current remark text is copied into the edit field.
     */
    private void showRemarkDialog(boolean fillExisting) {
        final Dialog remarkDialog = new Dialog(this, R.style.ScreenDialog);
        View hintView = inflater.inflate(R.layout.layout_dialog_order_remark, null);
        Window window = remarkDialog.getWindow();
        // Padding of 50 pixels on each side, together with the MATCH_PARENT width, leaves a fixed
        // gap between the dialog and the screen edges.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        remarkDialog.setContentView(hintView);
        remarkDialog.show();

        final EditText remarkEdit = (EditText) hintView.findViewById(R.id.remark_edit);
        // editFilled is true when the displayed remark is empty. Prefill therefore needs
        // fillExisting true and a non-empty orderRemark text; for example, the add button passes
        // false and always opens a blank field.
        boolean editFilled = StringUtils.isEmpty(orderRemark.getText().toString());
        if (fillExisting && !editFilled) {
            remarkEdit.setText(orderRemark.getText().toString());
        }

        View cancelAction = hintView.findViewById(R.id.cancel);
        View okAction = hintView.findViewById(R.id.ok);
        // Both listeners receive this activity and the dialog, and the confirm listener also gets
        // the edit field so it can read the typed remark.
        RemarkConfirmListener remarkConfirmListener = new RemarkConfirmListener(this, remarkEdit, remarkDialog);
        RemarkCancelListener remarkCancelListener = new RemarkCancelListener(this, remarkDialog);
        okAction.setOnClickListener(remarkConfirmListener);
        cancelAction.setOnClickListener(remarkCancelListener);
    }

    //Dialog 是否显示
    boolean logisticsDialogShown;

    /**
     * Builds the ship or modify-logistics dialog with a company text field, a company spinner and
     * a tracking-number field. Its behaviour depends on the two flags and on orderDetail already
     * being parsed.
     */
    private void showLogisticsDialog(boolean fillExisting, boolean useManualInput) {
        // While the flag is set, further calls do nothing. Dismissing the dialog in any way
        // clears it.
        if (!logisticsDialogShown) {
            final Dialog logisticsDialog = new Dialog(this, R.style.ScreenDialog);
            View hintView = inflater.inflate(R.layout.layout_dialog_order_logistic, null);
            Window window = logisticsDialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            logisticsDialog.setContentView(hintView);
            logisticsDialog.show();
            // The flag is set before the dismiss listener is attached. The listener clears it on
            // every dismissal, whether from the cancel button, back or a listener calling dismiss.
            logisticsDialogShown = true;
            logisticsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    logisticsDialogShown = false;
                }
            });

            final EditText companyInputEdit = (EditText) hintView.findViewById(R.id.logistic_company);
            final EditText noInputEdit = (EditText) hintView.findViewById(R.id.logistic_no);
            final Spinner companySpinner = (Spinner) hintView.findViewById(R.id.logistic_spinner);

            // Both booleans are true when the value is empty, despite their names. The fields are
            // prefilled only when fillExisting is set and both company and number are non-empty.
            boolean companyFilled = StringUtils.isEmpty(orderDetail.getDeliverCompany());
            boolean noFilled = StringUtils.isEmpty(orderDetail.getDeliverNo());

            if (fillExisting && !companyFilled && !noFilled) {
                // With existing logistics, the free-text company field is shown and the spinner
                // hidden, so the current company name can be edited directly.
                companyInputEdit.setText(orderDetail.getDeliverCompany());
                companyInputEdit.setVisibility(View.VISIBLE);
                companySpinner.setVisibility(View.GONE);
                noInputEdit.setText(orderDetail.getDeliverNo());
            }

            final View cancelAction = hintView.findViewById(R.id.cancel);
            final View okAction = hintView.findViewById(R.id.ok);

            // When useManualInput is false, this method sets no adapter on the spinner.
            if (useManualInput) {
                companySpinner.setAdapter(new ExpressCompanyAdapter(OrderDetailActivity.this, expressCompanies));
            }

            // The long-click listener gets the mode flag and both company views, and the spinner
            // listener gets the text field, so the two inputs can hand the company value to each
            // other.
            companyInputEdit.setOnLongClickListener(new LogisticsLongClickListener(this, useManualInput, companySpinner, companyInputEdit));
            companySpinner.setOnItemSelectedListener(new LogisticsSpinnerListener(this, companyInputEdit, companySpinner));

            // Focus is requested and the soft keyboard is shown so the company field is ready for
            // typing as soon as the dialog opens.
            companyInputEdit.setFocusable(true);
            companyInputEdit.setFocusableInTouchMode(true);
            companyInputEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) companyInputEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(companyInputEdit, 0);

            // The confirm listener gets both inputs, the mode flag and the dialog. That is
            // everything needed to choose between adding a custom company and delivering the
            // goods.
            LogisticsConfirmListener logisticsConfirmListener = new LogisticsConfirmListener(
                    this, companyInputEdit, noInputEdit, useManualInput, logisticsDialog
            );
            okAction.setOnClickListener(logisticsConfirmListener);

            LogisticsCancelListener cancelListener = new LogisticsCancelListener(this, logisticsDialog);
            cancelAction.setOnClickListener(cancelListener);
        }
    }

    /**
     * Reuses the common confirmation layout to handle a refund application. OK goes to
     * RefundConfirmListener, and the relabelled cancel button goes to RefundCancelListener.
     */
    private void showRefundDialog() {
        final Dialog refundDialog = new Dialog(this, R.style.ScreenDialog);
        View hintView = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = refundDialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        refundDialog.setContentView(hintView);
        refundDialog.show();

        TextView tipText = (TextView) hintView.findViewById(R.id.tips);
        tipText.setText(getString(R.string.please_agree_apply_refund));

        final Button cancelAction = (Button) hintView.findViewById(R.id.cancel);
        final View okAction = hintView.findViewById(R.id.ok);

        // The negative button is relabelled 驳回 (reject), so pressing it is a refusal of the refund
        // rather than a plain close.
        cancelAction.setText("驳回");

        RefundConfirmListener confirmListener = new RefundConfirmListener(this, refundDialog);
        okAction.setOnClickListener(confirmListener);

        RefundCancelListener refundCancelListener = new RefundCancelListener(this, refundDialog);
        cancelAction.setOnClickListener(refundCancelListener);
    }

    /**
     * Shows a progress dialog, then fetches the order by number. OrderDetailCallback receives this
     * activity to handle the response.
     */
    private void loadOrderDetail(String orderNo) {
        showProgressDialog(getString(R.string.obtain_order_detail));
        // The order number is appended to the path as is; a null orderNo would become the text
        // "null" through string concatenation.
        String orderUrl = "https://api.shop.example/shop/order/detail/" + orderNo;
        LogUtils.log(tag, "orderUrl", orderUrl);
        HttpClient.get().url(orderUrl).build().execute(new OrderDetailCallback(this));
    }

    /**
     * Posts the shop's remark for the current order. The callback keeps the content, so it has the
     * text available when the post succeeds.
     */
    private void submitComment(String content) {
        showLoadingDialog();

        HttpClient.post().url("https://api.shop.example/shop/order/comment").addParams("orderNo",
                orderNo).addParams("content", content).build().execute(new CommentCallback(this, content));
    }

    /**
     * Requests the express company list with haveCustom=true. The showOthers flag is passed to the
     * callback unchanged, so the caller decides which dialog mode follows.
     */
    private void loadExpressCompanies(boolean showOthers) {

        HttpClient.get().url("https://api.shop.example/reference/express-company").addParams("haveCustom", String.valueOf(true)).build().execute(new ExpressCompanyCallback(this, showOthers));

    }

    /**
     * Registers a custom company name. orderNo and logisticsNo are handed to the callback so the
     * delivery can continue once the company exists.
     */
    final void addExpressCompany(String inputCompany, final String orderNo, final String logisticsNo) {
        showProgressDialog("增加物流信息...");
        HttpClient.post().url("https://api.shop.example/shop/manager/express-company").
                addParams("name", inputCompany).build().execute(new AddExpressCompanyCallback(this, orderNo, logisticsNo));
    }

    /**
     * Posts the company code, tracking number and order number as form parameters, with a progress
     * dialog shown first.
     */
    final void deliverGoods(String deliverCode, String deliverNo, String orderNo) {
        showProgressDialog("正在发货...");
        HttpClient.post().url("https://api.shop.example/shop/order/deliver-goods").
                addParams("deliverCompanyCode", deliverCode).
                addParams("deliverNo", deliverNo).
                addParams("orderNo", orderNo).
                build().
                execute(new DeliverGoodsCallback(this));
    }

    /**
     * This post shows no progress dialog before it starts, unlike the other requests in this
     * class.
     */
    private void confirmRefund(String orderNo) {

        HttpClient.post().
                url("https://api.shop.example/shop/order/refund-confirm").
                addParams("orderNo", orderNo).
                build().execute(new RefundConfirmCallback(this));
    }

    /**
     * Fills every section from a parsed detail and sets visibility. The parameter shadows the
     * field, and the logistics and remark branches read this.orderDetail directly, so the field
     * must already be set.
     */
    private void showOrderDetail(OrderDetail orderDetail) {
        //商家管理订单能发货退款才显示这两个按钮
        if(orderDetail.isHaveOptFunc()){
            //订单备注
            if(StringUtils.isEmpty(orderDetail.getShopComment())){
                // The add-remark row appears only when there is no shop comment yet; once one
                // exists, the modify button in the remarks section is used instead.
                remarkLayout.setVisibility(View.VISIBLE);
            }

            // status must be non-null here. "not-send" reveals the send row and "refund-apply" the
            // refund row, while any other status leaves both rows hidden from initViews.
            if(status.equals("not-send")) {
                sendLayout.setVisibility(View.VISIBLE);
                refundLayout.setVisibility(View.GONE);
            }

            if (status.equals("refund-apply")) {
                refundLayout.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.GONE);
            }
        }else{
            remarkLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
            refundLayout.setVisibility(View.GONE);
        }

        //买家信息
        buyerLayout.setVisibility(View.VISIBLE);
        // Receiver and address are shown with fixed labels in front. The phone is set without a
        // label, so onClick can dial its text as is.
        String code = "收货人:";
        StringBuilder sb = new StringBuilder(code);
        sb = sb.append(orderDetail.getDeliverContact());
        buyerName.setText(sb);
        buyerPhone.setText(orderDetail.getDeliverMobile());
        code = "收货地址:";
        sb = new StringBuilder(code);
        sb = sb.append(orderDetail.getDeliverAddress());
        buyerAddress.setText(sb);
        // "无" is the placeholder for an empty invoice title, and it is reused for empty remarks
        // further down.
        String noInvoice = "无";
        buyerBill.setText(StringUtils.isEmpty(orderDetail.getInvoiceTitle()) ? noInvoice : orderDetail.getInvoiceTitle());
        //订单信息
        infoLayout.setVisibility(View.VISIBLE);
        code = "供货商:";
        sb = new StringBuilder(code);
        sb = sb.append(orderDetail.getSupplierShopName());
        supplierName.setText(sb);
        supplierPhone.setText(orderDetail.getSupplierShopServicePhone());
        orderId.setText(orderDetail.getNo());

        // parseOrderDetail defaults orderSource to "", so the string switches never receive null,
        // and "" falls to the default self icon.
        String type = orderDetail.getOrderSource();
        // For a supplier, "agent" and "chain" both show the myagent icon. Otherwise "agent" shows
        // the agent icon and "chain" the reward icon. For example, "chain" maps to typeint 2 and
        // order_list_myagent for a supplier, but to order_list_reward for anyone else.
        if (shopInfo.isSupplier()) {
            int typeint = -1;
            switch (type) {
                case "self":
                    typeint = 0;
                    break;
                case "agent":
                    typeint = 1;
                    break;
                case "chain":
                    typeint = 2;
                    break;
            }
            switch (typeint) {
                case 0:
                    orderTypeIcon.setImageResource(R.drawable.order_list_self);
                    break;
                case 1:
                    orderTypeIcon.setImageResource(R.drawable.order_list_myagent);
                    break;
                case 2:
                    orderTypeIcon.setImageResource(R.drawable.order_list_myagent);
                    break;
                default:
                    orderTypeIcon.setImageResource(R.drawable.order_list_self);
                    break;
            }
        } else {
            switch (type) {
                case "self":
                    orderTypeIcon.setImageResource(R.drawable.order_list_self);
                    break;
                case "agent":
                    orderTypeIcon.setImageResource(R.drawable.order_list_agent);
                    break;
                case "chain":
                    orderTypeIcon.setImageResource(R.drawable.order_list_reward);
                    break;
                default:
                    orderTypeIcon.setImageResource(R.drawable.order_list_self);
                    break;
            }
        }

        // The group-buy icon is only ever made visible here, so its hidden state comes from the
        // layout default.
        if(orderDetail.isGroupBuy() == true){
            orderGroupIcon.setVisibility(View.VISIBLE);
        }

        buyerAccount.setText(orderDetail.getBuyerUsername());
        createTime.setText(orderDetail.getCreateTime());

        // parseOrderDetail leaves a missing time as "", so an empty string hides its row instead
        // of showing a blank value.
        if (StringUtils.isEmpty(orderDetail.getPaymentTime())) {
            payTimeLayout.setVisibility(View.GONE);
        } else {
            payTimeLayout.setVisibility(View.VISIBLE);
            payTime.setText(orderDetail.getPaymentTime());
        }

        if (StringUtils.isEmpty(orderDetail.getDeliverTime())) {
            sendTimeLayout.setVisibility(View.GONE);
        } else {
            sendTimeLayout.setVisibility(View.VISIBLE);
            sendTime.setText(orderDetail.getDeliverTime());
        }

        // The row shows if either time exists, and the take-goods time wins. For example, an empty
        // takeGoodsTime with completeTime set shows the complete time.
        if (StringUtils.isEmpty(orderDetail.getCompleteTime()) && (StringUtils.isEmpty(orderDetail.getTakeGoodsTime()))) {
            completeTimeLayout.setVisibility(View.GONE);
        } else {
            completeTimeLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(orderDetail.getTakeGoodsTime())) {
                completeTime.setText(orderDetail.getTakeGoodsTime());
            } else {
                completeTime.setText(orderDetail.getCompleteTime());
            }
        }

        // A null timeline hides both refund rows. Otherwise the applied row needs an apply time,
        // and the refunded row needs a time and the refunded flag.
        if(orderDetail.getRefundTimeline() == null){
            refundTimeLayout.setVisibility(View.GONE);
            refundedTimeLayout.setVisibility(View.GONE);
        }else{
            RefundInfo refundInfo = orderDetail.getRefundTimeline();
            if (StringUtils.isEmpty(refundInfo.getApplyTime())) {
                refundTimeLayout.setVisibility(View.GONE);
            } else {
                refundTimeLayout.setVisibility(View.VISIBLE);
                refundTime.setText(refundInfo.getApplyTime());
            }

            // parseOrderDetail already blanks the refund time when isRefunded is false, so both
            // checks agree for parsed data.
            if (StringUtils.isEmpty(refundInfo.getRefundTime()) || !refundInfo.isRefunded()) {
                refundedTimeLayout.setVisibility(View.GONE);
            } else {
                refundedTimeLayout.setVisibility(View.VISIBLE);
                refundedTime.setText(refundInfo.getRefundTime());
            }

        }

        //商品信息
        goodsLayout.setVisibility(View.VISIBLE);
        // The field is replaced with the list held by the detail, and the adapter shows that list.
        goodsItems = orderDetail.getGoods();
        GoodsListAdapter goodsAdapter = new GoodsListAdapter(this, goodsItems);
        goodList.setAdapter(goodsAdapter);
        goodList.setFocusable(false);


        // Size the list to its full content height
        GoodsListAdapter listAdapter = ((GoodsListAdapter)goodList.getAdapter());
        if (listAdapter == null) {
            goodList.setVisibility(View.GONE);
        } else {
            // Each row is measured with unspecified specs, where 0 encodes
            // MeasureSpec.UNSPECIFIED, and the heights are summed with a divider added between
            // rows. For example, three 120px rows and a 2px divider give 360 + 2×2 = 364.
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, goodList);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = goodList.getLayoutParams();
            int dividerHeight = goodList.getDividerHeight();
            params.height = totalHeight + dividerHeight * (listAdapter.getCount() - 1);
            goodList.setLayoutParams(params);
        }

        // The pattern gives two decimals and at least one integer digit, so 5 formats as "5.00"
        // and 0.5 as "0.50".
        DecimalFormat df = new DecimalFormat("##0.00");
        float thisTotalPrice = Float.parseFloat(orderDetail.getTotalPrice());
        totalPrice.setText(df.format(thisTotalPrice));
        // Goods and coupon discounts are shown together as one negative figure. For example, 1.50
        // + 2.00 displays as "-3.50".
        float goodDiscount = Float.parseFloat(orderDetail.getDiscountFee());
        float couponDiscount = Float.parseFloat( orderDetail.getCouponDiscountFee());
        discountPrice.setText(String.valueOf("-"
                +df.format(goodDiscount + couponDiscount)));
        float thisFreightPrice =Float.parseFloat( orderDetail.getDeliverPrice());
        freightPrice.setText(df.format(thisFreightPrice));
        float commiss = Float.parseFloat(orderDetail.getCommissionPrice());
        float chainSubsidyFee= Float.parseFloat(orderDetail.getChainSubsidyFee());

        // Commission and chain subsidy are shown together as one deduction. For example, 5.00 +
        // 2.00 displays as "-7.00".
        commissionPrice.setText(String.valueOf("-" +df.format(commiss+ chainSubsidyFee)));
        float thisRealPrice = Float.parseFloat(orderDetail.getPrice());
        // The discount row is recomputed only when the item total exceeds the price and the
        // reported discounts sum to zero or less. For example, total 100.00, price 90.00 and no
        // discounts show "-10.00".
        if (thisTotalPrice> thisRealPrice) {
            if(couponDiscount +goodDiscount<=0) {
                discountPrice.setText(String.valueOf("-"
                        + df.format(thisTotalPrice- thisRealPrice)));
            }
        }
        LogUtils.log(tag, "totalPrice", thisTotalPrice + "");
        LogUtils.log(tag, "discount", goodDiscount + "");
        LogUtils.log(tag, "freight", thisFreightPrice + "");
        LogUtils.log(tag, "commiss", commiss + "");
        LogUtils.log(tag, "price", orderDetail.getPrice() + "");
        // The amount shown is price plus freight minus commission and chain subsidy. For example,
        // 90 + 10 − 5 − 2 displays as "93.00".
        realPayPrice.setText(df.format(thisRealPrice + thisFreightPrice - commiss-chainSubsidyFee));
        //物流信息
        if (StringUtils.isEmpty(orderDetail.getDeliverTime())) {
            // The logistics section depends only on a deliver time being present. The modify
            // button inside it is also hidden when the order has no operate rights.
            logisticsLayout.setVisibility(View.GONE);
        } else {
            logisticsLayout.setVisibility(View.VISIBLE);
            if(!this.orderDetail.isHaveOptFunc()){
                logisticsModifyButton.setVisibility(View.GONE);
            }
            logisticsCompany.setText(orderDetail.getDeliverCompany());
            logisticsNo.setText(orderDetail.getDeliverNo());
            logisticsTime.setText(orderDetail.getDeliverTime());
        }
        //订单备注
        boolean buyerEmptyRemark = StringUtils.isEmpty(orderDetail.getBuyerComment());
        // The section is hidden only when both remarks are empty. If just one is empty, that side
        // shows the "无" placeholder.
        boolean sellerEmptyRemark = StringUtils.isEmpty(orderDetail.getShopComment());
        if (buyerEmptyRemark && sellerEmptyRemark) {
            remarksLayout.setVisibility(View.GONE);
        } else {
            remarksLayout.setVisibility(View.VISIBLE);
            if(!this.orderDetail.isHaveOptFunc()){
                remarkModifyButton.setVisibility(View.GONE);
            }
            buyerRemark.setText(buyerEmptyRemark ? noInvoice : orderDetail.getBuyerComment());
            orderRemark.setText(sellerEmptyRemark ? noInvoice : orderDetail.getShopComment());
        }
        //退款信息
        if (orderDetail.getRefundTimeline()!= null) {
            // Reason and remark text are set only when non-empty, so otherwise the layout's own
            // text stays. The cancel line and row appear only when a cancel reason exists.
            refundsLayout.setVisibility(View.VISIBLE);
            RefundInfo refundInfo = orderDetail.getRefundTimeline();
            if (!StringUtils.isEmpty(refundInfo.getRefundReason())) {
                refundReason.setText(refundInfo.getRefundReason());
            }

            if (!StringUtils.isEmpty(refundInfo.getRefundRemark())) {
                refundRemark.setText(refundInfo.getRefundRemark());
            }

            if(!StringUtils.isEmpty(refundInfo.getCancelReason())){
                refundCancelLine.setVisibility(View.VISIBLE);
                refundCancelLayout.setVisibility(View.VISIBLE);
                refundCancel.setText(refundInfo.getCancelReason());
            }
        }
    }

    /**
     * Builds the detail model from the response and also stores it in the orderDetail field before
     * returning it. The goods are appended to the shared goodsItems list.
     */
    private OrderDetail parseOrderDetail(JSONObject json) {
        orderDetail = new OrderDetail();

        // A missing "data", "goods" or "client" falls back to an empty object or array, so later
        // lookups return their defaults instead of failing.
        JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
        JSONArray goodJsonArray = JsonUtils.getJSONArray(data, "goods", new JSONArray());
        JSONObject clientJson = JsonUtils.getJSONObject(data, "client", new JSONObject());

        // Every string defaults to "", which later empty checks treat as "not present".
        String no = JsonUtils.getString(data, "no", "");
        String price = JsonUtils.getString(data, "price", "");
        String discountFee = JsonUtils.getString(data, "discountFee", "");
        String couponDiscountFee = JsonUtils.getString(data, "couponDiscountFee", "");
        String commiss= JsonUtils.getString(data, "commissionPrice", "");
        String chainSubsidyFee= JsonUtils.getString(data, "chainSubsidyFee", "");
        String distributor = JsonUtils.getString(data, "distributor", "");
        String orderSource = JsonUtils.getString(data, "orderSource", "");
        String createTime = JsonUtils.getString(data, "createTime", "");
        String payTime = JsonUtils.getString(data, "paymentTime", "");
        String sendTime = JsonUtils.getString(data, "deliverTime", "");
        String completeGoodsTime = JsonUtils.getString(data, "takeGoodsTime", "");
        String thisCompleteTime = JsonUtils.getString(data, "completeTime", "");

        String shopComment = JsonUtils.getString(data, "shopComment", "");
        String buyerComment = JsonUtils.getString(data, "buyerComment", "");
        String previewImg = JsonUtils.getString(data, "previewImg", "");
        String agentName = JsonUtils.getString(data, "agentShopName", "");
        String supplierShop = JsonUtils.getString(data, "supplierShopName", "");
        String servicePhone = JsonUtils.getString(data, "supplierShopServicePhone", "");
        String invoiceTitle = JsonUtils.getString(data, "invoiceTitle", "");

        boolean isGroupBuy = JsonUtils.getBoolean(data, "isGroupBuy", false);

        String buyerName = JsonUtils.getString(clientJson, "buyerUsername", "");
        String buyerPhone = JsonUtils.getString(clientJson, "buyerMobile", "");
        String deliverContact = JsonUtils.getString(clientJson, "deliverContact", "");
        String deliverPhone = JsonUtils.getString(clientJson, "deliverMobile", "");
        String deliverAddress = JsonUtils.getString(clientJson, "deliverAddress", "");
        String deliverPrice = JsonUtils.getString(clientJson, "deliverPrice", "");
        String deliverCompany = JsonUtils.getString(clientJson, "deliverCompany", "");
        String deliverNo = JsonUtils.getString(clientJson, "deliverNo", "");

        // haveOptFunc uses a null default, so a response without the key stores null rather than
        // false.
        Boolean haveOptFunc = JsonUtils.getBoolean(data, "haveOptFunc", (Boolean) null);

        // Amounts arrive in cents
        String thisTotalCommission = String.valueOf((float) (Long.parseLong(commiss) * 0.01));
        String chainSubsidy =String.valueOf((float) (Long.parseLong(chainSubsidyFee) * 0.01));
        String thisDiscountFee = String.valueOf((float) (Long.parseLong(discountFee) * 0.01));
        String thisCouponDiscountFee = String.valueOf((float) (Long.parseLong(couponDiscountFee) * 0.01));
        String thisDeliverPrice = String.valueOf((float) (Long.parseLong(deliverPrice) * 0.01));

        String thisPrice = String.valueOf((float) (Long.parseLong(price) * 0.01));

        // Only non-empty times are formatted. Empty ones stay "", so showOrderDetail can hide
        // their rows.
        if (!StringUtils.isEmpty(createTime)) {
            createTime = DateUtils.formatTime(Long.parseLong(createTime));
        }

        if (!StringUtils.isEmpty(payTime)) {
            payTime = DateUtils.formatTime(Long.parseLong(payTime));
        }

        if (!StringUtils.isEmpty(sendTime)) {
            sendTime = DateUtils.formatTime(Long.parseLong(sendTime));
        }

        if (!StringUtils.isEmpty(completeGoodsTime)) {
            completeGoodsTime = DateUtils.formatTime(Long.parseLong(completeGoodsTime));
        }

        if (!StringUtils.isEmpty(thisCompleteTime)) {
            thisCompleteTime = DateUtils.formatTime(Long.parseLong(thisCompleteTime));
        }
        orderDetail.setNo(no);
        orderDetail.setPrice(thisPrice);
        orderDetail.setPreviewImg(previewImg);
        orderDetail.setDiscountFee(thisDiscountFee);
        orderDetail.setCouponDiscountFee(thisCouponDiscountFee);
        orderDetail.setCommissionPrice(thisTotalCommission);
        orderDetail.setChainSubsidyFee(chainSubsidy);
        orderDetail.setDistributor(distributor);
        orderDetail.setOrderSource(orderSource);
        orderDetail.setCreateTime(createTime);
        orderDetail.setPaymentTime(payTime);
        orderDetail.setDeliverTime(sendTime);
        orderDetail.setTakeGoodsTime(completeGoodsTime);
        orderDetail.setCompleteTime(thisCompleteTime);
        orderDetail.setShopComment(shopComment);
        orderDetail.setBuyerComment(buyerComment);
        orderDetail.setInvoiceTitle(invoiceTitle);
        orderDetail.setAgentShopName(agentName);
        orderDetail.setSupplierShopName(supplierShop);
        orderDetail.setSupplierShopServicePhone(servicePhone);

        orderDetail.setBuyerUsername(buyerName);
        orderDetail.setBuyerMobile(buyerPhone);
        orderDetail.setDeliverContact(deliverContact);
        orderDetail.setDeliverMobile(deliverPhone);
        orderDetail.setDeliverAddress(deliverAddress);
        orderDetail.setDeliverPrice(thisDeliverPrice);
        orderDetail.setDeliverCompany(deliverCompany);
        orderDetail.setDeliverNo(deliverNo);

        orderDetail.setGroupBuy(isGroupBuy);
        orderDetail.setHaveOptFunc(haveOptFunc);

        //退款信息
        if(!StringUtils.isEmpty(JsonUtils.getString(data,"refundTimeline",(String) null))){
            // The timeline is first checked by reading it as a string and then read again as an
            // object. Both reads default to null, so a missing key leaves the refund timeline
            // unset.
            JSONObject refundJson= JsonUtils.getJSONObject(data, "refundTimeline", (JSONObject)null);
            if(refundJson!=null){
                String refundApplyTime= JsonUtils.getString(refundJson, "applyTime", "");
                String refundHandleTime= JsonUtils.getString(refundJson, "handleTime", "");
                String approveResult= JsonUtils.getString(refundJson, "approveResult", "");
                String refundRemark= JsonUtils.getString(refundJson, "remark", "");
                String refundReply= JsonUtils.getString(refundJson, "reply", "");
                // The refund reason is read from the key "reson".
                String refundReason= JsonUtils.getString(refundJson, "reson", "");
                String refundTime= JsonUtils.getString(refundJson, "refundTime", "");
                boolean isRefunded= JsonUtils.getBoolean(refundJson, "isRefunded", false);

                if (!StringUtils.isEmpty(refundHandleTime)) {
                    refundHandleTime = DateUtils.formatTime(Long.parseLong(refundHandleTime));
                }

                if (!StringUtils.isEmpty(refundApplyTime)) {
                    refundApplyTime= DateUtils.formatTime(Long.parseLong(refundApplyTime));
                }

                String thisRefundTime;

                // The refund time is kept only when isRefunded is true. Otherwise it is stored as
                // "", which hides the refunded row.
                if (!StringUtils.isEmpty(refundTime)&&isRefunded) {
                    thisRefundTime = DateUtils.formatTime(Long.parseLong(refundTime));
                }else{
                    thisRefundTime="";
                }

                RefundInfo refundInfo1 = new RefundInfo();
                refundInfo1.setApplyTime(refundApplyTime);
                refundInfo1.setHandleTime(refundHandleTime);
                refundInfo1.setApproveResult(approveResult);
                refundInfo1.setRemark(refundRemark);
                refundInfo1.setReply(refundReply);
                refundInfo1.setReason(refundReason);
                refundInfo1.setRefundTime(thisRefundTime);
                refundInfo1.setRefunded(isRefunded);
                orderDetail.setRefundTimeline(refundInfo1);
            }
        }

        // This running total is in cents: the sum of unitPrice × count over the items parsed so
        // far.
        long temp = 0;

        for (int i = 0; i < goodJsonArray.length(); i++) {
            // A failing item is printed and skipped with continue, which also skips the total
            // update for that pass; a later successful item writes a total that includes
            // everything added to temp so far.
            try {
                String goodName = JsonUtils.getString(goodJsonArray.getJSONObject(i), "name", "");
                String goodImg = JsonUtils.getString(goodJsonArray.getJSONObject(i), "img", "");
                String good_price = JsonUtils.getString(goodJsonArray.getJSONObject(i), "price", "");
                String goodQuantity = JsonUtils.getString(goodJsonArray.getJSONObject(i), "count", "");
                String goodUnitPrice = JsonUtils.getString(goodJsonArray.getJSONObject(i), "unitPrice", "");
                String commissionPrice = JsonUtils.getString(goodJsonArray.getJSONObject(i), "commissionPrice", "");

                // The total is added before the conversions below. If a later parse in the same
                // item fails, this amount is still counted.
                temp += (Long.parseLong(goodUnitPrice) * Integer.parseInt(goodQuantity));
                String goodPrice = String.valueOf((float) (Long.parseLong(goodUnitPrice) * 0.01));
                String goodThisCommission = String.valueOf((float) (Long.parseLong(commissionPrice) * 0.01));

                // The line total is the count times the unit price in decimal form; for example, 3
                // × 2.50 gives 7.5, stored as "7.5".
                float totalGoodPrice = Integer.parseInt(goodQuantity) * (float) (Long.parseLong(goodUnitPrice) * 0.01);

                // Constructor order: name, image, line total, quantity, unit price, commission.
                OrderGoods orderGoods = new OrderGoods(goodName, goodImg, String.valueOf(totalGoodPrice), goodQuantity, goodPrice, goodThisCommission);
                goodsItems.add(orderGoods);
                LogUtils.log(tag, "goodPrice", good_price + "");
                // The same list is set on the detail after every item, so the detail always holds
                // the full shared list.
                orderDetail.setGoods(goodsItems);

            }catch (Exception e){
                e.printStackTrace();
                continue;
            }
            // The total is written only at the end of a successful item. With no goods, or only
            // failing ones, it is never set.
            orderDetail.setTotalPrice(String.valueOf((float) (temp * 0.01)));
        }

        return orderDetail;

    }

    /**
     * Reads the "data" array into ExpressCompany entries. Missing fields become "", and an entry
     * that throws JSONException is printed and left out.
     */
    private ArrayList<ExpressCompany> parseExpressCompanies(JSONObject json) {
        ArrayList<ExpressCompany> companies = new ArrayList<>();

        JSONArray jsonArray = JsonUtils.getJSONArray(json, "data", new JSONArray());
        for (int i = 0; i < jsonArray.length(); i++) {
            ExpressCompany company;
            try {
                String code = JsonUtils.getString(jsonArray.getJSONObject(i), "code", "");
                String name = JsonUtils.getString(jsonArray.getJSONObject(i), "name", "");
                // The third constructor argument is read from the "system" key and defaults to
                // false.
                boolean haveCustom = JsonUtils.getBoolean(jsonArray.getJSONObject(i), "system", false);


                company = new ExpressCompany(code, name, haveCustom);
                companies.add(company);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return companies;

    }

}
