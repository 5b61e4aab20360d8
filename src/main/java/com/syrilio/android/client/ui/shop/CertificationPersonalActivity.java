/*
 * Collects a person's real name, ID card number, bank name, bank region and card number, validates
 * them, confirms them in a dialog and posts them to the personal authentication endpoint. onCreate
 * binds the views through initViews, which then calls initData to attach click listeners and a
 * watcher that groups the card number in fours. The submit click stores the trimmed inputs in
 * fields and the region picker fills address and areaCode. The dialog's own OK listener closes it
 * and sends those fields. A success response marks the cached shop as user-authenticated and
 * closes both this screen and the certification screen.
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

public class CertificationPersonalActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBack;
    private TextView titleName;

    private EditText nameEdit;
    private EditText idNumberEdit;
    private EditText bankNameEdit;
    private EditText cardNoEdit;

    private LinearLayout addressLinear;
    private TextView addressText;
    private Button submitButton;

    /**
     * Set only by the region picker from its normalized name; while still null, the submit
     * validation stops with a toast.
     */
    private String address;
    /**
     * Filled on the submit click and read again by the dialog's OK listener, so the request
     * carries the values captured when the dialog opened.
     */
    private String realName;
    private String idNumber;
    private String bankName;
    /**
     * Card number with all spaces stripped, as sent to the server; the dialog displays the spaced
     * text.
     */
    private String cardNo;
    /**
     * Region code stored by the picker only when non-empty, apart from the address text.
     */
    private String areaCode;

    private AddressPicker mAddressPicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls initData last, so listeners are attached only after every widget is
        // found.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_certification_personal);

        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);

        nameEdit = (EditText) findViewById(R.id.name_edit);
        idNumberEdit = (EditText) findViewById(R.id.id_number_edit);
        bankNameEdit = (EditText) findViewById(R.id.bankname_edit);
        cardNoEdit = (EditText) findViewById(R.id.cardno_edit);

        addressLinear = (LinearLayout) findViewById(R.id.address_linear);
        addressText = (TextView) findViewById(R.id.address_text);
        submitButton = (Button) findViewById(R.id.submit);

        initData();
    }

    @Override
    protected void initData() {
        titleName.setText("个人认证");

        titleBack.setOnClickListener(this);
        addressLinear.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        /**
         * 该监听实现银行卡输入时，每隔4位被空格隔开
         */
        cardNoEdit.addTextChangedListener(new TextWatcher() {
            // beforeTextChanged empties buffer and counts existing spaces, onTextChanged refills
            // buffer with the new text and sets needFormat, and afterTextChanged regroups the
            // digits when needFormat is set.
            private int lastLength = 0;//之前一次输入的长度
            private int currentLength = 0;//当前输入的长度
            private char[] chars;
            private StringBuffer buffer = new StringBuffer();
            int cursorPos = 0; //光标位置
            boolean needFormat = false;//是否要格式化内容
            int spaceCount = 0;//记录原始空格的个数

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                currentLength = s.length();

                buffer.append(s.toString());//实时更新buffer，保持buffer与s一致
                // Texts of 3 characters or fewer, or edits that keep the length, are left alone.
                // The !needFormat test breaks the loop caused by setText in afterTextChanged: the
                // nested call sees needFormat still true, resets it, and the nested
                // afterTextChanged skips formatting.
                if (currentLength != lastLength && currentLength > 3 && !needFormat) {
                    needFormat = true;
                } else {
                    needFormat = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                // These record the pre-edit state; spaceCount later decides how far the cursor
                // shifts.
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
                        // i moves on only when the current character stays, since a deletion
                        // slides the next one into slot i.
                        if (buffer.charAt(i) == ' ') {
                            buffer.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }
                    int afterSpaceCount = 0;
                    //插入空格
                    for (int i = 0; i < buffer.length(); i++) {
                        // A space goes in at every fifth slot; for "12345678" one space lands at
                        // index 4, giving "1234 5678", and the loop stops at the new length 9.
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
                    // Example: pasting "5678" after "1234" puts the cursor at 8, one space is
                    // added against none before, so it ends at 9. Removing spaces without adding
                    // any can leave the cursor past the end, which this clamp corrects.
                    if (cursorPos > str.length()) {
                        cursorPos = str.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }
                    // Rewriting the text fires the watcher again and resets the cursor, so the
                    // selection is restored right after.
                    cardNoEdit.setText(str);
                    //设置光标位置
                    Editable etable = cardNoEdit.getText();
                    Selection.setSelection(etable, cursorPos);
                    // Reset after the nested callbacks, so the next keystroke is judged afresh.
                    needFormat = false;
                }
            }
        });
    }

    /**
     * Returns with a connectivity toast before any progress indicator is shown; otherwise each
     * callback dismisses it. Only the first 12 characters of areacode go out as bankAreaCode.
     */
    private void submitAuth(String realnma1e, String idCard,
                            String bankname, String bankcardno, String areacode) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        String url = "https://api.store.example/shop/account/authentication";
        OkHttpClientManager
                .newRequest()
                .url(url)
                .addParam("realName", realnma1e)
                .addParam("idCardNo", idCard)
                .addParam("bankName", bankname)
                .addParam("bankCardNo", bankcardno)
                .addParam("bankAreaCode", areacode.substring(0,12))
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
                        // A response without statusCode yields -1 and reaches the default branch,
                        // which shows the server's msg, or an empty toast when msg is missing.
                        int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        LogUtils.log(tag, "code", code + "");
                        switch (code) {
                            // The cached Shop is flagged and saved back under "shopInfo" before
                            // the success screen opens and the certification screen and this one
                            // finish.
                            case 0:
                                //刷新本地Shop记录认证信息
                                Shop shop = UserSession.getShopInfo(CertificationPersonalActivity.this);
                                shop.setHaveUserAuthentication(true);
                                PreferenceUtils.putObject(CertificationPersonalActivity.this, "shopInfo", shop);
                                openActivity(CertificationSuccessActivity.class);
                                AppManager.getInstance().finishActivity(CertificationActivity.class);
                                showToast(getString(R.string.success_auth));
                                finish();
                                break;
                            // Status 1 sends the user to the login screen with the request_overdue
                            // message and leaves this screen open.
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
     * Reuses the shared certification layout, relabelling its first two rows for real name and ID
     * number. Unlike the company flow, its buttons get their own listeners here, and the local
     * dialog is captured by them.
     */
    private void showConfirmDialog(String realName, String idCard,
                                   String bankName, String cardNumber, String address) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View mView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_certification, null);
        TextView realNameText = (TextView) mView.findViewById(R.id.layout_real_name_text);
        TextView realNameNum = (TextView) mView.findViewById(R.id.layout_real_name);
        TextView cardIdText = (TextView) mView.findViewById(R.id.layout_card_id_text);
        TextView cardIdNum = (TextView) mView.findViewById(R.id.layout_card_id);
        TextView bankAddress = (TextView) mView.findViewById(R.id.layout_bank_address);
        TextView bankNameText = (TextView) mView.findViewById(R.id.layout_bank_name);
        TextView bankNum = (TextView) mView.findViewById(R.id.layout_bank_num);
        Button okButton = (Button) mView.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) mView.findViewById(R.id.dialog_cancel);
        ImageView close = (ImageView) mView.findViewById(R.id.layout_close);

        realNameText.setText("真实姓名：");
        realNameNum.setText(realName);
        cardIdText.setText("身份证号：");
        cardIdNum.setText(idCard);
        bankAddress.setText(address);
        bankNameText.setText(bankName);
        bankNum.setText(cardNumber);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // The OK listener ignores the dialog parameters and sends the activity fields
                // captured at the submit click.
                submitAuth(CertificationPersonalActivity.this.realName, idNumber,
                        CertificationPersonalActivity.this.bankName, cardNo, areaCode);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()){
                    dialog.cancel();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()){
                    dialog.cancel();
                }
            }
        });

        dialog.setView(mView);
        dialog.show();
    }

    /**
     * Opens the region picker in a full-width dialog with 50-pixel side padding and the country
     * level hidden; each call creates a new picker in mAddressPicker.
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
                // An empty picker string or code leaves the earlier address or areaCode untouched.
                if (mAddressPicker != null && !StringUtils.isEmpty(mAddressPicker.getCurrentString())) {
                    address = mAddressPicker.normalizeRegionName(mAddressPicker.getCurrentString());
                    addressText.setText(address);
                }
                if (mAddressPicker != null && !StringUtils.isEmpty(mAddressPicker.getCurrentCode())) {
                    areaCode = mAddressPicker.getCurrentCode();
                }
            }
        });
    }

    /**
     * The confirmation-dialog buttons have their own listeners, so only the title, address row and
     * submit button arrive here.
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
                realName = nameEdit.getText().toString().trim();
                idNumber = idNumberEdit.getText().toString().trim();
                bankName = bankNameEdit.getText().toString().trim();
                // Trimmed text keeps its spaces for display in the dialog; cardNo is the same text
                // with every space removed.
                String bankCardId = cardNoEdit.getText().toString().trim();
                cardNo = bankCardId.replaceAll(" ", "");

                // Validation stops at the first failing check with a toast. The ID number must
                // also pass isValidIdCard and the bank name isValidBankName, while the card number
                // is checked only for emptiness.
                if (StringUtils.isEmpty(realName)) {
                    showToast("您还没有输入真实姓名");
                    break;
                }
                if (StringUtils.isEmpty(idNumber)) {
                    showToast("您还没有输入身份证号码");
                    break;
                }
                if (!StringUtils.isValidIdCard(idNumber)) {
                    showToast("您输入的身份证号码格式有误");
                    break;
                }
                if (StringUtils.isEmpty(bankName)) {
                    showToast("您还没有输入开户银行");
                    break;
                }
                if(!StringUtils.isValidBankName(bankName)){
                    showToast("您输入的开户银行格式错误");
                    break;
                }
                if (StringUtils.isEmpty(address)) {
                    showToast("您还没有选择开户地址");
                    break;
                }
                if (StringUtils.isEmpty(bankCardId)) {
                    showToast("您还没有输入银行卡号");
                    break;
                }
                showConfirmDialog(realName, idNumber,
                        bankName, bankCardId, address);
                break;

            default:
                break;
        }
    }
}
