/*
 * Collects the terms of a time-limited discount for one item and posts them to the server.
 * initData reads the item from the intent extra "Good" and fills the header views with its image,
 * name, prices, optional commission and sales count. The user then enters the discounted price,
 * picks start and end times through TimePicker dialogs whose listeners receive this activity, and
 * can turn on a purchase limit with a quantity. submitDiscount reads the fields good, startTime,
 * endTime and purchaseLimited, checks them in a fixed order, and hands the request to
 * DiscountAddCallback.
 */
package com.syrilio.android.client.ui.promotion;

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

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.timepicker.TimePicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;

/**
 * 限时折扣录入界面
 */
public class DiscountAddActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    static final String TAG = DiscountAddActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private ImageView goodImageView;
    private ImageView storeImageView;
    private TextView goodNameView;
    private TextView priceView;
    private TextView salesPriceView;
    private LinearLayout commissionLayout;
    private TextView commissionView;
    private TextView commissionRateView;
    private TextView salesNumView;
    private EditText priceEdit;
    private LinearLayout startTimeLayout;
    TextView startTimeView;
    private LinearLayout endTimeLayout;
    TextView endTimeView;
    private RadioGroup purchaseRadioGroup;
    private EditText purchaseNumEdit;
    private Button completeButton;

    /**
     * These are the loader settings for the item image. The default goods drawable is shown while
     * loading, for an empty uri and on failure. Images are cached in memory and on disk, decoded
     * as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and drawn with rounded corners of
     * radius 100.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good).showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100)).build();

    /**
     * good stays null when the intent carries no "Good" extra. initData then leaves the header
     * unfilled, and submitDiscount returns without a message.
     */
    private Merchandise good;
    /**
     * startTime and endTime are not assigned in this class. submitDiscount checks them for blank
     * and then parses them as long numbers, so they must hold digit strings.
     */
    String startTime;
    String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews calls initData in turn, so the views are found and filled from this one call.
        initViews();

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_discount);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        goodImageView = (ImageView) findViewById(R.id.goods_image);
        storeImageView = (ImageView) findViewById(R.id.goods_image_store);
        goodNameView = (TextView) findViewById(R.id.good_name);
        priceView = (TextView) findViewById(R.id.price_text);
        salesPriceView = (TextView) findViewById(R.id.sales_price_text);
        commissionLayout = (LinearLayout) findViewById(R.id.commission_linear);
        commissionView = (TextView) findViewById(R.id.commission_text);
        commissionRateView = (TextView) findViewById(R.id.commission_rate_text);
        salesNumView = (TextView) findViewById(R.id.sales_num_text);

        priceEdit = (EditText) findViewById(R.id.after_the_discount_price);

        startTimeLayout = (LinearLayout) findViewById(R.id.linear_start_time);
        startTimeView = (TextView) findViewById(R.id.start_time_text);

        endTimeLayout = (LinearLayout) findViewById(R.id.linear_end_time);
        endTimeView = (TextView) findViewById(R.id.end_time_text);

        purchaseRadioGroup = (RadioGroup) findViewById(R.id.whether_to_purchase_rg);
        purchaseNumEdit = (EditText) findViewById(R.id.purchase_quantity);

        completeButton = (Button) findViewById(R.id.complete_btn);

        initData();

    }

    @Override
    protected void initData() {
        titleView.setText("添加限时折扣");

        // The item arrives as a Serializable extra, and every header line below depends on it.
        good = (Merchandise) getIntent().getSerializableExtra("Good");
        if (good != null) {
            // A sourceId of 0 shows the storeImageView badge, and any other value hides it.
            if (good.getSourceId() == 0)
                storeImageView.setVisibility(View.VISIBLE);
            else
                storeImageView.setVisibility(View.GONE);

            // The default drawable is set first, so it stays when the item has no images. Only the
            // first image is loaded.
            goodImageView.setImageResource(R.drawable.common_default_good);
            String[] images = good.getImages();
            if (images.length > 0) {
                ImageLoader.getInstance().displayImage(images[0], goodImageView, imageOptions);
            }
            if (!StringUtils.isEmpty(good.getName()))
                goodNameView.setText(good.getName());

            String price = "定价：" + StringUtils.formatDecimal(2, good.getPrice());
            priceView.setText(price);
            // Paint.setFlags replaces all paint flags, which clears anti-aliasing, so the next
            // call turns it back on. The struck-through text is the list price.
            priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceView.getPaint().setAntiAlias(true);

            String salesPrice = "售价：" + StringUtils.formatDecimal(2, good.getSalePrice());
            salesPriceView.setText(salesPrice);

            // Commission and its rate are shown only when the stored shop info has commission
            // enabled. The rate is printed as stored, followed by a percent sign.
            if (SearchHistoryStore.getShopInfo(this).isCommissionEnabled()) {
                commissionLayout.setVisibility(View.VISIBLE);
                String commission = "佣金：" + StringUtils.formatDecimal(2, good.getCommission());
                commissionView.setText(commission);
                String commissionRate = "佣金比例：" + good.getCommissionRate() + "%";
                commissionRateView.setText(commissionRate);
            } else {
                commissionLayout.setVisibility(View.GONE);
            }

            String salesNum = "销量：" + good.getSalesNum();
            salesNumView.setText(salesNum);
        }

        backButton.setOnClickListener(this);
        // The quantity field starts disabled to match the starting purchaseLimited value of 0.
        purchaseNumEdit.setEnabled(false);

        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        purchaseRadioGroup.setOnCheckedChangeListener(this);
        completeButton.setOnClickListener(this);

    }

    // 是否限购：0不限购 1限购
    private int purchaseLimited = 0;

    /**
     * Turning the limit off disables the quantity field but keeps its text. submitDiscount still
     * reads that text, checks it against the upper bound and sends it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.whether_to_purchase_false:

                purchaseLimited = 0;
                purchaseNumEdit.setEnabled(false);
                break;
            case R.id.whether_to_purchase_true:
                purchaseLimited = 1;
                purchaseNumEdit.setEnabled(true);
                break;
        }
    }

    /**
     * Validation runs in this order and stops at the first failure: price present, price parsable,
     * item present, price below the sale price, start time, end time, end after start, quantity
     * when limited, quantity bound, network. The loading indicator is shown only after all of
     * these pass.
     */
    private final void submitDiscount() {
        String discountPrice = priceEdit.getText().toString().trim();
        String num = purchaseNumEdit.getText().toString().trim();

        if (StringUtils.isBlank(discountPrice)) {
            showToast(R.string.please_input_price_after_discount);
            return;
        } else if (!isParsablePrice(discountPrice)) {
            showToast(R.string.please_input_price_after_discount);
            return;
        } else if (good == null) {
            return;
        } else if (!StringUtils.isBlank(discountPrice) && Float.parseFloat(discountPrice) >= good.getSalePrice()) {
            showToast("打折后的价格不能高于或等于原价");
            return;
        } else if (StringUtils.isBlank(startTime)) {
            showToast(R.string.active_starttime_hint);
            return;
        } else if (StringUtils.isBlank(endTime)) {
            showToast(R.string.active_endtime_hint);
            return;
        } else if (Long.parseLong(endTime) / 1000 - Long.parseLong(startTime) / 1000 <= 0) {
            showToast("结束时间不能小于开始时间");
            return;
        } else if (purchaseLimited == 1 && StringUtils.isBlank(num)) {
            showToast(R.string.purchase_quantity_num);
            return;
        } else if (!StringUtils.isBlank(num) && Long.parseLong(num) > 10000000000L) {
            showToast("输入数值不能大于10000000000");
            return;
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showLoading();
        // The yuan amount is sent in cents, rounded to the nearest cent. For example, 12.5 becomes
        // 1250.
        double price = Double.parseDouble(discountPrice) * 100;
        // The rounded cent value is cast to int before it is sent. isLimitedPurchase is "0" or
        // "1", and limitedNum is sent as typed, which can be empty when no limit is set.
        HttpClient.post()
                .url("https://api.store.example/marketing/promotion/limited-time-discount")
                .addParams("shopMerchandiseId", good.getShopMerchandiseId())
                .addParams("discountPrice", String.valueOf((int) Math.round(price)))
                .addParams("startTime", startTime)
                .addParams("endTime", endTime)
                .addParams("isLimitedPurchase", "" + purchaseLimited)
                .addParams("limitedNum", num)
                .build()
                .execute(new DiscountAddCallback(this));

    }

    /**
     * Accepts any text that Float.parseFloat accepts, which includes plain decimals such as "12.5"
     * and forms like "1e1" (10). Text such as "12,5" throws inside and returns false.
     */
    private static boolean isParsablePrice(String value) {
        try {
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Each time row opens a new picker that starts at the current date, and its listener is given
     * this activity. The complete button runs submitDiscount.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_start_time:
                new TimePicker.TimePickerBuilder(getSupportFragmentManager())
                        .setListener(new DiscountStartTimeListener(this))
                        .setInitialDate(new Date()).build().show();
                break;
            case R.id.linear_end_time:
                new TimePicker.TimePickerBuilder(getSupportFragmentManager())
                        .setListener(new DiscountEndTimeListener(this))
                        .setInitialDate(new Date()).build().show();
                break;
            case R.id.complete_btn:
                submitDiscount();
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
        }

    }
}
