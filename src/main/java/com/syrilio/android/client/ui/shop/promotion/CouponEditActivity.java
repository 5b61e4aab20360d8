/*
 * Form for creating a coupon (from = 1) or editing one (from = 2) and posting it to the server.
 * onCreate calls initViews, which calls initData to wire listeners and read the launch intent; in
 * edit mode fillForm copies the Coupon into the fields and locks the amounts and dates. The radio
 * group and the time pickers keep the isPublic, startTime and endTime fields up to date. submit
 * checks the form, then builds a POST whose parameters and endpoint depend on fromType; on success
 * it finishes, and in edit mode it first returns the changed values with result code 10002.
 * CharCountWatcher limits the share text to 50 characters and updates a counter.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Coupon;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.view.timepicker.OnTimeSelectListener;
import com.syrilio.android.client.view.timepicker.TimePickerDialog2;

import java.util.Date;

import org.json.JSONObject;

/**
 * 新建优惠券/修改优惠券页面
 */
public class CouponEditActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    private static final String TAG = GroupOnEditActivity.class.getSimpleName();
    private EditText discountEdit,minOrderEdit,issueCountEdit,limitCountEdit,contentEdit;
    private RadioGroup openGroup;
    private TextView titleView,startTimeText,endTimeText,contentCountText;
    private RadioButton yesButton,noButton;
    private ImageView backButton;
    private Intent intent;
    private Button completeButton;
    /**
     * fromType is 1 for create, 2 for edit and -1 when the extra is absent; isPublic stays 1 until
     * a radio change sets it.
     */
    private int fromType,isPublic = 1;
    /**
     * Epoch milliseconds kept as decimal strings; null until picked or filled in, and submit
     * parses them as longs.
     */
    private String startTime,endTime;
    /**
     * Set only in edit mode; submit reads its id for the update request.
     */
    private Coupon coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews ends by calling initData, so this one call sets up the whole screen.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_coupon_edit);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        discountEdit =(EditText) findViewById(R.id.preferential_amount_edit);
        minOrderEdit =(EditText) findViewById(R.id.order_number_edit);
        issueCountEdit =(EditText) findViewById(R.id.issue_number_edit);
        limitCountEdit =(EditText) findViewById(R.id.limit_number_edit);
        startTimeText = (TextView) findViewById(R.id.start_time_text);
        endTimeText = (TextView) findViewById(R.id.end_time_text);
        openGroup = (RadioGroup) findViewById(R.id.open_rg);
        yesButton = (RadioButton) findViewById(R.id.yes_rb);
        noButton = (RadioButton) findViewById(R.id.no_rb);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        contentCountText = (TextView) findViewById(R.id.content_nums);
        completeButton = (Button) findViewById(R.id.complete_btn);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        openGroup.setOnCheckedChangeListener(this);
        // Keeps the share-text counter in step with the text and trims anything past 50
        // characters.
        contentEdit.addTextChangedListener(new CharCountWatcher());
        completeButton.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        intent = getIntent();
        if(intent != null){
            fromType = intent.getIntExtra("from",-1);
            if(fromType == 1){
                titleView.setText("新建优惠券");
            }else if(fromType == 2){//修改优惠券
                titleView.setText("修改优惠券");
                // Edit mode expects the intent to carry extras; without a "data" value the form
                // stays blank.
                if(intent.getExtras().get("data")!=null){
                    coupon = (Coupon)intent.getExtras().get("data");
                    fillForm(coupon);
                }
            }
        }
    }
    /**
     * 填充修改页面
     */
    private void fillForm(Coupon c) {
        // Falls back to 0 if formatting throws, so the field is never left empty.
        String discount = "0";
        try {
            discount = MoneyUtils.formatMoney(c.getDiscountValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        discountEdit.setText(discount);
        // Amounts and dates are locked because the update request leaves them out; edit sends only
        // couponId, the counts, visibility and text.
        discountEdit.setEnabled(false);
        String effective = "0";
        try {
            effective = MoneyUtils.formatMoney(c.getEffectiveValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        minOrderEdit.setText(effective);
        minOrderEdit.setEnabled(false);
        issueCountEdit.setText(String.valueOf(c.getTotalCount()));
        Editable text = issueCountEdit.getText();
        // Puts the cursor after the filled-in number so typing adds to the end.
        Selection.setSelection(text,text.length());//让光标始终在最后
        limitCountEdit.setText(String.valueOf(c.getMaxCollectCount()));
        Editable editable = limitCountEdit.getText();
        Selection.setSelection(editable,editable.length());//让光标始终在最后
        String formatDate = DateUtils.format(c.getStartTime(),DateUtils.DATE_HOUR_FORMAT);
        startTimeText.setText(formatDate);
        startTimeText.setEnabled(false);
        String formatDate2 = DateUtils.format(c.getEndTime(),DateUtils.DATE_HOUR_FORMAT);
        endTimeText.setText(formatDate2);
        endTimeText.setEnabled(false);
        // The raw milliseconds are kept, so submit compares the stored times rather than the
        // formatted text.
        startTime = String.valueOf(c.getStartTime());
        endTime = String.valueOf(c.getEndTime());
        // The local value shadows the field; setChecked on a radio button triggers
        // onCheckedChanged, which sets the field. Any value other than 0 or 1 leaves the field at
        // its default of 1.
        int isPublic = c.getIsPublicCollect();
        if(isPublic==1){
            yesButton.setChecked(true);
        }else if(isPublic == 0){
            noButton.setChecked(true);
        }
        if(!StringUtils.isEmpty(c.getShareText())){
            contentEdit.setText(c.getShareText());
            Editable s = contentEdit.getText();
            Selection.setSelection(s,s.length());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves isPublic unchanged.
        switch (checkedId){
            case R.id.yes_rb:
                isPublic = 1;
                break;
            case R.id.no_rb:
                isPublic = 0;
                break;
        }
    }
    /**
     * 提交数据
     */
    private void submit() {
        String discount = discountEdit.getText().toString().trim();//优惠金额
        String effective = minOrderEdit.getText().toString().trim();//最低订单金额
        String issueCount = issueCountEdit.getText().toString().trim();//发放数量
        String limitCount = limitCountEdit.getText().toString().trim();//限领数量
        String content = contentEdit.getText().toString().trim();//活动内容
        // Checks run in order and only the first failure is shown. Amounts are compared as shown,
        // decimals too: a discount of 20 with a minimum of 100 passes, and a minimum of 10 fails.
        if(StringUtils.isEmpty(discount)){
            showToast("优惠金额不能为空");
        }else if(!isAmount(discount)){
            showToast("优惠金额格式不正确");
        }else if(Double.parseDouble(discount)>999){
            showToast("优惠金额不能大于999");
        }else if(StringUtils.isEmpty(effective)){
            showToast("最小订单金额不能为空");
        }else if(!isAmount(effective)){
            showToast("最小订单金额格式不正确");
        }else if(Double.parseDouble(effective)<Double.parseDouble(discount)){
            showToast("最小订单金额不能小于优惠金额");
        }else if(StringUtils.isEmpty(issueCount)){
            showToast("发放数量不能为空");
        }else if(StringUtils.isEmpty(limitCount)){
            showToast("限领数量不能为空");
        }else if(StringUtils.isEmpty(startTime)){
            showToastById(R.string.active_starttime_hint);
        }else if(StringUtils.isEmpty(endTime)){
            showToastById(R.string.active_endtime_hint);
        }else if(Long.parseLong(startTime)>=Long.parseLong(endTime)){
            showToast("结束时间小于开始时间");
        }else if(StringUtils.isEmpty(content)){
            showToastById(R.string.coupon_shared_text_hint);
        }else {
            PostBuilder postBuilder = OkHttpClientManager.postBuilder();
            // Create sends the amounts converted from yuan to fen and both times; edit sends just
            // the coupon id in their place.
            if(fromType == 1){//新建时，提交的数据比修改的多
                postBuilder.addParam("discountValue", MoneyUtils.yuanToFen(discount));
                postBuilder.addParam("effectiveValue", MoneyUtils.yuanToFen(effective));
                postBuilder.addParam("startTime",startTime);
                postBuilder.addParam("endTime",endTime);
            }else if(fromType == 2){
                postBuilder.addParam("couponId",String.valueOf(coupon.getCouponId()));
            }
            postBuilder.addParam("totalCount",issueCount);
            postBuilder.addParam("maxCollectCount",limitCount);
            postBuilder.addParam("isPublicCollect",String.valueOf(isPublic));
            postBuilder.addParam("shareText",content);
            if(fromType == 1){
                postBuilder.url("http://api.storefront.example/coupon/add");
            }else if(fromType == 2){
                postBuilder.url("http://api.storefront.example/coupon/update");
            }
            // The network is checked after the form, so an offline user still sees form errors
            // first.
            if (!NetworkUtils.isNetworkAvailable(this)){
                showToast(getString(R.string.request_check_net));
            }else {
                showProgress();
                postBuilder.build().enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String result) {
                        dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", result);
                        JSONObject root = JsonUtils.parseJSONObject(result, new JSONObject());
                        int statusCode = JsonUtils.getInt(root, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // On create only a toast is shown; on edit the submitted values go
                                // back as strings on the launch intent with code 10002, so the
                                // caller can update its copy. Both then finish.
                                if(fromType == 1){
                                    showToast(getString(R.string.success_create));
                                }else if(fromType == 2){
                                    showToast(getString(R.string.success_modify));
                                    Bundle data= new Bundle();
                                    data.putString("totalCount",issueCount);
                                    data.putString("maxCollectCount",limitCount);
                                    data.putString("isPublicCollect",String.valueOf(isPublic));
                                    data.putString("shareText",content);
                                    intent.putExtras(data);
                                    setResult(10002,intent);//修改成功的结果码
                                }
                                finish();
                                break;
                            // Status 1 opens the login screen and keeps this form open.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            // Any other code, including -1 for an unreadable body, shows the
                            // server's msg and leaves the form open for another try.
                            default:
                                String msg = JsonUtils.getString(root, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
            }
        }

    }


    /**
     * Accepts anything Double.parseDouble reads as a finite number: "12.5" passes and "abc" fails,
     * while "NaN" and "Infinity" parse but are rejected here.
     */
    private boolean isAmount(String s) {
        try {
            double d = Double.parseDouble(s);
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_time_text://开始时间
                // Both pickers open at the current time; a pick sets the shown text and the stored
                // milliseconds together.
                new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager())
                        .setOnTimeSelectListener(new OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date) {
                                startTimeText.setText(DateUtils.DATE_TIME_FORMAT.format(date));
                                startTime = date.getTime()+"";
                            }
                        }).setDate(new Date()).build().show();
                break;
            case R.id.end_time_text://结束时间
                new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager())
                        .setOnTimeSelectListener(new OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date) {
                                endTimeText.setText(DateUtils.DATE_TIME_FORMAT.format(date));
                                endTime = date.getTime()+"";
                            }
                        }).setDate(new Date()).build().show();
                break;
            case R.id.complete_btn:
                submit();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * 文本输入监听
     */
    class CharCountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable edt) {//编辑之后，计算字符数是否超标
            String value = contentEdit.getText().toString().trim();
            // Input that StringUtils.isInvalidInput flags returns early and leaves the counter
            // unchanged.
            if (StringUtils.isInvalidInput(CouponEditActivity.this, value)){
                return;
            }
            // Past 50 characters the text is cut back to its first 50, e.g. a paste that makes 55
            // leaves 50. The setText call runs this watcher again, which then takes the else
            // branch and shows "50/50".
            if (contentEdit.length()> 50) {
                ToastUtils.showToast(CouponEditActivity.this, getString(R.string.shop_out_nums));
                edt.replace(50, contentEdit.length(), "");
                contentEdit.setText(edt);
                contentEdit.setSelection(contentEdit.length());
            } else {
                contentCountText.setTextColor(getResources().getColor(R.color.common_text44));
                // The counter uses the untrimmed length, e.g. 12 characters show "12/50".
                String vlue = String.valueOf(contentEdit.length()) + "/" + 50;
                contentCountText.setText(vlue);
            }
        }
    }
}
