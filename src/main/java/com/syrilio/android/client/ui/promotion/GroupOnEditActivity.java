/*
 * Runs the screen for creating a group-buy offer or showing an existing one, in the mode given by
 * the int extra "from": 1 creates, 2 edits. In create mode the add row opens GroupOnAddActivity,
 * and a chosen Merchandise comes back through onNewIntent, which binds it. In edit mode the
 * GroupOnModel from the "data" extra is bound and every field except the share text is locked.
 * State is shared through fields: bindGood or bindGroupOn sets goodId, onNewIntent sets good, and
 * startTime and endTime feed submit. Submit checks the inputs and posts to the create or update
 * URL, and GroupOnSaveCallback handles the reply.
 */
package com.syrilio.android.client.ui.promotion;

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
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.GroupOnModel;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.timepicker.TimePicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;

public class GroupOnEditActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = GroupOnEditActivity.class.getSimpleName();
    private ImageView backIcon;
    private TextView titleText;
    private LinearLayout addLayout;
    private LinearLayout goodInfoLayout;
    private ImageView goodsImage;
    private TextView goodsName;
    private TextView costPrice;
    private TextView price;
    private TextView sales;
    private TextView stock;
    private LinearLayout commissionLayout;
    private TextView addTime;
    private EditText priceEdit;
    private EditText peopleNumberEdit;
    private EditText maxGroupEdit;
    /**
     * Package-visible rather than private, so classes in the same package, such as the time
     * listeners given this activity in onClick, can reach these views.
     */
    TextView startTimeText;
    TextView endTimeText;
    private EditText contentEdit;
    private TextView contentNums;
    private Button completeButton;

    private Toast toast;
    Intent intent;
    /**
     * Set only in onNewIntent. In create mode, submit reads it only after goodId is non-empty, and
     * in that mode only bindGood sets goodId, just after good is assigned.
     */
    private Merchandise good;

    /**
     * Null until set; submit treats empty as missing and, in create mode, parses both with
     * Long.parseLong and requires start strictly before end.
     */
    String startTime;
    String endTime;
    /**
     * Holds the merchandise id after bindGood but the group-buy id after bindGroupOn, which submit
     * sends as "id" to the update URL.
     */
    private String goodId;
    /**
     * 1 for create, 2 for edit, -1 when the extra is absent, in which case initData sets neither
     * title nor layouts.
     */
    int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_on_edit);

        backIcon = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        addLayout = (LinearLayout) findViewById(R.id.add_linear);
        goodInfoLayout = (LinearLayout) findViewById(R.id.good_info_linear);

        goodsImage = (ImageView) findViewById(R.id.goods_image);
        goodsName = (TextView) findViewById(R.id.goods_name);
        costPrice = (TextView) findViewById(R.id.goods_costprice);
        price = (TextView) findViewById(R.id.goods_price);
        sales = (TextView) findViewById(R.id.goods_sales);
        stock = (TextView) findViewById(R.id.goods_stock);
        commissionLayout = (LinearLayout) findViewById(R.id.commission_linear);
        addTime = (TextView) findViewById(R.id.goods_add_time);
        priceEdit = (EditText) findViewById(R.id.price_edit);
        peopleNumberEdit = (EditText) findViewById(R.id.people_number_edit);
        maxGroupEdit = (EditText) findViewById(R.id.most_group_edit);
        startTimeText = (TextView) findViewById(R.id.start_time_text);
        endTimeText = (TextView) findViewById(R.id.end_time_text);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        contentNums = (TextView) findViewById(R.id.content_nums);
        completeButton = (Button) findViewById(R.id.complete_btn);

        // Runs only after every findViewById above, because it attaches listeners to these views
        // and writes into them.
        initData();
    }

    @Override
    protected void initData() {

        backIcon.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        contentEdit.addTextChangedListener(new DescriptionWatcher());
        completeButton.setOnClickListener(this);

        intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("from", -1);
            // The commission block is hidden whatever the mode.
            commissionLayout.setVisibility(View.GONE);
            if (fromType == 1) {
                titleText.setText("新建拼团");
                addLayout.setVisibility(View.VISIBLE);
                goodInfoLayout.setVisibility(View.GONE);
            } else if (fromType == 2) {
                titleText.setText("修改拼团");
                addLayout.setVisibility(View.GONE);
                goodInfoLayout.setVisibility(View.VISIBLE);
                // Without "data" the fields stay empty and goodId stays null, so submit stops at
                // the missing-product toast.
                if (intent.getExtras().get("data") != null) {
                    GroupOnModel groupOnModel = (GroupOnModel) intent.getExtras().get("data");
                    bindGroupOn(groupOnModel);
                }
            }
        }
    }

    //绑定商品信息
    private void bindGood(Merchandise merchandise) {
        // Shows price, cost price, sales, stock and add time as the model returns them, with no
        // cents conversion or date formatting, unlike bindGroupOn.
        goodId = merchandise.getId();
        String[] images = merchandise.getImages();
        if (images.length > 0) {
            ImageLoader.getInstance().displayImage(images[0], goodsImage, imageOptions);
        }
        if (!StringUtils.isEmpty(merchandise.getName())) {
            goodsName.setText(merchandise.getName());
        }
        costPrice.setText(String.valueOf("定价 "+merchandise.getCostPrice()));
        price.setText(String.valueOf("售价 "+merchandise.getPrice()));
        sales.setText(String.valueOf("销量 "+merchandise.getSales()));
        stock.setText(String.valueOf("库存 "+merchandise.getStock()));
        addTime.setText(String.valueOf("上架时间 "+merchandise.getAddTime()));
    }

    //绑定拼团信息
    private void bindGroupOn(GroupOnModel groupOnModel) {
        // In edit mode goodId becomes the group-buy's own id, which submit sends as "id".
        goodId = groupOnModel.getId();
        String[] images = groupOnModel.getImages();
        if (images.length > 0) {
            ImageLoader.getInstance().displayImage(images[0], goodsImage, imageOptions);
        }
        if (!StringUtils.isEmpty(groupOnModel.getName())) {
            goodsName.setText(groupOnModel.getName());
        }
        // Prices arrive in hundredths; 1999 becomes 19.99 and is shown with two decimals.
        float groupCostPrice = groupOnModel.getCostPrice() / 100.00f;
        costPrice.setText(String.valueOf("定价 "+StringUtils.formatDecimal(2, groupCostPrice)));
        ListViewUtils.addStrikeThrough(costPrice);
        float groupPrice = groupOnModel.getSalePrice() / 100.00f;
        price.setText(String.valueOf("售价 "+StringUtils.formatDecimal(2, groupPrice)));
        // Computed here but shown only further down, as the locked group price.
        float groupOnPrice = groupOnModel.getGroupPrice() / 100.00f;
        sales.setText(String.valueOf("销量 "+groupOnModel.getSales()));
        stock.setText(String.valueOf("库存 "+groupOnModel.getStock()));
        String goodAddTime = DateUtils.format(groupOnModel.getAddTime(), DateUtils.DEFAULT_FORMAT);
        addTime.setText(String.valueOf("上架时间 "+goodAddTime));
        
        priceEdit.setText(StringUtils.formatDecimal(2, groupOnPrice));
        // Edit mode locks price, head count, group count and both times; only the share text stays
        // editable, and update sends only the id and share text.
        priceEdit.setEnabled(false);
        peopleNumberEdit.setText(String.valueOf(groupOnModel.getEffectiveBuyerCount()));
        peopleNumberEdit.setEnabled(false);
        maxGroupEdit.setText(String.valueOf(groupOnModel.getMaxGroupCount()));
        maxGroupEdit.setEnabled(false);

        String startTimeStr = DateUtils.format(groupOnModel.getStartTime(), DateUtils.EVENT_TIME_FORMAT);
        String endTimeStr = DateUtils.format(groupOnModel.getEndTime(), DateUtils.EVENT_TIME_FORMAT);
        startTimeText.setText(startTimeStr);
        startTimeText.setEnabled(false);
        endTimeText.setText(endTimeStr);
        endTimeText.setEnabled(false);

        if (!StringUtils.isEmpty(groupOnModel.getShareText())) {
            contentEdit.setText(groupOnModel.getShareText());
            Editable editable = contentEdit.getText();
            int len = editable.length();
            // Puts the cursor after the loaded text so typing appends.
            Selection.setSelection(editable, len);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a pending toast, such as the length warning, from lingering after the screen
        // leaves.
        if (toast != null) {
            toast.cancel();
        }
    }

    //提交服务端
    private void submit(final String goodId) {
        // Checks run in order and only the first failure is toasted; apart from the goodId check,
        // every check applies only in create mode.
        String price = priceEdit.getText().toString().trim();
        String people = peopleNumberEdit.getText().toString().trim();
        String maxGroup = maxGroupEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();

        if (StringUtils.isEmpty(goodId)) {
            showToast("拼团商品不能为空");
        } else if (fromType == 1 && StringUtils.isEmpty(price)) {
            showToast("拼团价格不能为空");
        } else if (fromType == 1 && !isValidPrice(price)) {
            showToast("拼团价格格式不正确");
        } else {

            //验证拼团价格
            if (fromType == 1) {
                // Both branches compare against good.getPrice(); priceType only changes the
                // message, e.g. 30 against 25 is rejected either way.
                float  groupTemp = Float.parseFloat(price);
                if (good.getPriceType() == 1){
                    if (groupTemp > good.getPrice()){
                        showToast("拼团价格不能大于原价");
                        return;
                    }
                }else {
                    if (groupTemp > good.getPrice()){
                        showToast("拼团价格不能大于售价");
                        return;
                    }
                }
            }

            if (fromType == 1 && StringUtils.isEmpty(people)) {
                showToast("有效团员人数不能为空");
            } else if (fromType == 1 && StringUtils.isEmpty(maxGroup)) {
                showToast("最多团数不能为空");
            } else if (fromType == 1 && StringUtils.isEmpty(startTime)) {
                showToastRes(R.string.please_choose_start_time);
            } else if (fromType == 1 && StringUtils.isEmpty(endTime)) {
                showToastRes(R.string.please_choose_end_time);
            } else if (fromType == 1 && Long.parseLong(startTime) >= Long.parseLong(endTime)) {
                showToast("结束时间小于开始时间");
            } else {
                final RequestBuilder2 builder = HttpClient.post();
                if (fromType == 1) {
                    builder.addParam("shopMerchandiseId", goodId);
                    // Sent multiplied by 100 and rounded to the nearest whole number: "12.5" becomes 1250.
                    builder.addParam("groupPrice", String.valueOf((long) Math.round(Float.parseFloat(price) * 100)));
                    builder.addParam("effectiveBuyerCount", people);
                    builder.addParam("maxGroupCount", maxGroup);
                    builder.addParam("startTime", startTime);
                    builder.addParam("endTime", endTime);
                } else if (fromType == 2) {
                    builder.addParam("id", goodId);
                }
                if (!StringUtils.isEmpty(content)) {
                    builder.addParam("shareText", content);
                }
                if (fromType == 1) {
                    builder.url("https://api.mall.example/shop/group-buy/create");
                } else if (fromType == 2) {
                    builder.url("https://api.mall.example/shop/group-buy/update");
                }
                // Connectivity is checked only after the request is assembled, so a failed check
                // sends nothing and shows no loading.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    showLoading();
                    // The callback receives the trimmed share text along with this activity.
                    builder.build().execute(new GroupOnSaveCallback(this, content));
                }
            }
        }
    }

    /**
     * Accepts any string Float.parseFloat parses, e.g. "12.5" or "1e2", which reads as 100.
     */
    private static boolean isValidPrice(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time_text:
                // Both pickers open on the current date and time, not on a previously chosen
                // value.
                new TimePicker.TimePickerBuilder(getSupportFragmentManager())
                        .setListener(new StartTimeSelectListener(this))
                        .setInitialDate(new Date())
                        .build()
                        .show();
                break;

            case R.id.end_time_text:
                new TimePicker.TimePickerBuilder(getSupportFragmentManager())
                        .setListener(new EndTimeSelectListener(this))
                        .setInitialDate(new Date())
                        .build()
                        .show();
                break;
            case R.id.complete_btn:
                submit(goodId);
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.add_linear:
                // The chosen product does not return as a result here; it arrives later through
                // onNewIntent.
                openActivity(GroupOnAddActivity.class);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Here "from" is read as a String, while initData reads the same key as an int, and only
        // the value "Good" with a non-null "Good" extra binds a product.
        if (intent.getStringExtra("from") != null) {
            if (intent.getStringExtra("from").equals("Good")) {
                good = (Merchandise) intent.getSerializableExtra("Good");
                if (good != null) {
                    addLayout.setVisibility(View.GONE);
                    // Swaps the add row for the product card, as initData does for edit mode.
                    goodInfoLayout.setVisibility(View.VISIBLE);
                    bindGood(good);
                }
            }
        }
    }

    /**
     * Uses the default product image for loading, empty URIs and failures, and rounds corners with
     * radius 100.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    //限制输入字符个数
    class DescriptionWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Illegal characters are checked on the trimmed text, but the limit below counts the
            // untrimmed length; with illegal characters nothing is updated.
            String content = contentEdit.getText().toString().trim();
            if (!StringUtils.hasIllegalChars(GroupOnEditActivity.this, content)) {
                if (contentEdit.length() > 50) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(GroupOnEditActivity.this, R.string.shop_out_nums, Toast.LENGTH_SHORT);
                    toast.show();
                    // Cuts everything past 50 characters, e.g. 53 becomes 50. Editing the text
                    // here runs this watcher again, and that pass, now at 50, takes the else
                    // branch and updates the counter.
                    s.replace(50, contentEdit.length(), "");
                    contentEdit.setText(s);
                    contentEdit.setSelection(contentEdit.length());

                } else {
                    contentNums.setTextColor(getResources().getColor(R.color.common_text44));
                    contentNums.setText(String.valueOf(contentEdit.length() + "/50"));
                }
            }
        }
    }
}
