/*
 * Form for creating a limited-time discount on a single good received in the intent extra "good".
 * initData fills a summary of the good: image, name, struck-through list price, selling price,
 * commission for agent shops, and sales. Two time pickers store the chosen start and end as
 * millisecond strings. The purchase radio group sets isLimitedPurchase and enables the quantity
 * field. submitDiscount validates price, times, quantity and network in that order, stopping at
 * the first failure with a toast, and then posts the discount. On success it closes any open
 * DiscountActivity and GoodAddListActivity and opens a new DiscountActivity, so the list loads
 * from page 1.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.model.Good;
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
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.timepicker.OnTimeSelectListener;
import com.syrilio.android.client.view.timepicker.TimePickerDialog2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;

import org.json.JSONObject;

/**
 * 添加限时折扣界面
 */
public class DiscountAddActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = DiscountAddActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleText;
    private ImageView goodImage;
    private ImageView goodImageStore;
    private TextView goodNameText;
    private TextView priceText;
    private TextView salesPriceText;
    private LinearLayout commissionLayout;
    private TextView commissionText;
    private TextView commissionRateText;
    private TextView salesNumText;

    private EditText priceEdit;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private EditText purchaseQuantityEdit;
    private Button submitButton;
    private RadioGroup purchaseGroup;

    private Good good;
    /**
     * Millisecond timestamp in decimal form, set by the start picker; null until the user picks a
     * time, which submitDiscount rejects.
     */
    private String startTime;
    /**
     * Same format as startTime, set by the end picker.
     */
    private String endTime;
    /**
     * Sent verbatim as the isLimitedPurchase parameter; 0 means no limit and 1 means a quantity is
     * required.
     */
    private int isLimitedPurchase = 0;

    //设置图片异步加载属性
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100)).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_discount);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        goodImage = (ImageView) findViewById(R.id.goods_image);
        goodImageStore = (ImageView) findViewById(R.id.goods_image_store);
        goodNameText = (TextView) findViewById(R.id.good_name);
        priceText = (TextView) findViewById(R.id.price_text);
        salesPriceText = (TextView) findViewById(R.id.sales_price_text);
        commissionLayout = (LinearLayout) findViewById(R.id.commission_linear);
        commissionText = (TextView) findViewById(R.id.commission_text);
        commissionRateText = (TextView) findViewById(R.id.commission_rate_text);
        salesNumText = (TextView) findViewById(R.id.sales_num_text);

        priceEdit = (EditText) findViewById(R.id.after_the_discount_price);
        startTimeLayout = (LinearLayout) findViewById(R.id.linear_start_time);
        startTimeText = (TextView) findViewById(R.id.start_time_text);
        endTimeLayout = (LinearLayout) findViewById(R.id.linear_end_time);
        endTimeText = (TextView) findViewById(R.id.end_time_text);
        purchaseGroup = (RadioGroup) findViewById(R.id.whether_to_purchase_rg);
        purchaseQuantityEdit = (EditText) findViewById(R.id.purchase_quantity);
        submitButton = (Button) findViewById(R.id.complete_btn);

        initData();
    }

    @Override
    protected void initData() {
        titleText.setText("添加限时折扣");
        // Without this extra the summary stays empty, and submitDiscount returns without a
        // message.
        good = (Good) getIntent().getSerializableExtra("good");

        if (good != null) {
            // The goodImageStore overlay is shown only when getStore() returns 0.
            if (good.getStore() == 0) {
                goodImageStore.setVisibility(View.VISIBLE);
            } else {
                goodImageStore.setVisibility(View.GONE);
            }

            // The placeholder is set first so it remains if the good has no image URLs.
            goodImage.setImageResource(R.drawable.common_default_good);
            String[] bookUrls = good.getImage();//获取商品图片的url
            if (bookUrls.length > 0) {//加载第一张图片
                ImageLoader.getInstance().displayImage(bookUrls[0], goodImage, displayOptions);
            }
            if (!StringUtils.isEmpty(good.getBookName())) {
                goodNameText.setText(good.getBookName());//商品名称
            }
            // Both prices are formatted to two decimal places; only the list price gets the
            // strike-through paint flags.
            String price = "定价：" + StringUtils.formatDecimal(2, good.getCostPrice());//定价
            priceText.setText(price);
            // 中划线
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // 防锯齿
            priceText.getPaint().setAntiAlias(true);

            String salesPrice = "售价：" + StringUtils.formatDecimal(2, good.getPrice());
            salesPriceText.setText(salesPrice);

            // 设置佣金
            if (UserSession.getShopInfo(this).isAgent()) {
                commissionLayout.setVisibility(View.VISIBLE);
                String commission = "佣金：" + StringUtils.formatDecimal(2, good.getCommPrice());//佣金
                commissionText.setText(commission);
                String rate = "佣金比例：" + good.getCommission() + "%";//佣金比例
                commissionRateText.setText(rate);

            } else {
                commissionLayout.setVisibility(View.GONE);
            }

            String num = "销量：" + good.getSales();
            salesNumText.setText(num);
        }

        backButton.setOnClickListener(this);
        // Disabling the field matches the initial isLimitedPurchase of 0; only the "yes" radio
        // button enables it.
        purchaseQuantityEdit.setEnabled(false);//初始不设置购买数量
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        purchaseGroup.setOnCheckedChangeListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 提交折扣
     */
    private void submitDiscount() {
        String disCountPrice = priceEdit.getText().toString().trim();//折扣后的价格
        String limitedNum = purchaseQuantityEdit.getText().toString().trim();

        // An empty price is reported before the null-good check, so a missing good still prompts
        // for a price first.
        if (StringUtils.isNullOrEmpty(disCountPrice)) {
            showToastById(R.string.please_input_price_after_discount);
            return;
        } else if (good == null) {
            return;
        }
        try {
            // The discounted price must be strictly lower than the selling price: with a price of
            // 20.0, "20" is rejected and "19.99" passes. Non-numeric input such as "abc" shows the
            // price prompt again.
            if (Float.parseFloat(disCountPrice) >= good.getPrice()) {
                showToast("打折后的价格不能高于或等于原价");
                return;
            }
        } catch (NumberFormatException e) {
            showToastById(R.string.please_input_price_after_discount);
            return;
        }

        if (StringUtils.isNullOrEmpty(startTime)) {
            showToastById(R.string.active_starttime_hint);
            return;
        }
        if (StringUtils.isNullOrEmpty(endTime)) {
            showToastById(R.string.active_endtime_hint);
            return;
        }
        // Both timestamps are truncated to whole seconds before comparing, so the end must fall in
        // a later second. For example, start 1000500 ms and end 1000900 ms both give 1000 and are
        // rejected, while end 1001200 gives 1001 and passes.
        if (Long.parseLong(endTime) / 1000 - Long.parseLong(startTime) / 1000 <=0) {
            showToast("结束时间不能小于开始时间");
            return;
        }
        // A quantity is required only when limited purchase is on.
        if (isLimitedPurchase==1&&StringUtils.isNullOrEmpty(limitedNum)) {
            showToastById(R.string.purchase_quantity_num);
            return;
        }
        // Caps the quantity at 10,000,000,000; the check runs whether or not limited purchase is
        // on.
        if (!StringUtils.isNullOrEmpty(limitedNum) && Long.parseLong(limitedNum) > 10000000000L) {
            showToast("输入数值不能大于10000000000");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        showProgress();
        // The price typed in yuan is converted by MoneyUtils.yuanToFen before sending. The times
        // go as the raw millisecond strings, and limitedNum is sent even when empty.
        OkHttpClientManager.postBuilder().url("https://api.store.example/marketing/promotion/limited-time-discount")
                .addParam("shopMerchandiseId", good.getShopGoodId()).addParam("discountPrice", MoneyUtils.yuanToFen(disCountPrice))
                .addParam("startTime", startTime).addParam("endTime", endTime).addParam("isLimitedPurchase", isLimitedPurchase + "")
                .addParam("limitedNum", limitedNum).build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception exception) {

                dismissProgress();
                exception.printStackTrace();
                LogUtils.logError(TAG, "onError", exception.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();

                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (status) {
                    case 0:
                        showToast(getString(R.string.success_add));
                        // Closing the existing list and the goods selection screen, then opening a
                        // new list, leaves the user on a list that loads from page 1 and includes
                        // the new discount, with the form and picker gone from the back stack.
                        AppManager.getInstance().finishActivity(DiscountActivity.class);
                        AppManager.getInstance().finishActivity(GoodAddListActivity.class);
                        openActivity(DiscountActivity.class);
                        finish();
                        break;
                    case 1:
                        // Status 1 means the session expired; the form stays open behind the login
                        // screen.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.linear_start_time:

                // Each picker opens at the current time. A selection updates both the visible
                // label and the value that submitDiscount validates and sends.
                new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager()).setOnTimeSelectListener(
                        new OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date) {
                                startTimeText.setText(DateUtils.DATE_TIME_FORMAT.format(date));
                                startTime = date.getTime()+"";//毫秒时间戳
                            }
                        }).setCurrentDate(new Date()).build().show();
                break;
            case R.id.linear_end_time:

                new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager()).setOnTimeSelectListener(
                        new OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date) {
                                endTimeText.setText(DateUtils.DATE_TIME_FORMAT.format(date));
                                endTime = date.getTime()+"";//毫秒时间戳
                            }
                        }).setCurrentDate(new Date()).build().show();
                break;
            case R.id.complete_btn:
                submitDiscount();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.whether_to_purchase_false:
                // Turning the limit off only disables the field; any number already typed stays
                // and is still sent.
                isLimitedPurchase = 0;
                purchaseQuantityEdit.setEnabled(false);
                break;
            case R.id.whether_to_purchase_true:
                isLimitedPurchase = 1;
                purchaseQuantityEdit.setEnabled(true);
                break;
        }
    }
}
