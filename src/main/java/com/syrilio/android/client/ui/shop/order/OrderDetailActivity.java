/*
 * Displays one shop order, fetched by its order number, and lets the shop act on it: add or edit
 * its note, ship it or change its shipping data, and accept or reject a refund. onCreate runs
 * initViews, which calls initData, which reads the intent extras and starts requestOrderDetail.
 * parseOrderDetail turns the response into the orderDetail field, converting cent amounts and
 * formatting timestamps, and showOrderDetail reveals the sections and action bars. Shipping
 * fetches the company list first, may register a typed company, then calls deliverGoods. Most
 * responses treat statusCode 0 as success and 1 as a redirect to LoginActivity.
 */
package com.syrilio.android.client.ui.shop.order;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.DeliverSpinnerAdapter;
import com.syrilio.android.client.adapter.goods.OrderProductAdapter;
import com.syrilio.android.client.model.DeliverCompany;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.LogisticDetail;
import com.syrilio.android.client.model.OrderDetail;
import com.syrilio.android.client.model.OrderGood;
import com.syrilio.android.client.model.OrderRefund;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private View titleBackView;
    private View buyerLayout;
    private View infoLayout;
    private View goodsLayout;
    private View logisticsLayout;
    private View remarksLayout;
    private View refundsLayout;
    private LinearLayout remarkLayout;
    private LinearLayout refundLayout;
    private View refundCancelLayout;
    private View refundCancelLine;
    private LinearLayout sendLayout;
    private LinearLayout sendTimeLayout;
    private LinearLayout payTimeLayout;
    private LinearLayout completeTimeLayout;
    private LinearLayout refundTimeLayout;
    private LinearLayout refundedTimeLayout;

    private TextView buyerNameText;
    private TextView buyerPhoneText;
    private TextView buyerAddressText;
    private TextView buyerBillText;
    private TextView supplierText;
    private TextView supplierPhoneText;
    private TextView orderIdText;
    private ImageView orderTypeImage;
    private ImageView orderGroupImage;
    private TextView statusText;
    private TextView buyerAccountText;
    private TextView createTimeText;
    private TextView payTimeText;
    private TextView sendTimeText;
    private TextView completeTimeText;
    private TextView refundTimeText;
    private TextView refundedTimeText;
    private ListView goodsListView;
    private TextView totalPriceText;
    private TextView discountPriceText;
    private TextView freightPriceText;
    private TextView commissPriceText;
    private TextView realPayPriceText;
    private TextView logisticsCompanyText;
    private TextView logisticsNoText;
    private TextView logisticsTimeText;
    private TextView logisticsDetailText;
    private TextView buyerRemarkText;
    private TextView orderRemarkText;
    private TextView refundReasonText;
    private TextView refundRemarkText;
    private TextView refundCancelText;

    private Button copyButton;
    private Button remarkButton;
    private Button sendButton;
    private Button refundButton;

    /**
     * Status key from the launching intent. initData maps it to the status label, and
     * showOrderDetail calls equals on it to pick the send or refund bar, so that step needs the
     * extra to be present.
     */
    private String status;
    /**
     * Order number from the intent extra. It names the detail request, is sent with every remark,
     * shipping and refund call, and is the number copied to the clipboard.
     */
    private String orderNo;
    /**
     * True while a logistics dialog is open; showLogisticsDialog opens nothing while it is set.
     */
    private boolean logisticsDialogShowing;
    private LayoutInflater layoutInflater;
    private Button logisticsModifyButton;
    private Button orderRemarkModifyButton;
    /**
     * Assigned by parseOrderDetail at the start of parsing. It is read later by the copy action,
     * the logistics dialog prefill, the tracking request and showOrderDetail, and stays null until
     * the first detail response is parsed.
     */
    private OrderDetail orderDetail;
    /**
     * Shop profile read from preferences under the key shopInfo. showOrderDetail uses its supplier
     * flag to choose between two sets of order-type icons.
     */
    private Shop shopInfo;
    /**
     * parseOrderDetail appends each parsed good to this list and hands the same list to
     * orderDetail. showOrderDetail then reassigns the field from the detail and feeds it to the
     * adapter.
     */
    private ArrayList<OrderGood> orderGoodsList = new ArrayList<OrderGood>();
    /**
     * Replaced by each successful company-list response, with an other entry appended last. The
     * spinner adapter and the ok handler both index into it.
     */
    private ArrayList<DeliverCompany> logisticsCompanyList = new ArrayList<DeliverCompany>();
    /**
     * Built when the tracking response arrives, from the tracking number and company in
     * orderDetail plus the parsed log entries. Until then it is null, and null is what the
     * logistics click passes on.
     */
    private LogisticDetail logisticsTrack;
    /**
     * This is a position into logisticsCompanyList and is used when ok is pressed with a list
     * loaded and the spinner shown.
     */
    private int selectedCompanyIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        layoutInflater = LayoutInflater.from(this);

        // initViews calls initData at its end, and initData starts the detail request, so this
        // single call binds the views, wires the listeners and begins loading. layoutInflater is
        // set first because every dialog inflates with it.
        initViews();
    }

    /**
     * Binds every view, hides all data sections, then hands over to initData. The view fields are
     * null until this has run.
     */
    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        titleBackView = findViewById(R.id.title_back);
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

        // Every data section and action bar starts hidden and only showOrderDetail reveals them. A
        // failed or rejected response therefore leaves the screen showing just the title, the
        // status label and the copy bar.
        buyerLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        goodsLayout.setVisibility(View.GONE);
        logisticsLayout.setVisibility(View.GONE);
        remarksLayout.setVisibility(View.GONE);
        refundsLayout.setVisibility(View.GONE);
        remarkLayout.setVisibility(View.GONE);
        sendLayout.setVisibility(View.GONE);
        refundLayout.setVisibility(View.GONE);
        copyLayout.setVisibility(View.VISIBLE);

        buyerNameText = (TextView) findViewById(R.id.buyer_name);
        buyerPhoneText = (TextView) findViewById(R.id.buyer_phone);
        buyerAddressText = (TextView) findViewById(R.id.buyer_address);
        buyerBillText = (TextView) findViewById(R.id.buyer_bill);
        supplierText = (TextView) findViewById(R.id.order_supplier);
        supplierPhoneText = (TextView) findViewById(R.id.order_supplier_phone);
        orderIdText = (TextView) findViewById(R.id.order_id);
        orderTypeImage = (ImageView) findViewById(R.id.order_type);
        orderGroupImage = (ImageView) findViewById(R.id.order_group);
        statusText = (TextView) findViewById(R.id.order_status);
        buyerAccountText = (TextView) findViewById(R.id.order_buyer_account);
        createTimeText = (TextView) findViewById(R.id.order_creat_time);
        payTimeLayout = (LinearLayout) findViewById(R.id.order_pay_time_linear);
        payTimeText = (TextView) findViewById(R.id.order_pay_time);
        sendTimeText = (TextView) findViewById(R.id.order_send_time);
        sendTimeLayout = (LinearLayout) findViewById(R.id.order_send_time_linear);
        completeTimeText = (TextView) findViewById(R.id.order_complete_time);
        completeTimeLayout = (LinearLayout) findViewById(R.id.order_complete_time_linear);
        refundTimeLayout = (LinearLayout) findViewById(R.id.order_refund_time_linear);
        refundTimeText = (TextView) findViewById(R.id.order_refund_time);
        refundedTimeLayout = (LinearLayout) findViewById(R.id.order_refunded_time_linear);
        refundedTimeText = (TextView) findViewById(R.id.order_refunded_time);
        goodsListView = (ListView) findViewById(R.id.order_good_list);
        totalPriceText = (TextView) findViewById(R.id.order_total_price);
        discountPriceText = (TextView) findViewById(R.id.order_discount_price);
        freightPriceText = (TextView) findViewById(R.id.order_freight_price);
        commissPriceText = (TextView) findViewById(R.id.order_commiss_price);
        realPayPriceText = (TextView) findViewById(R.id.order_realpay_price);
        logisticsCompanyText = (TextView) findViewById(R.id.order_logistics_company);
        logisticsNoText = (TextView) findViewById(R.id.order_logistics_no);
        logisticsTimeText = (TextView) findViewById(R.id.order_logistics_time);
        logisticsDetailText = (TextView) findViewById(R.id.order_logistics_detail);
        logisticsModifyButton = (Button) findViewById(R.id.order_logistics_modify);
        buyerRemarkText = (TextView) findViewById(R.id.buyer_remark);
        orderRemarkText = (TextView) findViewById(R.id.order_remark);
        orderRemarkModifyButton = (Button) findViewById(R.id.order_remark_modify);
        refundCancelLine = findViewById(R.id.refund_cancel_line);
        refundCancelLayout = findViewById(R.id.refund_cancel_linear);
        refundReasonText = (TextView) findViewById(R.id.refund_reason);
        refundRemarkText = (TextView) findViewById(R.id.refund_remark);
        refundCancelText = (TextView) findViewById(R.id.refund_cancel);

        // Called here, not from onCreate, so initData can rely on every view field being bound.
        initData();
    }

    /**
     * Wires the click listeners, reads orderNo and status from the intent, sets the status label
     * and starts the detail request.
     */
    @Override
    protected void initData() {
        // Read once per launch; this screen does not pick up later changes to the stored profile.
        shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);

        titleText.setText("订单详情");
        // A single listener handles all these clicks; onClick dispatches on the view id.
        titleBackView.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        logisticsLayout.setOnClickListener(this);
        buyerPhoneText.setOnClickListener(this);
        buyerAccountText.setOnClickListener(this);
        supplierPhoneText.setOnClickListener(this);
        logisticsModifyButton.setOnClickListener(this);
        orderRemarkModifyButton.setOnClickListener(this);

        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        status = intent.getStringExtra("status");

        // Maps the status key to its label. Because equals is called on the literals, a null
        // status falls through to the last branch, which shows the same closed label as close.
        if ("not-send".equals(status)) {
            statusText.setText("待发货");
        } else if ("not-paid".equals(status)) {
            statusText.setText("待付款");
        } else if ("deliver-goods".equals(status)) {
            statusText.setText("已发货");
        } else if ("wait-refund".equals(status)) {
            statusText.setText("退款中");
        } else if ("complete".equals(status)) {
            statusText.setText("已完成");
        } else if ("close".equals(status)) {
            statusText.setText("已关闭");
        } else if ("refund-apply".equals(status)) {
            statusText.setText("待退款");
        } else {
            statusText.setText("已关闭");
        }

        // Runs asynchronously; the rest of the screen is filled only when the response arrives.
        requestOrderDetail(orderNo);
    }

    @Override
    public void onClick(View v) {
        // Each case routes to a dialog, a request or a dial intent; ids not listed here do
        // nothing.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.linear_logistics:
                // Opens the tracking page with logisticsTrack under the extra key bundle. The
                // section is clickable once showOrderDetail has made it visible, but the tracking
                // request may not have returned yet.
                Intent intent = new Intent(this, LogisticDetailActivity.class);
                intent.putExtra("bundle", logisticsTrack);
                startActivity(intent);
                break;

            case R.id.linear_copy_btn:
                copyOrderInfo();
                break;

            case R.id.linear_remark_btn:
                // false means a new note, so the dialog opens empty.
                showRemarkDialog(false);
                break;

            case R.id.linear_send_btn:
                // The dialog is not opened here. The company list is fetched first, and its
                // callback opens the dialog with or without that list.
                requestLogisticsCompanies(false);
                break;

            case R.id.linear_refund_btn:
                showRefundDialog();
                break;

            case R.id.buyer_phone:
                // Opens the dialer with the number. Empty text does nothing.
                String url = buyerPhoneText.getText().toString();
                if(!StringUtils.isEmpty(url)) {
                    Intent intentPhone = new Intent();
                    intentPhone.setAction("android.intent.action.DIAL");
                    intentPhone.setData(Uri.parse("tel:" + url));
                    startActivity(intentPhone);
                }
                break;
            case R.id.order_supplier_phone:
                // Same dial action as for the buyer phone, using the supplier service phone shown
                // in the info section.
                url = supplierPhoneText.getText().toString();
                if(!StringUtils.isEmpty(url)) {
                    Intent intentPhone = new Intent();
                    intentPhone.setAction("android.intent.action.DIAL");
                    intentPhone.setData(Uri.parse("tel:" + url));
                    startActivity(intentPhone);
                }
                break;
            case R.id.order_buyer_account:
                // Dials the number in the buyer account field, which showOrderDetail fills with
                // the buyer mobile.
                url = buyerAccountText.getText().toString();
                if(!StringUtils.isEmpty(url)) {
                    Intent intentPhone = new Intent();
                    intentPhone.setAction("android.intent.action.DIAL");
                    intentPhone.setData(Uri.parse("tel:" + url));
                    startActivity(intentPhone);
                }
                break;

            case R.id.order_logistics_modify:
                // true marks a change to existing shipping data: the dialog prefills the stored
                // values and the success toast differs.
                requestLogisticsCompanies(true);
                break;

            case R.id.order_remark_modify:
                showRemarkDialog(true);
                break;
        }
    }

    /**
     * This copies nothing until parseOrderDetail has set orderDetail. The copy section is visible
     * from the start, before the detail arrives.
     */
    private void copyOrderInfo() {
        if (orderDetail == null) {
            return;
        }
        // Builds a six-line summary: order number, paid amount as converted from cents by
        // parseOrderDetail, create time, receiver, phone and address.
        String orderInfo = "订单号:" + orderNo + "\n" +
                "订单金额:" +  orderDetail.getPrice() + "\n" +
                "下单时间:" +  orderDetail.getCreateTime() + "\n" +
                "收货人:" +  orderDetail.getDeliverContact() + "\n" +
                "联系方式:" +  orderDetail.getDeliverMobile() + "\n" +
                "地址:" +  orderDetail.getDeliverAddress();
        StringUtils.copyToClipboard(orderInfo,this);

        String copy = getString(R.string.success_copy_order);
        showToast(copy);
    }

    /**
     * Opens the note dialog; isUpdate prefills it with the shop note currently displayed. A
     * non-empty note is posted by submitRemark and the dialog closes, while an empty one only
     * shows a toast and keeps the dialog open.
     */
    private void showRemarkDialog(boolean isUpdate) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = layoutInflater.inflate(R.layout.layout_dialog_order_remark,null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50,0,50,0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog takes the full width minus the 50 px decor padding on each side, and its
        // height fits the content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(view);
        dialog.show();

        final EditText remarkEdit = (EditText) view.findViewById(R.id.remark_edit);
        // The prefill copies the displayed text, so it takes whatever orderRemarkText shows at the
        // moment the dialog opens.
        final boolean isOrderRemarkEmpty = StringUtils.isEmpty(orderRemarkText.getText().toString());
        if (isUpdate && !isOrderRemarkEmpty) {
            remarkEdit.setText(orderRemarkText.getText().toString());
        }

        View cancel = view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = remarkEdit.getText().toString();
                if (StringUtils.isEmpty(remark)) {
                    showToastById(R.string.please_input_marks);
                } else {
                    submitRemark(remark);
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * isReset prefills the stored company and number. listExist says whether logisticsCompanyList
     * holds a fresh list for the spinner; without one, the company can only be typed.
     */
    private void showLogisticsDialog(boolean isReset, boolean listExist) {
        // This flag stops a second logistics dialog from opening while one is shown. Dismissing
        // the dialog in any way clears it.
        if (!logisticsDialogShowing) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = layoutInflater.inflate(R.layout.layout_dialog_order_logistic,null);

            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50,0,50,0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            dialog.setContentView(view);
            dialog.show();
            logisticsDialogShowing = true;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    logisticsDialogShowing = false;
                }
            });

            final EditText companyEdit = (EditText) view.findViewById(R.id.logistic_company);
            final EditText noEdit = (EditText) view.findViewById(R.id.logistic_no);
            final Spinner companySpinner = (Spinner) view.findViewById(R.id.logistic_spinner);

            // orderDetail must already be set here. Both buttons that lead to this dialog are made
            // visible only by showOrderDetail, which runs after parsing.
            final boolean isLogisticCompanyEmpty = StringUtils.isEmpty(orderDetail.getDeliverCompany());
            final boolean isLogisticNoEmpty = StringUtils.isEmpty(orderDetail.getDeliverNo());
            // Prefill happens only when both stored values are present. The edit field is shown
            // and the spinner hidden, so the ok handler reads the prefilled company text and sends
            // it through addLogisticsCompany.
            if (isReset && !isLogisticCompanyEmpty && !isLogisticNoEmpty) {
                companyEdit.setText(orderDetail.getDeliverCompany());
                companyEdit.setVisibility(View.VISIBLE);
                companySpinner.setVisibility(View.GONE);
                noEdit.setText(orderDetail.getDeliverNo());
            }

            // The adapter lists the fetched companies, with the appended other entry last.
            if (listExist) {
                DeliverSpinnerAdapter spinnerAdapter = new DeliverSpinnerAdapter(this, logisticsCompanyList);
                companySpinner.setAdapter(spinnerAdapter);
            }

            // A long press on the company field switches to the spinner and opens its list.
            // Returning false leaves the long click unconsumed.
            companyEdit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listExist) {
                        companySpinner.setVisibility(View.VISIBLE);
                        companyEdit.setVisibility(View.GONE);
                        companySpinner.performClick();
                    } else {
                        showToastById(R.string.obtain_no_logistics_list);
                    }
                    return false;
                }
            });

            companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Remembered for the ok handler. Picking the other entry swaps back to the
                    // edit field, so the typed name is used instead.
                    selectedCompanyIndex = position;
                    if (logisticsCompanyList.get(position).getCode().equals("other")) {
                        companyEdit.setVisibility(View.VISIBLE);
                        companySpinner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // getSelectedItemPosition is negative when nothing is selected; the check
                    // keeps that value from indexing the list.
                    int id = companySpinner.getSelectedItemPosition();
                    if (id >= 0 && logisticsCompanyList.get(id).getCode().equals("other")) {
                        companyEdit.setVisibility(View.VISIBLE);
                        companySpinner.setVisibility(View.GONE);
                    }
                }
            });
            companyEdit.setFocusable(true);
            companyEdit.setFocusableInTouchMode(true);
            // Focus and the soft keyboard go to the company field so typing can start at once.
            companyEdit.requestFocus();

            InputMethodManager inputManager = (InputMethodManager) companyEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(companyEdit, 0);

            View cancel = view.findViewById(R.id.cancel);
            View ok = view.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logisticsDialogShowing = false;
                    // Spaces are removed everywhere, not only at the ends, before the length
                    // check. For example, a typed " A B " becomes "AB".
                    String logisticName = companyEdit.getText().toString().trim().replace(" ", "");
                    String logisticNo = noEdit.getText().toString().trim();
                    // Checks run in order: number present, number at most 15 characters, company
                    // name at most 10 characters. The first failure shows its toast and leaves the
                    // dialog open.
                    if (StringUtils.isEmpty(logisticNo)) {
                        showToast("物流单号不能为空");
                    } else if (logisticNo.length() > 15){
                        showToast("最多可以输入15个字符哦");
                    } else if (logisticName.length() > 10) {
                        showToast("最多可以输入10个字哦");
                    } else {
                        // Without a company list, every submission goes through
                        // addLogisticsCompany with the typed name. With a list and the spinner
                        // shown, the spinner selection decides the company. Otherwise the typed
                        // name is used.
                        String name = "other";
                        if (listExist && companySpinner.getVisibility() == View.VISIBLE) {
                            name = logisticsCompanyList.get(selectedCompanyIndex).getCode();
                        }

                        if (name.equals("other")) {
                            // The company is registered first, and deliverGoods runs from that
                            // callback with the code the server returns.
                            addLogisticsCompany(logisticName, logisticNo, orderNo, isReset);
                            dialog.dismiss();
                        } else {
                            deliverGoods(name, logisticNo, orderNo, isReset);
                            dialog.dismiss();
                        }
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logisticsDialogShowing = false;
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Asks the shop to accept the refund. Ok calls confirmRefund; the cancel button, relabelled as
     * reject, opens OrderRefundActivity for this order and sends nothing from here.
     */
    private void showRefundDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = layoutInflater.inflate(R.layout.common_dialog_new,null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50,0,50,0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(view);
        dialog.show();

        TextView textView = (TextView) view.findViewById(R.id.tips);
        String apply = getString(R.string.please_agree_apply_refund);
        textView.setText(apply);

        Button cancel = (Button) view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);

        cancel.setText("驳回");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRefund(orderNo);
                // The dialog closes at once. The outcome arrives later as a toast, and success
                // finishes the activity.
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(OrderDetailActivity.this, OrderRefundActivity.class);
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the order by number while a progress dialog shows. statusCode 0 parses and shows the
     * detail, 1 opens LoginActivity, and any other code shows the server msg. Any exception during
     * parsing or display, such as a missing statusCode or an amount Long.parseLong rejects, ends
     * in the detail failure toast.
     */
    private void requestOrderDetail(String orderNo) {
        String detail = getString(R.string.obtain_order_detail);
        showProgress(detail);

        String orderUrl = "https://api.shop.example/shop/order/detail/" + orderNo;
        LogUtils.logError(tag, "orderUrl", orderUrl);
        OkHttpClientManager.getBuilder()
                .url(orderUrl)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());

                        String fail = getString(R.string.request_fail);
                        showToast(fail);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        // If the empty fallback object is what comes back, getString finds no
                        // statusCode and the catch shows the failure toast.
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logBooleanError(tag, json.toString(), true);
                        try {
                            // statusCode is read as a string and then parsed, so both "0" and 0 in
                            // the JSON give 0.
                            int status = Integer.valueOf(json.getString("statusCode"));
                            if (status == 0) {
                                OrderDetail details = parseOrderDetail(json);
                                showOrderDetail(details);
                            } else if (status == 1) {
                                // The login screen opens on top, and this screen stays open with
                                // its sections hidden.
                                openActivity(LoginActivity.class);
                            } else {
                                showToast(json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastById(R.string.fail_order_detail);
                        }
                    }
                });
    }

    /**
     * Fetches the tracking log for the order and stores it in logisticsTrack. No statusCode branch
     * exists here: a missing data object or array yields an empty list. The label shows the first
     * entry's number and company only when at least one entry came back.
     */
    private void requestLogisticsTrack(String no) {
        String url = "https://api.shop.example/shop/order/express-logistics-track";
        OkHttpClientManager.getBuilder()
                .url(url)
                .addParam("orderNo", no)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logError(tag, "getLogisticsDetail", jsonObject.toString());

                        JSONObject jsonData = JsonUtils.getJSONObject(response, "data", new JSONObject());
                        JSONArray jsonArray = JsonUtils.getJSONArray(jsonData, "expressLogisticsTrackLogs", new JSONArray());
                        ArrayList<LogisticDetail> details = JsonParser2.parseLogisticDetails(jsonArray);
                        // Number and company come from orderDetail, not from the track response,
                        // so they match what the logistics section shows.
                        logisticsTrack = new LogisticDetail();
                        logisticsTrack.setNo(orderDetail.getDeliverNo());
                        logisticsTrack.setCompany(orderDetail.getDeliverCompany());
                        logisticsTrack.setDetails(details);

                        if (logisticsTrack.getDetails() != null && logisticsTrack.getDetails().size() > 0) {
                            LogisticDetail detail = logisticsTrack.getDetails().get(0);
                            String tracking = "物流跟踪:" + "【" + detail.getNo() + "】" + detail.getCompany();
                            logisticsDetailText.setText(tracking);
                        }
                    }
                });
    }

    /**
     * Posts the note text. On success the note bar is hidden, the remarks section is shown and the
     * shop note is set to the posted text, without refetching the order. A JSON error in the
     * response is only logged, so no toast appears.
     */
    private void submitRemark(final String remark) {
        showProgress();
        OkHttpClientManager.postBuilder()
                .url("https://api.shop.example/shop/order/comment")
                .addParam("orderNo", orderNo)
                .addParam("content", remark)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_add_remarks);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logBooleanError(tag, json.toString(), true);
                        try {
                            int status = Integer.valueOf(json.getString("statusCode"));
                            if (status == 0) {
                                dismissProgress();
                                String success = getString(R.string.success_remark);
                                showToast(success);

                                remarkLayout.setVisibility(View.GONE);
                                remarksLayout.setVisibility(View.VISIBLE);
                                orderRemarkText.setText(remark);
                            } else if (status == 1) {
                                openActivity(LoginActivity.class);
                            } else {
                                showToastById(R.string.fail_add_remarks);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the company list with haveCustom set to true, then opens the logistics dialog in every
     * outcome except a JSON error. It opens with the list on statusCode 0, and without it on
     * another code or a network error. Only a successful load replaces logisticsCompanyList.
     */
    private void requestLogisticsCompanies(final boolean isReset) {
        OkHttpClientManager.getBuilder()
                .url("https://api.shop.example/reference/express-company")
                .addParam("haveCustom",String.valueOf(true))
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        // A network failure still opens the dialog without a list, so shipping can
                        // go ahead with a typed company.
                        showLogisticsDialog(isReset, false);
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_get_logistics_company);
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logBooleanError(tag, jsonObject.toString(), true);
                        try {
                            int status = jsonObject.getInt("statusCode");
                            if (status == 0) {
                                logisticsCompanyList = parseLogisticsCompanies(jsonObject);
                                // Appended after the server entries, so other is the last spinner
                                // item after each successful load. Choosing it routes submission
                                // through addLogisticsCompany.
                                DeliverCompany other = new DeliverCompany("other", "其他", false);
                                logisticsCompanyList.add(other);
                                showLogisticsDialog(isReset, true);
                            } else {
                                showToastById(R.string.fail_get_logistics_company);
                                // A non-zero code still opens the dialog, so the company can be
                                // typed.
                                showLogisticsDialog(isReset, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached on the success, non-zero and JSON error paths alike, after any
                        // dialog has opened.
                        dismissProgress();
                    }
                });
    }
    
    /**
     * Registers a typed company name and, on statusCode 0, ships with the code from data. On 1 the
     * login screen opens; on another code the server msg is shown and nothing ships. isReset
     * passes through to deliverGoods for its toast.
     */
    private void addLogisticsCompany(String name, final String no, final String orderNo, final boolean isReset) {
        showProgress("增加物流信息...");
        OkHttpClientManager.postBuilder()
                .url("https://api.shop.example/shop/manager/express-company")
                .addParam("name",name)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_add_logistics_company);
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logBooleanError(tag, jsonObject.toString(), true);
                        try {
                            int status = Integer.valueOf(jsonObject.getString("statusCode"));
                            if (status == 0) {
                                // A missing data object makes getJSONObject throw. The catch only
                                // logs it, so nothing ships and no toast appears.
                                JSONObject data = jsonObject.getJSONObject("data");
                                // optString gives an empty string when code is absent, and that
                                // value is still sent to deliverGoods.
                                String logisticsCompanyCode = data.optString("code");

                                // 增加物流成功后发货
                                deliverGoods(logisticsCompanyCode, no, orderNo, isReset);
                            } else if (status == 1) {
                                openActivity(LoginActivity.class);
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissProgress();
                    }
                });
    }

    /**
     * Posts the company code, tracking number and order number. On statusCode 0 it shows the ship
     * or change toast depending on isReset, sets result 1001 for the caller and finishes. On 1 it
     * opens login; any other code shows the server msg and keeps this screen open.
     */
    private void deliverGoods(String name, String no, String orderNo, final boolean isReset) {
        showProgress("正在发货...");
        OkHttpClientManager.postBuilder()
                .url("https://api.shop.example/shop/order/deliver-goods")
                .addParam("deliverCompanyCode",name)
                .addParam("deliverNo",no)
                .addParam("orderNo",orderNo)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logBooleanError(tag, jsonObject.toString(), true);
                        try {
                            int status = Integer.valueOf(jsonObject.getString("statusCode"));
                            if (status == 0) {
                                if (!isReset) {
                                    String success = getString(R.string.success_confirm_send);
                                    showToast(success);
                                } else {
                                    showToast("物流信息修改成功");
                                }
                                setResult(1001);
                                finish();
                            } else if (status == 1) {
                                openActivity(LoginActivity.class);
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissProgress();
                    }
                });
    }

    /**
     * Posts the refund approval without showing a progress dialog. On statusCode 0 it shows
     * success and finishes, 1 opens login, -1 shows the server msg, and other codes change nothing
     * visible. A parse failure shows the data-analysis toast.
     */
    private void confirmRefund(String orderNo) {
        OkHttpClientManager.postBuilder()
                .url("https://api.shop.example/shop/order/refund-confirm")
                .addParam("orderNo",orderNo)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        showToastById(R.string.fail_server);
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logBooleanError(tag, jsonObject.toString(), true);
                        try {
                            int status = jsonObject.getInt("statusCode");
                            if (status == 0) {
                                String success = getString(R.string.success_confirm_refund);
                                showToast(success);
                                finish();
                            } else if (status == 1) {
                                openActivity(LoginActivity.class);
                            } else if (status == -1){
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            showToastById(R.string.fail_data_analysis);
                        }
                    }
                });
    }

    /**
     * Renders a parsed detail. It runs only after parseOrderDetail, which returns the orderDetail
     * field itself, so details and orderDetail are the same object here.
     */
    private void showOrderDetail(OrderDetail details) {
        // haveOptFunc gates every action. With it, the note bar shows only when there is no shop
        // note, and the send or refund bar depends on status. Without it, all three bars are
        // hidden, and further down the logistics and note modify buttons are hidden too.
        if (details.isHaveOptFunc()) {
            if (StringUtils.isEmpty(details.getShopComment())) {
                remarkLayout.setVisibility(View.VISIBLE);
            }
            // The send and refund bars exclude each other. Any status other than not-send or
            // refund-apply leaves both hidden, as initViews set them.
            if (status.equals("not-send")) {
                sendLayout.setVisibility(View.VISIBLE);
                refundLayout.setVisibility(View.GONE);
            }
            if (status.equals("refund-apply")) {
                refundLayout.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.GONE);
            }
        } else {
            remarkLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
            refundLayout.setVisibility(View.GONE);
        }

        buyerLayout.setVisibility(View.VISIBLE);
        String receiver = "收货人:" + details.getDeliverContact();
        buyerNameText.setText(receiver);
        buyerPhoneText.setText(details.getDeliverMobile());
        String address = "收货地址:" + details.getDeliverAddress();
        buyerAddressText.setText(address);
        // An empty invoice title shows the no-value text.
        String bill = StringUtils.isEmpty(details.getBillInfo()) ? "无" : details.getBillInfo();
        buyerBillText.setText(bill);

        infoLayout.setVisibility(View.VISIBLE);
        String supplierName = "供货商:" + details.getSupplierShopName();
        supplierText.setText(supplierName);
        supplierPhoneText.setText(details.getSupplierPhone());
        orderIdText.setText(details.getNo());
        String type = details.getOrderSource();
        // Supplier shops get the self icon for their own orders and the my-agent icon for both
        // agent and chain orders; other shops get a separate icon per source. An unknown source,
        // including the empty-string default from parsing, gets the self icon in both cases.
        if (shopInfo.isSupplier()) {
            int typeIndex = -1;
            switch (type) {
                case "self":
                    typeIndex = 0;
                    break;

                case "agent":
                    typeIndex = 1;
                    break;

                case "chain":
                    typeIndex = 2;
                    break;
            }
            switch (typeIndex) {
                case 0:
                    orderTypeImage.setImageResource(R.drawable.order_list_self);
                    break;
                case 1:
                    orderTypeImage.setImageResource(R.drawable.order_list_myagent);
                    break;
                case 2:
                    orderTypeImage.setImageResource(R.drawable.order_list_myagent);
                    break;

                default:
                    orderTypeImage.setImageResource(R.drawable.order_list_self);
            }
        } else {
            switch (type) {
                case "self":
                    orderTypeImage.setImageResource(R.drawable.order_list_self);
                    break;
                case "agent":
                    orderTypeImage.setImageResource(R.drawable.order_list_agent);
                    break;
                case "chain":
                    orderTypeImage.setImageResource(R.drawable.order_list_reward);
                    break;

                default:
                    orderTypeImage.setImageResource(R.drawable.order_list_self);
            }
        }

        // This image is only ever made visible here; for a non-group order it keeps the layout's
        // own visibility.
        if (details.isGroupBuy()) {
            orderGroupImage.setVisibility(View.VISIBLE);
        }
        buyerAccountText.setText(details.getBuyerMobile());
        createTimeText.setText(details.getCreateTime());

        // Each timeline row shows only when its time is present; parseOrderDetail leaves absent
        // times empty.
        if (StringUtils.isEmpty(details.getPaymentTime())) {
            payTimeLayout.setVisibility(View.GONE);
        } else {
            payTimeLayout.setVisibility(View.VISIBLE);
            payTimeText.setText(details.getPaymentTime());
        }
        if (StringUtils.isEmpty(details.getDeliverTime())) {
            sendTimeLayout.setVisibility(View.GONE);
        } else {
            sendTimeLayout.setVisibility(View.VISIBLE);
            sendTimeText.setText(details.getDeliverTime());
        }
        // getSupplierId holds the formatted complete time, because parseOrderDetail stores it
        // through setSupplierId. The row shows if either time exists and prefers the take-goods
        // time: with both present, the take-goods time is displayed.
        if (StringUtils.isEmpty(details.getSupplierId()) && StringUtils.isEmpty(details.getTakeGoodsTime())) {
            completeTimeLayout.setVisibility(View.GONE);
        } else {
            completeTimeLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(details.getTakeGoodsTime())) {
                completeTimeText.setText(details.getTakeGoodsTime());
            } else {
                completeTimeText.setText(details.getSupplierId());
            }
        }
        if (details.getRefund() == null) {
            refundTimeLayout.setVisibility(View.GONE);
            refundedTimeLayout.setVisibility(View.GONE);
        } else {
            OrderRefund refund = details.getRefund();
            if (StringUtils.isEmpty(refund.getApplyTime())) {
                refundTimeLayout.setVisibility(View.GONE);
            } else {
                refundTimeLayout.setVisibility(View.VISIBLE);
                refundTimeText.setText(refund.getApplyTime());
            }

            // The refunded row needs both a refund time and the refunded flag. parseOrderDetail
            // already leaves that time empty when the flag is false.
            if (StringUtils.isEmpty(refund.getRefundTime()) || !refund.getIsRefunded()) {
                refundedTimeLayout.setVisibility(View.GONE);
            } else {
                refundedTimeLayout.setVisibility(View.VISIBLE);
                refundedTimeText.setText(refund.getRefundTime());
            }
        }

        goodsLayout.setVisibility(View.VISIBLE);
        // This is the same list object that parseOrderDetail filled.
        orderGoodsList = details.getGoods();
        OrderProductAdapter goodAdapter = new OrderProductAdapter(this, orderGoodsList);
        goodsListView.setAdapter(goodAdapter);
        goodsListView.setFocusable(false);

        // Size the list to its full content height
        OrderProductAdapter listAdapter = (OrderProductAdapter) goodsListView.getAdapter();
        if (listAdapter == null) {
            goodsListView.setVisibility(View.GONE);
        } else {
            // Measures each row without constraints and adds a divider between each pair of rows,
            // so the list shows every row without scrolling. Example: three rows of 200 px with 2
            // px dividers give 600 + 2 × 2 = 604 px.
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, goodsListView);
                listItem.measure(0,0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = goodsListView.getLayoutParams();
            int dividerHeight = goodsListView.getDividerHeight();
            params.height = totalHeight + dividerHeight * (listAdapter.getCount() - 1);
            goodsListView.setLayoutParams(params);
        }

        // Prints two decimals and at least one integer digit, so 5.5 shows as 5.50 and 0.3 as
        // 0.30.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        // These parse the strings parseOrderDetail built from cents. Anything thrown here is
        // caught by the detail request's catch, which shows the failure toast.
        float total = Float.parseFloat(details.getTotalPrice());
        totalPriceText.setText(decimalFormat.format(total));

        float discountFei = Float.parseFloat(details.getDiscountFee());
        float couponDiscountFei = Float.parseFloat(details.getCouponDiscountFee());
        // The discount line is the order discount plus the coupon discount, shown with a minus
        // sign.
        float discount = discountFei + couponDiscountFei;
        discountPriceText.setText(String.valueOf("-" + decimalFormat.format(discount)));

        float freightFei = Float.parseFloat(details.getDeliverPrice());
        freightPriceText.setText(decimalFormat.format(freightFei));

        float commissionFei = Float.parseFloat(details.getCommissionPrice());
        float chainFei = Float.parseFloat(details.getChainPrice());
        // The commission line adds the chain subsidy to the commission.
        float commission = commissionFei + chainFei;
        commissPriceText.setText(String.valueOf("-" + decimalFormat.format(commission)));

        float realpay = Float.parseFloat(details.getPrice());

        // When neither discount is positive but the goods total exceeds the paid price, the gap is
        // shown as the discount. Example: goods 120.00, paid 100.00, no discounts gives -20.00.
        if (total > realpay && couponDiscountFei + discountFei <= 0) {
            discountPriceText.setText(String.valueOf("-" + decimalFormat.format(total - realpay)));
        }
        LogUtils.logError(tag,"totalPrice","" +total);
        LogUtils.logError(tag,"discount","" +discountFei);
        LogUtils.logError(tag,"freight","" +freightFei);
        LogUtils.logError(tag,"commiss","" +commissionFei);
        LogUtils.logError(tag,"price","" +details.getPrice());

        // The bottom amount is the paid price plus freight, minus commission and chain subsidy.
        // Example: 100.00 + 10.00 − 5.00 − 2.00 = 103.00.
        float payment = realpay + freightFei - commissionFei - chainFei;
        realPayPriceText.setText(decimalFormat.format(payment));

        // The logistics section needs a deliver time. For a shipped order the track request is
        // started and the placeholder tracking text is set; the placeholder is replaced only if
        // the response carries an entry.
        if (StringUtils.isEmpty(details.getDeliverTime())) {
            logisticsLayout.setVisibility(View.GONE);
        } else {
            requestLogisticsTrack(orderDetail.getNo());
            logisticsLayout.setVisibility(View.VISIBLE);
            if (!orderDetail.isHaveOptFunc()) {
                logisticsModifyButton.setVisibility(View.GONE);
            }
            logisticsCompanyText.setText(details.getDeliverCompany());
            logisticsNoText.setText(details.getDeliverNo());
            logisticsTimeText.setText(details.getDeliverTime());
            logisticsDetailText.setText("物流跟踪:暂无");
        }

        boolean isBuyerRemarkEmpty = StringUtils.isEmpty(details.getBuyerComment());
        boolean isShopRemarkEmpty = StringUtils.isEmpty(details.getShopComment());
        // The remarks section shows if either note exists, with the no-value text for whichever is
        // missing.
        if (isBuyerRemarkEmpty && isShopRemarkEmpty) {
            remarksLayout.setVisibility(View.GONE);
        } else {
            remarksLayout.setVisibility(View.VISIBLE);
            if (!orderDetail.isHaveOptFunc()) {
                orderRemarkModifyButton.setVisibility(View.GONE);
            }
            buyerRemarkText.setText(isBuyerRemarkEmpty ? "无" : details.getBuyerComment());
            orderRemarkText.setText(isShopRemarkEmpty ? "无" : details.getShopComment());
        }

        // Reason and remark are set only when present. The reply row and its divider line appear
        // only when a reply exists.
        if (details.getRefund() != null) {
            refundsLayout.setVisibility(View.VISIBLE);
            OrderRefund afterSale = details.getRefund();
            if (!StringUtils.isEmpty(afterSale.getReason())) {
                refundReasonText.setText(afterSale.getReason());
            }

            if (!StringUtils.isEmpty(afterSale.getRemark())) {
                refundRemarkText.setText(afterSale.getRemark());
            }
            if (!StringUtils.isEmpty(afterSale.getReply())) {
                refundCancelLine.setVisibility(View.VISIBLE);
                refundCancelLayout.setVisibility(View.VISIBLE);
                refundCancelText.setText(afterSale.getReply());
            }
        }
    }

    /**
     * Parses the detail response into a new OrderDetail and stores it in orderDetail before
     * returning it. Amount strings are converted from cents to decimal strings and timestamps are
     * formatted. Fields are read with empty-string defaults, except haveOptFunc, whose default is
     * null.
     */
    private OrderDetail parseOrderDetail(JSONObject jsonObject) {
        orderDetail = new OrderDetail();

        // A missing data or client object gives an empty object, whose fields then take their
        // defaults.
        JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
        JSONArray jsonArray = JsonUtils.getJSONArray(jsonData, "goods", new JSONArray());

        JSONObject clientObject = JsonUtils.getJSONObject(jsonData, "client", new JSONObject());

        String no = JsonUtils.getString(jsonData, "no", "");
        String price = JsonUtils.getString(jsonData, "price", "");
        String discountFee = JsonUtils.getString(jsonData, "discountFee", "");      // 订单折扣金额
        String couponDiscountFee = JsonUtils.getString(jsonData, "couponDiscountFee", "");
        String commissionPrice = JsonUtils.getString(jsonData, "commissionPrice", "");
        String chainSubsidyFee = JsonUtils.getString(jsonData, "chainSubsidyFee", "");
        String distributor = JsonUtils.getString(jsonData, "distributor", "");
        String orderSource = JsonUtils.getString(jsonData, "orderSource", "");
        String createTime = JsonUtils.getString(jsonData, "createTime", "");
        String paymentTime = JsonUtils.getString(jsonData, "paymentTime", "");
        String deliverTime = JsonUtils.getString(jsonData, "deliverTime", "");
        String takeGoodsTime = JsonUtils.getString(jsonData, "takeGoodsTime", "");
        String completeTime = JsonUtils.getString(jsonData, "completeTime", "");
        String shopComment = JsonUtils.getString(jsonData, "shopComment", "");
        String buyerComment = JsonUtils.getString(jsonData, "buyerComment", "");
        String previewImg = JsonUtils.getString(jsonData, "previewImg", "");
        String agentShopName = JsonUtils.getString(jsonData, "agentShopName", "");
        String supplierShopName = JsonUtils.getString(jsonData, "supplierShopName", "");
        String supplierShopServicePhone = JsonUtils.getString(jsonData, "supplierShopServicePhone", "");
        String invoiceTitle = JsonUtils.getString(jsonData, "invoiceTitle", "");
        boolean isGroupBuy = JsonUtils.getBoolean(jsonData, "isGroupBuy", false);

        // Buyer and delivery fields, including freight and tracking data, come from the nested
        // client object.
        String buyerUsername = JsonUtils.getString(clientObject, "buyerUsername", "");
        String buyerMobile = JsonUtils.getString(clientObject, "buyerMobile", "");
        String deliverContact = JsonUtils.getString(clientObject, "deliverContact", "");
        String deliverMobile = JsonUtils.getString(clientObject, "deliverMobile", "");
        String deliverAddress = JsonUtils.getString(clientObject, "deliverAddress", "");
        String deliverPrice = JsonUtils.getString(clientObject, "deliverPrice", "");
        String deliverCompany = JsonUtils.getString(clientObject, "deliverCompany", "");
        String deliverNo = JsonUtils.getString(clientObject, "deliverNo", "");

        // Boxed, so an absent flag stays null rather than becoming false.
        Boolean haveOptFunc = JsonUtils.getBoolean(jsonData, "haveOptFunc", null);

        // Amounts arrive in cents
        String commissionPriceStr = String.valueOf((float)(Long.parseLong(commissionPrice) * 0.01));
        String chainSubsidyFeeStr = String.valueOf((float)(Long.parseLong(chainSubsidyFee) * 0.01));
        String discountFeeStr = String.valueOf((float)(Long.parseLong(discountFee) * 0.01));
        String couponDiscountFeeStr = String.valueOf((float)(Long.parseLong(couponDiscountFee) * 0.01));
        String deliverPriceStr = String.valueOf((float)(Long.parseLong(deliverPrice) * 0.01));

        // Example: price 1999 gives 1999 × 0.01 = 19.99, cast to float and printed as 19.99. An
        // empty amount makes Long.parseLong throw, which aborts parsing and lands in the caller's
        // catch.
        String priceStr = String.valueOf((float)(Long.parseLong(price) * 0.01));
        String createTimeStr = createTime;
        String paymentTimeStr = paymentTime;
        String deliverTimeStr = deliverTime;
        String takeGoodsTimeStr = takeGoodsTime;
        String completeTimeStr = completeTime;

        // Timestamps are parsed as longs and formatted by DateUtils.formatDefault; an empty one
        // stays empty.
        if (!StringUtils.isEmpty(createTime)) {
            createTimeStr = DateUtils.formatDefault(Long.parseLong(createTime));
        }
        if (!StringUtils.isEmpty(paymentTime)) {
            paymentTimeStr = DateUtils.formatDefault(Long.parseLong(paymentTime));
        }
        if (!StringUtils.isEmpty(deliverTime)) {
            deliverTimeStr = DateUtils.formatDefault(Long.parseLong(deliverTime));
        }
        if (!StringUtils.isEmpty(takeGoodsTime)) {
            takeGoodsTimeStr = DateUtils.formatDefault(Long.parseLong(takeGoodsTime));
        }
        if (!StringUtils.isEmpty(completeTime)) {
            completeTimeStr = DateUtils.formatDefault(Long.parseLong(completeTime));
        }

        orderDetail.setNo(no);
        orderDetail.setPrice(priceStr);
        orderDetail.setPreviewImg(previewImg);
        orderDetail.setDiscountFee(discountFeeStr);
        orderDetail.setCouponDiscountFee(couponDiscountFeeStr);
        orderDetail.setCommissionPrice(commissionPriceStr);
        orderDetail.setChainPrice(chainSubsidyFeeStr);
        orderDetail.setDistributor(distributor);
        orderDetail.setOrderSource(orderSource);
        orderDetail.setCreateTime(createTimeStr);
        orderDetail.setPaymentTime(paymentTimeStr);
        orderDetail.setDeliverTime(deliverTimeStr);
        orderDetail.setTakeGoodsTime(takeGoodsTimeStr);
        // The formatted complete time goes into the supplierId slot, and showOrderDetail reads it
        // back from there for the complete row.
        orderDetail.setSupplierId(completeTimeStr);
        orderDetail.setShopComment(shopComment);
        orderDetail.setBuyerComment(buyerComment);
        orderDetail.setBillInfo(invoiceTitle);
        orderDetail.setAgentShopName(agentShopName);
        orderDetail.setSupplierShopName(supplierShopName);
        orderDetail.setSupplierPhone(supplierShopServicePhone);
        orderDetail.setBuyerUsername(buyerUsername);
        orderDetail.setBuyerMobile(buyerMobile);
        orderDetail.setDeliverContact(deliverContact);
        orderDetail.setDeliverMobile(deliverMobile);
        orderDetail.setDeliverAddress(deliverAddress);
        orderDetail.setDeliverPrice(deliverPriceStr);
        orderDetail.setDeliverCompany(deliverCompany);
        orderDetail.setDeliverNo(deliverNo);
        orderDetail.setGroupBuy(isGroupBuy);
        orderDetail.setHaveOptFunc(haveOptFunc);

        // The refund is built only when refundTimeline is a non-empty value that is also a JSON
        // object; otherwise setRefund is never called.
        if (!StringUtils.isEmpty(JsonUtils.getString(jsonData, "refundTimeline", null))) {
            JSONObject refund = JsonUtils.getJSONObject(jsonData, "refundTimeline", null);
            if (refund != null) {
                String applyTime = JsonUtils.getString(refund, "applyTime", "");
                String handleTime = JsonUtils.getString(refund, "handleTime", "");
                String approveResult = JsonUtils.getString(refund, "approveResult", "");
                String remark = JsonUtils.getString(refund, "remark", "");
                String reply = JsonUtils.getString(refund, "reply", "");
                // The reason comes from the key reson.
                String reason = JsonUtils.getString(refund, "reson", "");
                String refundTime = JsonUtils.getString(refund, "refundTime", "");
                boolean isRefunded = JsonUtils.getBoolean(refund, "isRefunded", false);

                String handleTimeStr = handleTime;
                String applyTimeStr = applyTime;
                String refundTimeStr = "";

                if (!StringUtils.isEmpty(handleTime)) {
                    handleTimeStr = DateUtils.formatDefault(Long.parseLong(handleTime));
                }
                if (!StringUtils.isEmpty(applyTime)) {
                    applyTimeStr = DateUtils.formatDefault(Long.parseLong(applyTime));
                }
                // The refund time is formatted only for a refunded order; otherwise it stays empty
                // even if the server sent one.
                if (!StringUtils.isEmpty(refundTime) && isRefunded ) {
                    refundTimeStr = DateUtils.formatDefault(Long.parseLong(refundTime));
                }

                OrderRefund orderRefund = new OrderRefund();
                orderRefund.setApplyTime(applyTimeStr);
                orderRefund.setHandleTime(handleTimeStr);
                orderRefund.setApproveResult(approveResult);
                orderRefund.setRemark(remark);
                orderRefund.setReply(reply);
                orderRefund.setReason(reason);
                orderRefund.setRefundTime(refundTimeStr);
                orderRefund.setIsRefunded(isRefunded);

                orderDetail.setRefund(orderRefund);
            }
        }

        // Running goods total in cents, the sum of unitPrice × count. Example: 1250 × 2 plus 300 ×
        // 1 gives 2800 cents, stored as 28.0.
        long total = 0L;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String name = JsonUtils.getString(jsonArray.getJSONObject(i), "name", "");
                String img = JsonUtils.getString(jsonArray.getJSONObject(i), "img", "");
                String good_price = JsonUtils.getString(jsonArray.getJSONObject(i), "price", "");
                String count = JsonUtils.getString(jsonArray.getJSONObject(i), "count", "");
                String unitPrice = JsonUtils.getString(jsonArray.getJSONObject(i), "unitPrice", "");
                String commission = JsonUtils.getString(jsonArray.getJSONObject(i), "commissionPrice", "");

                total += Long.parseLong(unitPrice) * Integer.parseInt(count);

                float unitPriceFloat = (float)(Long.parseLong(unitPrice) * 0.01);
                float commissionFloat = (float)(Long.parseLong(commission) * 0.01);
                // Each good's price is recomputed as count × unit price; the price field is only
                // logged. Example: count 2 and unitPrice 1250 give unit 12.5 and price 25.0.
                float good_priceFloat = Integer.parseInt(count) * unitPriceFloat;

                OrderGood good = new OrderGood(name, img, String.valueOf(good_priceFloat), count, String.valueOf(unitPriceFloat), String.valueOf(commissionFloat));
                orderGoodsList.add(good);
                LogUtils.logError(tag, "goodPrice", "" + good_price);
                orderDetail.setGoods(orderGoodsList);
            } catch (Exception e) {
                // A malformed entry is skipped and not listed.
                e.printStackTrace();
                continue;
            }
            // Rewritten after each entry that parses, so it holds the running total as of the last
            // successful entry; with no goods it is never set.
            String totalPrice = String.valueOf((float)(total * 0.01));
            orderDetail.setTotalPrice(totalPrice);
        }

        return orderDetail;
    }

    /**
     * Reads the data array into companies, each with a code, a name and a system flag. Entries
     * that are not JSON objects are skipped.
     */
    private ArrayList<DeliverCompany> parseLogisticsCompanies(JSONObject jsonObject) {
        ArrayList<DeliverCompany> companies = new ArrayList<DeliverCompany>();

        JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
        for (int i = 0; i < array.length(); i++) {
            try {
                String code = JsonUtils.getString(array.getJSONObject(i), "code", "");
                String name = JsonUtils.getString(array.getJSONObject(i), "name", "");
                boolean isSystem = JsonUtils.getBoolean(array.getJSONObject(i), "system", false);
                DeliverCompany company = new DeliverCompany(code, name, isSystem);
                companies.add(company);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return companies;
    }

}
