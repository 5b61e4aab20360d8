/*
 * Collects a bank name, a card number and a branch region, then posts them to the shop account
 * service to bind a new card. A TextWatcher on the number field regroups the digits into blocks of
 * four separated by spaces as the user types or deletes, and moves the cursor past any space it
 * adds. The region comes from an AddressPicker dialog, which stores the display text in
 * bankAddress and the region code in areaCode; both are read when the add button is pressed. On a
 * successful reply the screen sets result code 1002 and closes, which MyBankCardActivity uses to
 * reload its list.
 */
package com.syrilio.android.client.ui.shop.income;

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
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.BankCardUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.AddressPicker;

import org.json.JSONObject;

/**
 * 添加银行卡
 *
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;    //返回

    private EditText bankNameEdit;
    private EditText bankNumberEdit;
    private Button addButton;

    private AddressPicker addressPicker;

    private View addressLayout;        //开户行地址layout
    private TextView addressText;        //开户行地址
    /**
     * Normalized region text chosen in the picker; it stays null until the dialog's OK button is
     * pressed with a non-blank selection, and the add button refuses to submit until it is set.
     */
    private String bankAddress;    //开户行地址
    /**
     * Region code from the picker; the add button passes it on cut to its first 12 characters when
     * the card number is accepted by BankCardUtils, and whole otherwise.
     */
    private String areaCode;						   //地址code


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);

        bankNameEdit = (EditText) findViewById(R.id.bank_name_edittext);
        bankNumberEdit = (EditText) findViewById(R.id.bank_number_edittext);
        addButton = (Button) findViewById(R.id.add_card_btn);

        addressLayout = findViewById(R.id.bank_address_linear);
        addressText = (TextView) findViewById(R.id.bank_address_text);
    }

    @Override
    protected void initData() {
        titleView.setText("添加银行卡");
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);

        //用于监听 字符长度、开始偏移、结束偏移
        bankNumberEdit.addTextChangedListener(new TextWatcher() {
            // previousLength, blankNum and textStr are filled in beforeTextChanged and
            // onTextChanged and then read in afterTextChanged, so all three callbacks work on the
            // state of one edit.
            int previousLength = 0;//上一次字符长度
            int currentLength = 0;//当前字符长度
            // Set in onTextChanged when an edit changes the length of a text longer than 3
            // characters; it also stops the setText call in afterTextChanged from reformatting
            // again, because the nested onTextChanged sees it still true and clears it, so the
            // nested afterTextChanged does nothing.
            boolean whetherEvaluated = false;//是，则处理，否，则无需处理
            private char[] newChar;//新的值由string转换为char[]
            private StringBuffer textStr = new StringBuffer();//获取并且处理过后的字符
            int blankNum = 0;//空格个数
            int cursorPos = 0;

            /*
            * 字符串改变时调用
            * */
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //s为编辑窗内实时的整个字符串
                currentLength = s.length();
                //textStr 包含所有含空格拼接过的字段，也就是当前实时的新增后的字符串
                textStr.append(s.toString());
                if (currentLength != previousLength && currentLength > 3 && !whetherEvaluated) {//当长度变化并且长度大于3时加入空格
                    whetherEvaluated = true;//进入if语句
                } else {//当长度不变时，之后无须处理，直接把处理过后的字符串赋给输入框
                    whetherEvaluated = false;
                }
            }

            /*
            * 文本改变之前调用
            * */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                //s.length()为实时字符串长度
                previousLength = s.length();
                // Emptied before each edit so that the append in onTextChanged leaves exactly the
                // new text in the buffer.
                if (textStr.length() > 0) {
                    textStr.delete(0, textStr.length());
                }
                blankNum = 0;
                // Spaces in the text before the edit; afterTextChanged compares this count with
                // the number of spaces it inserts to decide how far to move the cursor.
                for (int i = 0; i < s.length(); i++) {//判断空格位数
                    if (s.charAt(i) == ' ') {
                        blankNum++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (whetherEvaluated) {
                    //取得光标位置
                    cursorPos  = bankNumberEdit.getSelectionEnd();
                    // Stepping i back after each deletion rechecks the character that slid into
                    // the freed index, so runs of adjacent spaces are all removed.
                    for(int i = 0;i<textStr.length();i++){
                        //不断去除空格，回到没有空格的样子
                        if(textStr.charAt(i)==  ' '){
                            textStr.deleteCharAt(i);
                            i--;
                        }
                    }
                    //用于记录插入的空格数
                    int j = 0;
                    // Because each insertion lengthens the buffer, spaces land at indices 4, 9, 14
                    // and so on, giving groups of four digits; for example 12345 becomes 1234 5
                    // with j = 1, and 123456789 becomes 1234 5678 9 with j = 2.
                    for (int i = 0; i < textStr.length(); i++) {
                        //每隔5位插入空格
                        if (i % 5 == 4) {
                            textStr.insert(i, ' ');
                            j++;
                        }
                    }
                    //插入的空格比原来多时，光标后移
                    if(j > blankNum){
                        //记录新插入的光标位置
                        cursorPos = cursorPos + (j - blankNum);
                    }
                    newChar = new char[textStr.length()];
                    //从textStr转化为string，再转化为新的值，正式替换
                    textStr.getChars(0, textStr.length(), newChar, 0);
                    String str = textStr.toString();
                    // Needed because the cursor was measured on the text before regrouping:
                    // deleting the last digit of 1234 5 leaves 1234 with the cursor at 5, which is
                    // pulled back to 4.
                    if(cursorPos > str.length()){
                        //正常情况下不应该大于长度
                        cursorPos = str.length();
                    }else if(cursorPos < 0){
                        //一般不会小于0
                        cursorPos = 0;
                    }
                    // Replacing the text re-enters this watcher (see whetherEvaluated); the cursor
                    // is then restored on the new Editable returned by getText.
                    bankNumberEdit.setText(str);
                    Editable etable = bankNumberEdit.getText();
                    Selection.setSelection(etable, cursorPos);
                    // Cleared again after the nested callbacks so the next user edit starts from
                    // the unset state.
                    whetherEvaluated = false;
                }
            }
        });
    }

    /**
     * Builds a new picker dialog each time it is opened, stretched to the window width with 50 px
     * of decor padding on the left and right, and with the picker's country level hidden.
     */
    private void showAddressPicker() {
        final Dialog dialog = new Dialog(this,R.style.ScreenDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_address_picker, null);
        addressPicker = (AddressPicker) contentView.findViewById(R.id.activity_shop_address_picker);

        addressPicker.setCountryGone(true);

        Window window = dialog.getWindow();  //得到窗口
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        dialog.setContentView(contentView);
        dialog.show();
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each value is copied only when non-blank, so pressing OK without a selection
                // keeps whatever address and code were chosen earlier.
                if (addressPicker != null && !StringUtils.isBlank(addressPicker.getCurrentString())) {
                    bankAddress = addressPicker.normalizeRegionName(addressPicker.getCurrentString());
                    addressText.setText(bankAddress);
                }

                if (addressPicker != null && !StringUtils.isBlank(addressPicker.getCurrentCode())) {
                    areaCode = addressPicker.getCurrentCode();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_address_linear:       //开户银行地址
                showAddressPicker();
                break;

            case R.id.add_card_btn:            //添加银行卡
                // The number text still carries the spaces added by the watcher; they are stripped
                // only for validation and submission.
                String bankName = bankNameEdit.getText().toString().trim();
                String bankCardNo = bankNumberEdit.getText().toString().trim();

                // The address is checked first, so a form with nothing filled in reports the
                // missing address before the missing name or number.
                if (StringUtils.isEmpty(bankAddress)) {
                    showToastById(R.string.please_choose_bank_address);
                    return;
                }

                // Rejects an address made only of spaces with the same message.
                if (bankAddress.replace(" ", "").trim().length() <= 0) {
                    showToastById(R.string.please_choose_bank_address);
                    return;
                }

                if (bankName.length() <= 0 || bankCardNo.length() <= 0) {
                    showToastById(R.string.again_bank_error);
                    return;
                }

                //验证银行卡
                if (BankCardUtils.isValidBankCard(bankCardNo.replaceAll(" ", ""))) {
                    addBankCard(bankName, bankCardNo.replaceAll(" ", ""), areaCode.substring(0, 12));
                } else if (bankCardNo.length() >= 21) {
                    addBankCard(bankName, bankCardNo.replaceAll(" ", ""), areaCode);
                } else {
                    showToastById(R.string.again_card_number_error);
                }

                break;

            case R.id.title_back:
                finish();
                break;
        }
    }

    private void addBankCard(final String bankName, final String bankCardNo, String areaCode) {
        // Posts bankName, bankCardNo and areaCode as form parameters; the progress shown here is
        // dismissed in each callback.
        showProgress();
        OkHttpClientManager.postBuilder()
                .url("https://api.shop.example/shop/account/bank")
                .addParams("bankName", bankName).addParams("bankCardNo", bankCardNo)
                .addParams("areaCode", areaCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                        try {
                            // A missing or non-numeric statusCode throws and shows the server
                            // failure message. The progress is still dismissed below.
                            int statusCode = Integer.valueOf(jsonObject.getString("statusCode"));
                            // Status 0 hands result code 1002 to the caller and closes; 1 opens
                            // the login screen and leaves this one open; any other status shows
                            // the server's msg text.
                            if (statusCode == 0) {
                                setResult(1002);
                                showToast(getString(R.string.success_bank_card_add));
                                finish();

                            } else if (statusCode == 1) {
                                openActivity(LoginActivity.class);
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastById(R.string.fail_server);
                        }
                        dismissProgress();
                    }
                });
    }
}
