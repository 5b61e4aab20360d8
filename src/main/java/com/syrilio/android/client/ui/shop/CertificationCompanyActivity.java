/*
 * Collects a company's name, business licence number, account holder, bank region, bank name and
 * card number, checks them, shows them in a confirmation dialog and posts them to the enterprise
 * authentication endpoint. onCreate calls initViews, which binds the layout and then calls
 * initData to attach the click listeners and the card-number formatter. The submit click copies
 * the trimmed inputs into fields, and the address picker fills bankAddress and areaCode. The
 * dialog's OK button, routed back through onClick, sends those same fields. On a success response
 * the cached shop record is marked as enterprise-authenticated, then the certification screen and
 * this one close.
 */
package com.syrilio.android.client.ui.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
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
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.AddressPicker;

import org.json.JSONObject;

public class CertificationCompanyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBack;
    private TextView titleName;

    private EditText nameEdit;
    private EditText businessLicenseEdit;
    private EditText accountEdit;
    private LinearLayout addressLinear;
    private TextView addressText;
    private EditText bankNameEdit;
    private EditText cardNoEdit;

    private Button submitButton;

    /**
     * Snapshot of the form taken on the submit click; the dialog's OK button reads these fields,
     * not the widgets, so it sends the values captured when the dialog was built.
     */
    private String companyName;
    private String businessLicense;
    private String bankName;
    /**
     * Set only by the address picker's OK button, from the normalized region name; it stays null
     * until a region is picked, and the submit validation rejects that.
     */
    private String bankAddress;
    private String accountName;
    /**
     * Card number with every space removed, which is the form the request sends; the dialog shows
     * the spaced form instead.
     */
    private String cardNo;
    /**
     * Region code from the picker, set apart from bankAddress and only when the picker reports a
     * non-empty code.
     */
    private String areaCode;

    private AddressPicker mAddressPicker;

    /**
     * Kept as a field because the dialog's cancel and close buttons are handled in this activity's
     * onClick, which needs it to cancel the dialog; those buttons only exist after this is
     * assigned.
     */
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews ends by calling initData, so every widget is bound before listeners are
        // attached to it.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_certification_company);

        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);

        nameEdit = (EditText) findViewById(R.id.name_edit);
        businessLicenseEdit = (EditText) findViewById(R.id.business_license_edit);
        accountEdit = (EditText) findViewById(R.id.account_edit);
        addressLinear = (LinearLayout) findViewById(R.id.address_linear);
        addressText = (TextView) findViewById(R.id.address_text);
        bankNameEdit = (EditText) findViewById(R.id.bankname_edit);
        cardNoEdit = (EditText) findViewById(R.id.cardno_edit);

        submitButton = (Button)findViewById(R.id.submit);

        initData();
    }

    @Override
    protected void initData() {
        titleName.setText("企业认证");

        titleBack.setOnClickListener(this);
        addressLinear.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        /**
         * 该监听实现银行卡输入时，每隔4位被空格隔开
         */
        cardNoEdit.addTextChangedListener(new TextWatcher() {
            // The callbacks form a cycle: beforeTextChanged clears buffer and counts the old
            // spaces, onTextChanged copies the new text into buffer and decides whether to format,
            // and afterTextChanged rewrites the field when asked.
            private int lastLength = 0;
            private int currentLength = 0;
            private char[] chars;
            private StringBuffer buffer = new StringBuffer();
            int cursorPos = 0;
            boolean needFormat = false;//是否要格式化内容
            int spaceCount = 0;//记录原始空格的个数

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                currentLength = s.length();

                buffer.append(s.toString());//实时更新buffer，保持buffer与s一致
                // Formatting is requested only when the length changed and exceeds 3. The
                // !needFormat test matters because afterTextChanged calls setText while needFormat
                // is still true, so the nested onTextChanged flips it to false and the nested
                // afterTextChanged does nothing, which stops the rewrite from recursing.
                if (currentLength != lastLength && currentLength > 3 && !needFormat) {
                    needFormat = true;
                } else {
                    needFormat = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                // lastLength and spaceCount describe the text before the edit; spaceCount is later
                // compared with the number of spaces the reformatted text needs, to shift the
                // cursor.
                lastLength = s.length();
                if (buffer.length() > 0) {//编辑框内容发生变化时，比如删除、修改、增加，都会清除buffer
                    buffer.delete(0, buffer.length());
                }
                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {//空格的个数
                    if (s.charAt(i) == ' ') {
                        spaceCount++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (needFormat) {
                    //获取光标位置
                    cursorPos = cardNoEdit.getSelectionEnd();

                    //清除所有空格
                    for (int i = 0; i < buffer.length(); ) {
                        // The index advances only when nothing was removed, because deleteCharAt
                        // shifts the next character into position i.
                        if (buffer.charAt(i) == ' ') {
                            buffer.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }
                    // Counts the spaces the regrouped text contains, for comparison with
                    // spaceCount.
                    int afterSpaceCount = 0;
                    //插入空格
                    for (int i = 0; i < buffer.length(); i++) {
                        // Every fifth slot gets a space, and because each insert lengthens buffer
                        // the loop reaches later groups: for "123456789" spaces go in at 4 and 9,
                        // giving "1234 5678 9".
                        if (i % 5 == 4) {
                            buffer.insert(i, ' ');
                            afterSpaceCount++;
                        }
                    }
                    //计算光标的最终位置
                    if (afterSpaceCount > spaceCount) {
                        //输入的字串使空格增加了
                        cursorPos = cursorPos + (afterSpaceCount - spaceCount);
                    }
                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);
                    String str = buffer.toString();
                    // Adding: typing "5" after "1234" leaves the cursor at 5, one space is added
                    // against none before, so it moves to 6, after "1234 5". Deleting the "5" from
                    // "1234 5" leaves "1234 " with the cursor at 5, no space is rebuilt, and the
                    // clamp pulls it back to 4.
                    if (cursorPos > str.length()) {
                        cursorPos = str.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }
                    // setText re-enters this watcher (see the needFormat guard) and moves the
                    // cursor, hence the explicit selection afterwards.
                    cardNoEdit.setText(str);
                    //设置光标位置
                    Editable etable = cardNoEdit.getText();
                    Selection.setSelection(etable, cursorPos);
                    // Cleared after the nested callbacks have run, so the next user edit starts
                    // from the not-formatting state.
                    needFormat = false;
                }
            }
        });

    }


    /**
     * When offline it shows a toast and returns before the progress indicator appears; otherwise
     * both callbacks dismiss that indicator. Only the first 12 characters of areacode are sent as
     * bankAreaCode.
     */
    private void submitAuth(String name, String businesslicense, String accountname,
                            String bankname, String bankcardno, String areacode) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        String url = "https://api.store.example/shop/account/authentication-enterprise";
        OkHttpClientManager
                .newRequest()
                .url(url)
                .addParam("name", name)
                .addParam("businessLicenceNo", businesslicense)
                .addParam("bankName", bankname)
                .addParam("bankAccountname", accountname)
                .addParam("bankCardNo", bankcardno)
                .addParam("bankAreaCode",areacode.substring(0,12))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.log(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        // A missing statusCode reads as -1 and falls to the default branch, which
                        // shows the server's msg, or an empty toast when msg is absent.
                        int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        LogUtils.log(tag, "code", code + "");
                        switch (code){
                            // The cached Shop is updated and written back under "shopInfo" so
                            // later reads of that preference see the new state; then the success
                            // screen opens and both the certification entry screen and this one
                            // finish.
                            case 0:
                                showToast(getString(R.string.success_auth));
                                //刷新本地Shop记录认证信息
                                Shop shop = UserSession.getShopInfo(CertificationCompanyActivity.this);
                                shop.setHaveEnterpriseAuthentication(true);
                                PreferenceUtils.putObject(CertificationCompanyActivity.this,"shopInfo", shop);
                                openActivity(CertificationSuccessActivity.class);
                                AppManager.getInstance().finishActivity(CertificationActivity.class);
                                finish();
                                break;
                            // Status 1 opens the login screen with the request_overdue message;
                            // this screen is not finished.
                            case 1:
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

    /**
     * Reuses the shared certification dialog layout, relabels its first two rows for company name
     * and licence, and makes the account-name row visible. Its buttons route to this activity's
     * onClick. The local TextView bankAddress shadows the field of the same name; the address text
     * comes from the address parameter.
     */
    private void showConfirmDialog(String realName, String idCard,
                                   String accountName, String address, String bankName, String bankNum) {
        dialog = new AlertDialog.Builder(this).create();
        View mView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_certification, null);
        TextView realNameText = (TextView) mView.findViewById(R.id.layout_real_name_text);
        TextView realNameNum = (TextView) mView.findViewById(R.id.layout_real_name);
        TextView cardIdText = (TextView) mView.findViewById(R.id.layout_card_id_text);
        TextView cardIdNum = (TextView) mView.findViewById(R.id.layout_card_id);
        TextView bankAddress = (TextView) mView.findViewById(R.id.layout_bank_address);
        LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.linearlayout_account_name);
        TextView AccountNameText = (TextView) mView.findViewById(R.id.layout_account_name);
        TextView bankNameText = (TextView) mView.findViewById(R.id.layout_bank_name);
        TextView bankNumText = (TextView) mView.findViewById(R.id.layout_bank_num);
        Button okButton = (Button) mView.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) mView.findViewById(R.id.dialog_cancel);
        ImageView close = (ImageView) mView.findViewById(R.id.layout_close);
        linearLayout.setVisibility(View.VISIBLE);
        realNameText.setText("公司名称：");
        realNameNum.setText(realName);
        cardIdText.setText("营业执照：");
        cardIdNum.setText(idCard);
        AccountNameText.setText(accountName);
        bankAddress.setText(address);
        bankNameText.setText(bankName);
        bankNumText.setText(bankNum);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        close.setOnClickListener(this);

        dialog.setView(mView);
        dialog.show();
    }

    /**
     * Shows the region picker in a full-width dialog with 50-pixel side padding and the country
     * level hidden; each call builds a new picker and replaces mAddressPicker.
     */
    private void showAddressPicker() {
        final Dialog dlgAreaPick = new Dialog(this, R.style.ScreenDialog);
        View mView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_address_picker, null);
        mAddressPicker = (AddressPicker) mView.findViewById(R.id.activity_shop_address_picker);
        mAddressPicker.setCountryGone(true);
        Window window = dlgAreaPick.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attrs);
        dlgAreaPick.setContentView(mView);
        dlgAreaPick.show();
        ((View) mView.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgAreaPick.dismiss();
                // Each value is updated only when the picker returns a non-empty one, so an empty
                // selection keeps the previous choice.
                if (mAddressPicker != null && !StringUtils.isEmpty(mAddressPicker.getCurrentString())) {
                    bankAddress = mAddressPicker.normalizeRegionName(mAddressPicker.getCurrentString());
                    addressText.setText(bankAddress);
                }
                if (mAddressPicker != null && !StringUtils.isEmpty(mAddressPicker.getCurrentCode())) {
                    areaCode = mAddressPicker.getCurrentCode();
                }
            }
        });
    }

    /**
     * Besides the title, address row and submit button, this handles the three confirmation-dialog
     * buttons, because showConfirmDialog registers this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.address_linear:
                showAddressPicker();
                break;
            case R.id.submit:
                companyName = nameEdit.getText().toString().trim();
                businessLicense = businessLicenseEdit.getText().toString().trim();
                bankName = bankNameEdit.getText().toString().trim();
                accountName = accountEdit.getText().toString().trim();
                // The trimmed text keeps its inner spaces for the dialog, while cardNo drops them
                // for the request.
                String bankCardId = cardNoEdit.getText().toString().trim();
                cardNo = bankCardId.replaceAll(" ", "");

                // Checks run in order and stop at the first failure with a toast; the bank name
                // must also pass isValidBankName, while the card number is checked only for
                // emptiness.
                if (StringUtils.isEmpty(companyName)) {
                    showToast("您还没有输入企业名称");
                    break;
                }
                if (StringUtils.isEmpty(businessLicense)) {
                    showToast("您还没有输入营业执照");
                    break;
                }
                if (StringUtils.isEmpty(accountName)) {
                    showToast("您还没有输入户名");
                    break;
                }
                if (StringUtils.isEmpty(bankAddress)) {
                    showToast("您还没有选择开户地址");
                    break;
                }
                if (StringUtils.isEmpty(bankName)) {
                    showToast("您还没有输入开户银行");
                    break;
                }
                if (!StringUtils.isValidBankName(bankName)) {
                    showToast("您输入的开户银行错误");
                    break;
                }
                if (StringUtils.isEmpty(bankCardId)) {
                    showToast("您还没有输入公司账号");
                    break;
                }
                showConfirmDialog(companyName, businessLicense,
                        accountName, bankAddress, bankName, bankCardId);
                break;
            // Sends the fields captured at the last submit click, not the values passed to the
            // dialog.
            case R.id.dialog_ok:
                submitAuth(companyName, businessLicense, accountName, bankName, cardNo, areaCode);
                break;
            case R.id.dialog_cancel:
                dialog.cancel();
                break;
            case R.id.layout_close:
                dialog.cancel();
                break;

            default:
                break;
        }
    }
}
