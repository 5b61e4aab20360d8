/*
 * Lets a shop create a new group-buy offer or view and edit an existing one, chosen by the integer
 * extra "from" read in initData (1 creates, 2 edits). In create mode the add row opens
 * GroupOnAddActivity, and a returning intent handled in onNewIntent fills the goods card and sets
 * merchandise and goodId, while the two time pickers fill startTime and endTime. In edit mode
 * setGroupBuyInfo fills every field from the passed GroupOn and locks all of them except the share
 * text. The complete button runs submitGroupBuy, which checks create-mode input, posts to the
 * create or update endpoint and finishes the screen on success.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.GroupOn;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.timepicker.OnTimeSelectListener;
import com.syrilio.android.client.view.timepicker.TimePickerDialog2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;

import org.json.JSONObject;

public class GroupOnEditActivity extends BaseActivity implements
        View.OnClickListener {

    private final static String TAG = GroupOnEditActivity.class.getSimpleName();

    private Intent intent;
    private ImageView titleBack;
    private TextView titleName;
    private LinearLayout addLinear;
    private LinearLayout goodInfoLinear;
    private ImageView goodsImage;
    private TextView goodsName;
    private TextView goodsCostPrice;
    private TextView goodsPrice;
    private TextView goodsSales;
    private TextView goodsStock;
    private LinearLayout commissionLinear;
    private TextView goodsAddTime;
    private EditText priceEdit;
    private EditText peopleNumberEdit;
    private EditText mostGroupEdit;
    private TextView startTimeText;
    private TextView endTimeText;
    private EditText contentEdit;
    private TextView contentNums;
    private Button completeBtn;

    private int fromMode; // 1:新建拼团 2:修改拼团
    /**
     * The Good picked in create mode; it is set only in onNewIntent and read by submitGroupBuy as
     * the price ceiling.
     */
    private Good merchandise;
    /**
     * Id sent with the request: the Good's shop good id in create mode, the GroupOn's id in edit
     * mode; while empty, submitGroupBuy stops at its first check.
     */
    private String goodId;
    /**
     * Picked start and end times as epoch milliseconds in decimal string form, set only by the
     * pickers in onClick; while null, create-mode submission is refused.
     */
    private String startTime;
    private String endTime;

    /**
     * Shared by both card fillers: a default good drawable while loading, for an empty URI and on
     * failure, memory and disk caching, RGB_565 bitmaps and a rounded displayer with radius 100.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good).showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100)).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_group_on_edit);

        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        addLinear = (LinearLayout) findViewById(R.id.add_linear);
        goodInfoLinear = (LinearLayout) findViewById(R.id.good_info_linear);
        goodsImage = (ImageView) findViewById(R.id.goods_image);
        goodsName = (TextView) findViewById(R.id.goods_name);
        goodsCostPrice = (TextView) findViewById(R.id.goods_costprice);
        goodsPrice = (TextView) findViewById(R.id.goods_price);
        goodsSales = (TextView) findViewById(R.id.goods_sales);
        goodsStock = (TextView) findViewById(R.id.goods_stock);
        commissionLinear = (LinearLayout) findViewById(R.id.commission_linear);
        goodsAddTime = (TextView) findViewById(R.id.goods_add_time);
        priceEdit = (EditText) findViewById(R.id.price_edit);
        peopleNumberEdit = (EditText) findViewById(R.id.people_number_edit);
        mostGroupEdit = (EditText) findViewById(R.id.most_group_edit);
        startTimeText = (TextView) findViewById(R.id.start_time_text);
        endTimeText = (TextView) findViewById(R.id.end_time_text);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        contentNums = (TextView) findViewById(R.id.content_nums);
        completeBtn = (Button) findViewById(R.id.complete_btn);

        initData();
    }

    @Override
    protected void initData() {

        titleBack.setOnClickListener(this);
        addLinear.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        contentEdit.addTextChangedListener(new ContentLengthWatcher());
        completeBtn.setOnClickListener(this);

        // A missing "from" extra yields -1, which matches neither branch, so the title and card
        // visibility stay as the layout sets them.
        intent = getIntent();
        if (null != intent) {
            fromMode = intent.getIntExtra("from", -1);
            commissionLinear.setVisibility(View.GONE);

            if (fromMode == 1) {
                titleName.setText("新建拼团");
                addLinear.setVisibility(View.VISIBLE);
                goodInfoLinear.setVisibility(View.GONE);
            } else if (fromMode == 2) {
                titleName.setText("修改拼团");
                addLinear.setVisibility(View.GONE);
                goodInfoLinear.setVisibility(View.VISIBLE);
                // Edit mode needs a non-null extras bundle; its "data" value is cast straight to
                // GroupOn.
                if (null != intent.getExtras().get("data")) {
                    setGroupBuyInfo((GroupOn) intent.getExtras().get("data"));
                }
            }
        }
    }

    private void setMerchandiseInfo(Good good) {
        // Set here so the empty-goodId check in submitGroupBuy passes once a good has been chosen.
        goodId = good.getShopGoodId();

        String[] goodImage = good.getImage();
        // Only the first image is shown; an empty array skips loading entirely.
        if (goodImage.length > 0) {
            ImageLoader.getInstance().displayImage(goodImage[0], goodsImage, imageOptions);
        }

        if (!StringUtils.isEmpty(good.getBookName())) {
            goodsName.setText(good.getBookName());
        }

        // Good values are shown as returned, with no division by 100 as setGroupBuyInfo applies to
        // GroupOn prices.
        goodsCostPrice.setText(String.valueOf("定价 " + good.getCostPrice()));
        goodsPrice.setText(String.valueOf("售价 " + good.getPrice()));
        goodsSales.setText(String.valueOf("销量 " + good.getSales()));
        goodsStock.setText(String.valueOf("库存 " + good.getStore()));
        goodsAddTime.setText(String.valueOf("上架时间 " + good.getOnlineTime()));
    }

    private void setGroupBuyInfo(GroupOn groupBuyInfo) {
        goodId = groupBuyInfo.getId();

        String[] goodImage = groupBuyInfo.getImgUrls();
        if (goodImage.length > 0) {
            ImageLoader.getInstance().displayImage(goodImage[0], goodsImage, imageOptions);
        }

        if (!StringUtils.isEmpty(groupBuyInfo.getName())) {
            goodsName.setText(groupBuyInfo.getName());
        }

        // GroupOn prices arrive as integers and are divided by 100 in float for display, e.g. 1990
        // becomes 19.9, then passed to formatDecimal with 2 decimals.
        float originPrice = (float) groupBuyInfo.getOriginPrice() / 100;
        goodsCostPrice.setText(String.valueOf("定价 " + StringUtils.formatDecimal(2,
                originPrice)));
        ViewUtils.setStrikeThrough(goodsCostPrice);

        float currentPrice = (float) groupBuyInfo.getCurrentPrice() / 100;
        goodsPrice.setText(String.valueOf("售价 " + StringUtils.formatDecimal(2,
                currentPrice)));

        float groupPrice = (float) groupBuyInfo.getGroupPrice() / 100;
        goodsSales.setText(String.valueOf("销量 " + groupBuyInfo.getVolume()));
        goodsStock.setText(String.valueOf("库存 " + groupBuyInfo.getStore()));
        String onlineTime = DateUtils.format(groupBuyInfo.getUpTime(),
                DateUtils.DATE_FORMAT);
        goodsAddTime.setText(String.valueOf("上架时间 " + onlineTime));

        priceEdit.setText(StringUtils.formatDecimal(2, groupPrice));
        // Price, member count, group limit and both times are locked in edit mode, since only id
        // and shareText are posted for an update.
        priceEdit.setEnabled(false);
        peopleNumberEdit.setText(String.valueOf(groupBuyInfo
                .getEffectiveBuyerCount()));
        peopleNumberEdit.setEnabled(false);
        mostGroupEdit.setText(String.valueOf(groupBuyInfo.getMaxGroupCount()));
        mostGroupEdit.setEnabled(false);
        // These locals shadow the startTime and endTime fields, which therefore stay null in edit
        // mode; only create mode reads the fields.
        String startTime = DateUtils.format(groupBuyInfo.getStartTime(),
                DateUtils.DATE_MINUTE_FORMAT);
        String endTime = DateUtils.format(groupBuyInfo.getEndTime(),
                DateUtils.DATE_MINUTE_FORMAT);
        startTimeText.setText(startTime);
        startTimeText.setEnabled(false);
        endTimeText.setText(endTime);
        endTimeText.setEnabled(false);
        if (!StringUtils.isEmpty(groupBuyInfo.getShareText())) {
            contentEdit.setText(groupBuyInfo.getShareText());
            Editable ea = contentEdit.getText();
            // Moves the cursor to the end of the prefilled share text.
            Selection.setSelection(ea, ea.length());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Accepts anything Float.parseFloat parses, including exponent forms such as "1e2", so the
     * later Float.parseFloat of the same text cannot throw.
     */
    private static boolean isValidPrice(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The checks run in order and only the first failure is shown as a toast; apart from the
     * goodId check they apply only in create mode, so an edit submits straight away.
     */
    private void submitGroupBuy(final String goodId) {
        String groupPrice = priceEdit.getText().toString().trim();
        String effectiveBuyerCount = peopleNumberEdit.getText().toString()
                .trim();
        String maxGroupCount = mostGroupEdit.getText().toString().trim();
        final String shareText = contentEdit.getText().toString().trim();

        if (StringUtils.isEmpty(goodId)) {
            showToast("拼团商品不能为空");
        } else if (fromMode == 1 && StringUtils.isEmpty(groupPrice)) {
            showToast("拼团价格不能为空");
        } else if (fromMode == 1 && !isValidPrice(groupPrice)) {
            showToast("拼团价格格式不正确");
        } else if (fromMode == 1
                && Float.parseFloat(groupPrice) > merchandise.getPrice()) {
            // Create mode reaches this branch only after goodId passed the empty check, which only
            // setMerchandiseInfo can satisfy, so merchandise is set. getMGoodType() of 1 only
            // changes the wording of the toast.
            if (1 == merchandise.getMGoodType()) {
                showToast("拼团价格不能大于原价");
            } else {
                showToast("拼团价格不能大于售价");
            }
        } else if (fromMode == 1 && StringUtils.isEmpty(effectiveBuyerCount)) {
            showToast("有效团员人数不能为空");
        } else if (fromMode == 1 && StringUtils.isEmpty(maxGroupCount)) {
            showToast("最多团数不能为空");
        } else if (fromMode == 1 && StringUtils.isEmpty(startTime)) {
            showToastRes(R.string.please_choose_start_time);
        } else if (fromMode == 1 && StringUtils.isEmpty(endTime)) {
            showToastRes(R.string.please_choose_end_time);
        } else if (fromMode == 1 && Long.parseLong(startTime) >= Long.parseLong(endTime)) {
            // The test is >=, so equal start and end times are refused as well.
            showToast("结束时间小于开始时间");
        } else {
            PostBuilder builder = OkHttpClientManager.postBuilder();
            if (fromMode == 1) {
                builder.addParam("shopMerchandiseId", goodId);
                // The typed price is converted with MoneyUtils.yuanToFen before sending, while the
                // other fields go as typed.
                builder.addParam("groupPrice",
                        MoneyUtils.yuanToFen(groupPrice));
                builder.addParam("effectiveBuyerCount", effectiveBuyerCount);
                builder.addParam("maxGroupCount", maxGroupCount);
                builder.addParam("startTime", startTime);
                builder.addParam("endTime", endTime);
            } else if (fromMode == 2) {
                // An update sends only the id, plus shareText when present, so the share text is
                // the only value that can change.
                builder.addParam("id", goodId);
            }
            if (!StringUtils.isEmpty(shareText)) {
                builder.addParam("shareText", shareText);
            }
            if (fromMode == 1) {
                builder.url("https://api.shop.example/shop/group-buy/create");
            } else if (fromMode == 2) {
                builder.url("https://api.shop.example/shop/group-buy/update");
            }
            // The connection check comes after the builder is filled; when offline the builder is
            // dropped and nothing is sent.
            if (!NetworkUtils.isConnected(this)) {
                showToast(getString(R.string.request_check_net));
            } else {
                // Both callbacks dismiss the loading dialog first.
                showLoadingDialog();
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.debug(TAG, "onError", e.toString());
                        showToastRes(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.debug(TAG, "onSuccess", response);
                        // Unparseable text gives the empty fallback object, so a missing
                        // statusCode reads as -1 and falls into the default branch.
                        JSONObject obj = JsonUtils.parseJSONObject(response,
                                new JSONObject());
                        int statusCode = JsonUtils.getInt(obj, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                if (fromMode == 1) {
                                    showToast(getString(R.string.success_create));
                                } else if (fromMode == 2) {
                                    showToast(getString(R.string.success_modify));
                                    Bundle bundle = new Bundle();
                                    bundle.putString("shareText", shareText);
                                    intent.putExtras(bundle);
                                    // Result code 10002 hands back the launching intent with the
                                    // submitted shareText added.
                                    setResult(10002, intent);
                                }
                                finish();
                                break;
                            case 1:
                                // Status 1 opens the login screen and leaves this screen open.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                // Any other status shows the server's "msg", or an empty toast
                                // when it is absent.
                                String message = JsonUtils.getString(obj, "msg",
                                        "");
                                showToast(message);
                                break;
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time_text:
                new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager()).setListener(new OnTimeSelectListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // The picker opens at the current time; the label gets the formatted date
                        // and the field keeps its epoch milliseconds for the ordering check and
                        // the request.
                        startTimeText.setText(DateUtils.DATE_TIME_FORMAT.format(date));
                        startTime = date.getTime() + "";
                    }
                }).setInitialDate(new Date()).build().show();
                break;
            case R.id.end_time_text:
                new TimePickerDialog2.TimePickerBuilder(getSupportFragmentManager()).setListener(new OnTimeSelectListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Same as for the start time, feeding endTime.
                        endTimeText.setText(DateUtils.DATE_TIME_FORMAT.format(date));
                        endTime = date.getTime() + "";
                    }
                }).setInitialDate(new Date()).build().show();
                break;
            case R.id.complete_btn:
                submitGroupBuy(goodId);
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.add_linear:
                // The chosen good comes back through onNewIntent, not through an activity result.
                openActivity(GroupOnAddActivity.class);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("from") != null) {
            if (intent.getStringExtra("from").equals("good")) {
                merchandise = (Good) intent.getSerializableExtra("good");
                if (merchandise != null) {
                    addLinear.setVisibility(View.GONE);
                    goodInfoLinear.setVisibility(View.VISIBLE);
                    setMerchandiseInfo(merchandise);
                }
            }
        }
    }

    /**
     * Caps the share text at 50 characters and keeps the "n/50" counter current.
     */
    class ContentLengthWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String editStart = contentEdit.getText().toString().trim();
            // When isIllegalText reports true, neither the cap nor the counter is touched.
            if (!StringUtils.isIllegalText(GroupOnEditActivity.this, editStart)) {
                if (contentEdit.length() > 50) {
                    ToastUtils.showToast(
                            GroupOnEditActivity.this,
                            getString(R.string.shop_out_nums));
                    // Typing a 51st character cuts the text back to 50; setText then fires this
                    // watcher again, and on that pass the length is 50, so the else branch updates
                    // the counter to "50/50".
                    s.replace(50, contentEdit.length(), "");
                    contentEdit.setText(s);
                    contentEdit.setSelection(contentEdit.length());
                } else {
                    // The counter shows the untrimmed length, while the illegal-text check above
                    // uses the trimmed text.
                    contentNums.setTextColor(getResources().getColor(
                            R.color.common_text44));
                    contentNums.setText(String.valueOf(contentEdit.length()
                            + "/50"));
                }
            }
        }
    }

}
