/*
 * Collects a bank name, card number and branch area for a new bank card and posts them to the
 * server. The area is chosen in an AddressPicker shown in a dialog, whose confirm button gets an
 * AddressConfirmListener built with this activity. address and areaCode are not assigned anywhere
 * in this class, so they stay null until set from outside it. The add button checks the fields and
 * calls submitBankCard, which shows a loading dialog and hands the reply to BankCardCallback.
 */
package com.syrilio.android.client.ui.income;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.CardValidator;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.AddressPicker;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener  {

    private TextView titleText;
    private ImageView backView;
    private EditText bankNameEdit;
    private Button addButton;
    EditText bankNumberEdit;
    private View bankAddressLayout;
    TextView bankAddressText;
    /**
     * The add button refuses to submit while StringUtils.isEmpty reports this empty.
     */
    String address;//地址
    String areaCode;//地址码
    AddressPicker addressPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backView = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        bankNameEdit = (EditText) findViewById(R.id.bank_name_edittext);
        bankNumberEdit = (EditText) findViewById(R.id.bank_number_edittext);
        addButton = (Button) findViewById(R.id.add_card_btn);
        bankAddressLayout = findViewById(R.id.bank_address_linear);
        bankAddressText = (TextView) findViewById(R.id.bank_address_text);
    }

    @Override
    protected void initData() {
        titleText.setText("添加银行卡");
        backView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        bankAddressLayout.setOnClickListener(this);
        // The watcher is built with this activity and receives each edit of the card number field.
        bankNumberEdit.addTextChangedListener(new CardNumberWatcher(this));
    }

    private void showAddressPicker() {
        // The decor padding of 50 px on the left and right, combined with a MATCH_PARENT width,
        // leaves side margins around an otherwise full-width dialog.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_address_picker, null);
        addressPicker = (AddressPicker) view.findViewById(R.id.activity_shop_address_picker);
        addressPicker.setCountryGone(true);
        //修改对话框布局尺寸
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
        wmLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmLayoutParams);
        dialog.setContentView(view);
        dialog.show();
        // The ok button's listener is built with this activity and the dialog, and is attached
        // after the dialog is shown.
        view.findViewById(R.id.ok).setOnClickListener(new AddressConfirmListener(this,dialog));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bank_address_linear:
                showAddressPicker();
                break;
            case R.id.add_card_btn:
                String bankName = bankNameEdit.getText().toString().trim();
                String bankNumber = bankNumberEdit.getText().toString().trim();
                if (StringUtils.isEmpty(address)) {
                    showToast(R.string.please_choose_bank_address);
                    return;
                }
                // With spaces stripped, an address made only of blanks takes the else branch and
                // gets the same prompt as an empty one.
                if(address.replace(" ", "").trim().length()>0){
                    if(!(bankName.length()>0&&bankNumber.length()>0)){
                        showToast(R.string.again_bank_error);
                        return;
                    }
                    // Spaces are removed before validation and sending, so "1234 5678" is checked
                    // and sent as "12345678".
                    if(CardValidator.isValidCardNumber(bankNumber.replaceAll(" ", ""))){
                        // A number that passes validation is sent with only the first 12
                        // characters of areaCode. A number that fails is still sent, with the full
                        // areaCode, when the raw text including spaces is 21 or more characters
                        // long; otherwise an error toast shows.
                        submitBankCard(bankName,bankNumber.replaceAll(" ", ""),areaCode.substring(0,12));
                    } else {
                        if(bankNumber.length()>=21){
                            submitBankCard(bankName,bankNumber.replaceAll(" ", ""),areaCode);
                        }else{
                            showToast(R.string.again_card_number_error);
                        }
                    }

                }else {
                    showToast(R.string.please_choose_bank_address);
                }
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
        }
    }


    private void submitBankCard(String bankName,String bankNumber,String areaCode){
        // The loading dialog opens before the request. BankCardCallback, built with this activity,
        // receives the reply to a body carrying bankName, bankCardNo and areaCode.
        showLoadingDialog();
        HttpClient.post().url("https://api.shop.example/shop/account/bank")
                .addParams("bankName",bankName)
                .addParams("bankCardNo",bankNumber)
                .addParams("areaCode",areaCode)
                .build().execute(new BankCardCallback(this));
    }

}
