/*
 * Lets the user add a new delivery address or edit an existing one, then posts it to the server.
 * The intent extra "from" picks the mode: 2 reads a MyAddress from extra "data" and pre-fills the
 * form through fillForm, and any other value starts a blank form. The region comes from an
 * AddressPicker dialog, which fills the shared code and name fields that submitAddress later
 * sends. The default toggle in onClick flips defaultState the same way fillForm sets it. When a
 * default address is saved, the cached shop info is updated before the screen closes.
 */
package com.syrilio.android.client.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.MyAddress;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.AddressPicker;

import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = EditAddressActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleName;
    private EditText consigneeEdit;
    private EditText mobileEdit;
    private TextView regionText;
    private EditText addressEdit;
    private LinearLayout defaultLayout;
    private ImageView defaultImage;
    private TextView defaultText;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Sent as "isDefault": 1 means this is the default address and 2 means it is not. It starts at
     * 2, so a new address is non-default until the row is tapped.
     */
    private int defaultState = 2;
    /**
     * Must be set before submitAddress will send anything. It comes from the picker or, in edit
     * mode, from the stored county code; the province, city and county codes travel with it in the
     * request.
     */
    private String areaCode;
    private String provinceCode;
    private String cityCode;
    private String countyCode;
    private String regionName;
    /**
     * Replaced by a new picker each time the region dialog opens, and the OK handler reads
     * whichever one was shown last.
     */
    private AddressPicker addressPicker;
    /**
     * Only set in edit mode, where its id is appended to the request URL.
     */
    private MyAddress address;
    /**
     * Mode flag: 2 edits an existing address and any other value adds one. initData overwrites it
     * with the "from" extra, which yields -1 when that extra is absent, so only a missing intent
     * keeps the 1.
     */
    private int source = 1;//1:add 2: modify

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_address);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        consigneeEdit = (EditText) findViewById(R.id.consignee_edit);
        mobileEdit = (EditText) findViewById(R.id.mobile_edit);
        regionText = (TextView) findViewById(R.id.region_text);
        addressEdit = (EditText) findViewById(R.id.address_edit);
        defaultLayout = (LinearLayout) findViewById(R.id.default_linear);
        defaultImage = (ImageView) findViewById(R.id.default_image);
        defaultText = (TextView) findViewById(R.id.default_text);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        // initData must run after the views are bound, because it attaches listeners to them and
        // may fill the form.
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        regionText.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        mobileEdit.addTextChangedListener(new PhoneTextWatcher());
        Intent intent = getIntent();
        if (intent != null) {
            source = intent.getIntExtra("from", -1);
            if (source == 2) {
                // fillForm dereferences this at once, so an edit intent must carry a MyAddress
                // under "data".
                address = (MyAddress) intent.getSerializableExtra("data");
                titleName.setText("修改收货地址");
                fillForm(address);
            } else {
                titleName.setText("新增收货地址");
            }
        }
    }

    /**
     * Copies a stored address into the form and into the shared region fields. Each text value is
     * applied only when non-empty, so a blank value leaves the view and field as they were.
     * areaCode is taken only from the county code: if the stored county is empty, areaCode stays
     * unset and submitAddress will ask for a region again.
     */
    private void fillForm(MyAddress address) {
        LogUtils.logError(TAG, "myaddress", address.toString());
        if (!StringUtils.isEmpty(address.getContact())) {
            consigneeEdit.setText(address.getContact());
        }
        if (!StringUtils.isEmpty(address.getMobile())) {
            mobileEdit.setText(address.getMobile());
        }

        if (!StringUtils.isEmpty(address.getAreaText())) {
            regionText.setText(address.getAreaText());
            regionName = address.getAreaText();
        }
        if (!StringUtils.isEmpty(address.getProvince())) {
            provinceCode = address.getProvince();
        }
        if (!StringUtils.isEmpty(address.getCity())) {
            cityCode = address.getCity();
        }
        if (!StringUtils.isEmpty(address.getCounty())) {
            countyCode = address.getCounty();
            areaCode = countyCode;
        }

        if (!StringUtils.isEmpty(address.getAddress())) {
            addressEdit.setText(address.getAddress());
        }

        // Sets the radio icon, the label colour and defaultState together, matching the branches
        // in onClick, so what is shown agrees with what is sent.
        if (address.isDefault()) {
            defaultImage.setImageResource(R.drawable.coupon_radio_select);
            defaultText.setTextColor(getResources().getColor(R.color.common_orange));
            defaultState = 1;
        } else {
            defaultImage.setImageResource(R.drawable.coupon_radio_unselect);
            defaultText.setTextColor(getResources().getColor(R.color.common_text33));
            defaultState = 2;
        }

    }

    /**
     * Shows the region picker in a full-width dialog with 50-pixel side padding. The OK handler
     * closes the dialog and stores the picker's normalized name and code only when it has a
     * current selection; with no selection the previous region stays.
     */
    private void showAddressPicker() {//1.选择城市
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View screenView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_address_picker, null);
        addressPicker = (AddressPicker) screenView.findViewById(R.id.activity_shop_address_picker);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(screenView);
        dialog.show();
        screenView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (addressPicker != null && !StringUtils.isEmpty(addressPicker.getCurrentString())) {
                    regionName = addressPicker.normalizeRegionName(addressPicker.getCurrentString());
                    areaCode = addressPicker.getCurrentCode();
                    // The province code is the first 8 characters of the picked code, the city
                    // code the first 12, and the county code the whole code. The picked code must
                    // therefore be at least 12 characters long.
                    provinceCode = areaCode.substring(0, 8);
                    cityCode = areaCode.substring(0, 12);
                    countyCode = areaCode;
                    regionText.setText(regionName);
                    regionText.setTextColor(getResources().getColor(R.color.common_text33));
                }
            }
        });
    }

    /**
     * Limits the mobile field to 11 characters while the user types.
     */
    class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNums = mobileEdit.getText().toString().trim();//获得当前的字符串
            if (!StringUtils.isValidMobile(EditAddressActivity.this, phoneNums)) {
                if (mobileEdit.length() > 11) {
                    ToastUtils.showToast(EditAddressActivity.this, getString(R.string.shop_out_nums));
                    s.replace(11, mobileEdit.length(), "");
                    mobileEdit.setText(s);
                    mobileEdit.setSelection(mobileEdit.length());
                }
            }
        }

    }

    /**
     * Validates the form and posts it. Checks run in a fixed order (contact, mobile, region,
     * detail text), and the first blank one shows a prompt and stops. New addresses go to the base
     * URL; in edit mode the address id is appended to it. Inside the callback, address means the
     * local detail string, not the field, so the cached full address is the region name followed
     * by that text.
     */
    private void submitAddress() {
        String consignee = StringUtils.sanitize(consigneeEdit.getText().toString().trim());
        String mobile = StringUtils.sanitize(mobileEdit.getText().toString().trim());
        String address = StringUtils.sanitize(addressEdit.getText().toString().trim());

        if (StringUtils.isBlank(consignee)) {
            showToast("请输入收货人姓名");
        } else if (StringUtils.isBlank(mobile)) {
            showToast("请输入收货人手机号");
        } else if (StringUtils.isBlank(areaCode)) {
            showToast("请选择所在区域");
        } else if (StringUtils.isBlank(address)) {
            showToast("请输入详细地址");
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                showProgress();
                String url = "https://api.shop.example/deliver/address";
                if (source == 2) {
                    url = url + "/" + this.address.getAddressId();
                }
                PostBuilder postBuilder = OkHttpClientManager.postBuilder()
                        .addParam("contact", consignee)
                        .addParam("mobile", mobile)
                        .addParam("province", provinceCode)
                        .addParam("city", cityCode)
                        .addParam("county", countyCode)
                        .addParam("address", address)
                        .addParam("isDefault", String.valueOf(defaultState))
                        .addParam("areatext", regionName)
                        .url(url);
                // Each branch of the callback dismisses the progress shown above before handling
                // the result.
                postBuilder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(TAG, "onResponse", response);
                        JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                        switch (statusCode) {
                            // Status 0 means success. For a default address, the shop info from
                            // UserSession gets the new area code and full address and is written
                            // back under "shopInfo" before the screen finishes.
                            case 0:

                                if (defaultState == 1) {
                                    Shop shop = UserSession.getShopInfo(EditAddressActivity.this);
                                    shop.setAddressCode(areaCode);
                                    shop.setFullAddress(regionName + address);
                                    PreferenceUtils.putObject(EditAddressActivity.this, "shopInfo", shop);
                                }

                                if (source != 2) {
                                    showToastById(R.string.success_add);
                                } else {
                                    showToastById(R.string.success_modify);
                                }
                                finish();

                                break;
                            // Status 1 opens the login screen and leaves this form open.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            // Any other status shows the server's "msg", or an empty string when
                            // it is missing.
                            default:
                                String errorMsg = JsonUtils.getString(object, "msg", "");
                                showToast(errorMsg);
                                break;
                        }
                    }
                });
            } else {
                showToast(getString(R.string.request_check_net));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both close without saving. The region row opens the picker, the default
        // row toggles defaultState, and confirm submits the form.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.region_text:
                showAddressPicker();
                break;
            case R.id.default_linear:
                if (defaultState == 1) {
                    defaultImage.setImageResource(R.drawable.coupon_radio_unselect);
                    defaultText.setTextColor(getResources().getColor(R.color.common_text33));
                    defaultState = 2;
                } else {
                    defaultImage.setImageResource(R.drawable.coupon_radio_select);
                    defaultText.setTextColor(getResources().getColor(R.color.common_orange));
                    defaultState = 1;
                }
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.confirm_btn:
                submitAddress();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
