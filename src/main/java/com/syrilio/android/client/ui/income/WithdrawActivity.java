/*
 * Lets the user withdraw part of the usable balance to one of their bank cards. The balance, in
 * yuan, comes from the "Balance" intent extra. A GET loads the cards into bankCards, and
 * parseBankCards turns the response's "data" array into BankCard objects. On confirm, the entered
 * yuan amount is checked against the balance, converted to whole fen and POSTed with the id of the
 * card at selectedIndex. bankCards, selectedIndex and selectedCard are package-visible and are
 * shared with the callbacks and listeners, which all receive this activity.
 */
package com.syrilio.android.client.ui.income;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.BankCardAdapter;
import com.syrilio.android.client.model.BankCard;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 *
 */
public class WithdrawActivity extends BaseActivity implements OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private TextView balanceText;
    private EditText amountEdit;
    TextView bankNameText, bankNoText;
    private TextView myBankCardText, addBankCardText;
    ListView bankList;
    View contentView;
    private View myBankView;
    private View nullView, networkErrorView, dataErrorView;
    Button okButton;

    /**
     * parseBankCards assigns each new card here in turn, so after a parse this holds the last card
     * in the response; showBankListDialog finds its position to mark it selected.
     */
    BankCard selectedCard;
    private LayoutInflater inflater;

    /**
     * 账户余额
     */
    private float balance;

    /**
     * Starts empty; a withdrawal request is sent only when this list holds at least one card.
     */
    ArrayList<BankCard> bankCards = new ArrayList<>();

    /**
     * Index into bankCards of the card a withdrawal goes to; 0 picks the first card.
     */
    int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        this.backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        this.titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        this.balanceText = (TextView) findViewById(R.id.withdraw_text);
        this.amountEdit = (EditText) findViewById(R.id.withdraw_edittext);
        this.bankNameText = (TextView) findViewById(R.id.withdraw_bank_name);
        this.bankNoText = (TextView) findViewById(R.id.withdraw_bank_no);
        this.bankList = (ListView) findViewById(R.id.bank_list);
        // 确定按钮
        okButton = (Button) findViewById(R.id.withdraw_ok);
        myBankCardText = (TextView) findViewById(R.id.my_bank_card);
        addBankCardText = (TextView) findViewById(R.id.add_bank_card);
        myBankView = (View) findViewById(R.id.my_bank);

        // 没有数据的View
        nullView = findViewById(R.id.income_data_null);

        networkErrorView = findViewById(R.id.income_net_work);

        dataErrorView = findViewById(R.id.income_data_error);

        contentView = findViewById(R.id.income_data_content);

    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.incmme_apply_for_withdraw));
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        myBankCardText.setOnClickListener(this);
        addBankCardText.setOnClickListener(this);
        myBankView.setOnClickListener(this);
        nullView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        dataErrorView.setOnClickListener(this);

        // Adds the AmountTextWatcher, which receives both this activity and the amount field.
        addAmountWatcher(amountEdit);
        // Yuan as a float; without the extra it is 0.
        balance = this.getIntent().getFloatExtra("Balance", 0);
        DecimalFormat df = new DecimalFormat("##0.00");
        // Shows the balance with two decimals, e.g. 380.0f becomes "380.00".
        this.balanceText.setText(df.format(balance));
        LogUtils.debug(tag, "available", balance + "");

        // When offline the network error view is shown; tapping it reruns initData, which rechecks
        // the network and reloads the cards.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // 有网络
            showLoading();
            loadBankCards();
        } else {
            // 网络不可用
            this.networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.my_bank:
                showBankListDialog();
                break;
            case R.id.withdraw_ok:
                String temp = amountEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(temp)) {
                    double amount = Double.valueOf(temp);
                    // Both values become BigDecimal through their string forms, so the comparison
                    // uses the decimal digits the user and the float show, e.g. "400" against
                    // "380.0" gives compareTo 1 and the over-limit toast.
                    BigDecimal data0 = new BigDecimal(Double.toString(amount));
                    BigDecimal data1 = new BigDecimal(Float.toString(balance));
                    int result = data0.compareTo(data1);
                    if (result == 1 && balance > 0) {
                        showToast("超出可提现金额!");
                        break;
                    }
                    if (bankCards != null && bankCards.size() > 0) {

                        // The server identifies the target card by this id, sent as "bankBindId".
                        String bindId = bankCards.get(selectedIndex).getId();

                        // 元转换为分，舍去多余小数
                        String strAmount = data0.movePointRight(2).setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
                        // Disabling the button stops a second tap from sending another withdrawal
                        // while this one is in flight.
                        okButton.setClickable(false);
                        requestWithdraw(bindId, strAmount);
                    }
                } else {
                    showToastById(R.string.please_cash_withdrawal_amount_hint);
                }
                break;
            case R.id.my_bank_card:
                openActivity(MyBankCardActivity.class);
                break;
            case R.id.add_bank_card:
                openActivity(AddBankCardActivity.class);
                break;
            case R.id.income_data_null:
                // The empty, network and data error views all retry by rerunning initData.
                initData();
                break;
            case R.id.income_net_work:
                initData();
                break;
            case R.id.income_data_error:
                initData();
                break;
        }
    }

    private void loadBankCards() {
        // BankListCallback receives the activity and handles the card list response.
        HttpClient.get().url("https://api.shop.example/shop/account/bank").build().execute(new BankListCallback(this));
    }

    private void requestWithdraw(String bankBindId, String money) {
        // money is the amount in fen as a plain integer string, e.g. "12345" for 123.45 yuan;
        // WithdrawCallback also receives it.
        HttpClient.post().url("https://api.shop.example/shop/account/withdraw").addParam("bankBindId", bankBindId).addParam("money", money).build().execute(new WithdrawCallback(this, money));
    }

    private void showBankListDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View contentView = inflater.inflate(R.layout.layout_dialog_bank_list, null);
        Window dialogWindow = dialog.getWindow();
        View view = dialogWindow.getDecorView();
        // The 50-pixel side padding on the window's decor view, together with MATCH_PARENT width,
        // makes the dialog span the screen minus that margin on each side.
        view.setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(contentView);
        dialog.show();

        // indexOf gives −1 when selectedCard is not in the list, e.g. when no cards were parsed.
        int current = bankCards.indexOf(selectedCard);
        LogUtils.debugInt(tag, "current", current);
        BankCardAdapter adapter = new BankCardAdapter(bankCards, this);
        adapter.setSelectedPosition(current);
        ListView listView = (ListView) contentView.findViewById(R.id.bank_list);
        listView.setAdapter(adapter);
        // Item clicks go to BankItemClickListener, which receives this activity and the adapter.
        listView.setOnItemClickListener(new BankItemClickListener(this, adapter));

        // The dialog's ok button gets a DialogConfirmListener, which receives this activity and
        // the dialog.
        contentView.findViewById(R.id.ok).setOnClickListener(new DialogConfirmListener(this, dialog));


    }

    /**
     * Builds cards from the "data" array; the empty JSONArray default gives an empty list when
     * "data" is absent.
     */
    ArrayList<BankCard> parseBankCards(JSONObject response) {
        JSONArray jsonArray = JsonUtils.getJSONArray(response, "data", new JSONArray());
        ArrayList<BankCard> bankCardList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Missing string fields default to "", so a card can have an empty id or number.
                String bankCardId = JsonUtils.getString(jsonArray.getJSONObject(i), "id", "");
                String bankCardNumber = JsonUtils.getString(jsonArray.getJSONObject(i), "no", "");
                String bankCardUserName = JsonUtils.getString(jsonArray.getJSONObject(i), "accountname", "");
                String isDefault = JsonUtils.getString(jsonArray.getJSONObject(i), "isDefault", "");
                String bankCardName = JsonUtils.getString(jsonArray.getJSONObject(i), "bankName", "");
                selectedCard = new BankCard();
                selectedCard.setId(bankCardId);
                selectedCard.setNo(bankCardNumber);
                selectedCard.setAccountName(bankCardUserName);
                selectedCard.setIsDefault(isDefault);
                selectedCard.setBankName(bankCardName);
                bankCardList.add(selectedCard);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return bankCardList;
    }

    private void addAmountWatcher(EditText view) {
        view.addTextChangedListener(new AmountTextWatcher(this, view));
    }
}
