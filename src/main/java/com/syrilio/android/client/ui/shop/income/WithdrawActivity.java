/*
 * Lets the user withdraw part of the balance passed in the launching Intent to one of their bound
 * bank cards. initData shows the balance and attaches the amount input filter. When a network is
 * available it calls loadBankCards to fetch the cards. An empty card list sends the user to
 * CertificationActivity and closes this screen; otherwise the first card fills the header.
 * selectedIndex is shared by the page list, the dialog and the submit handler, and picks the card
 * whose id withdraw posts together with the amount converted from yuan to fen. A successful
 * withdrawal returns result code 1002 and finishes, and the error, empty and no-network views
 * rerun initData when tapped.
 */
package com.syrilio.android.client.ui.shop.income;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.BankPopAdapter;
import com.syrilio.android.client.model.BankCard;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.CertificationActivity;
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
 * 提现 activity
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;
    private TextView titleView;
    private TextView balanceView;
    private EditText amountEdit;
    private TextView bankNameView;
    private TextView bankNoView;
    /**
     * A tap in this page list changes selectedIndex and the highlight, but leaves selectedBank and
     * the header text as they are.
     */
    private ListView bankListView;//选择银行列表
    private Button submitButton;

    private TextView myBankCardView;
    private TextView addBankCardView;
    private View myBankView;//选择我的银行卡

    private View errorView;//点击重试
    private View networkView;//点击重试
    private View contentView;//内容
    private View emptyView;


    /**
     * loadBankCards replaces the whole list on success. It stays empty until then, so a submit
     * before the cards arrive sends nothing.
     */
    private ArrayList<BankCard> bankCards=new ArrayList<>();//银行卡
    /**
     * The card shown in the header. It is set to the first card after loading and to the chosen
     * card by the dialog's OK button. showBankDialog also uses it to find which row to highlight.
     */
    private BankCard selectedBank;
    /**
     * Read from the Intent extra "balance", 0 when the extra is absent, and used as the upper
     * bound when the entered amount is checked.
     */
    private float balance;
    private LayoutInflater inflater;
    /**
     * Index into bankCards of the card the withdrawal goes to. The default 0 matches the first
     * card, which is shown after loading.
     */
    private int selectedIndex=0;//默认
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // initViews must run first, because initData uses the views that initViews looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        inflater=LayoutInflater.from(this);
        backButton=(ImageView)findViewById(R.id.title_back);
        titleView=(TextView)findViewById(R.id.title_name);
        balanceView=(TextView)findViewById(R.id.withdraw_text);
        amountEdit=(EditText)findViewById(R.id.withdraw_edittext);
        bankNameView=(TextView)findViewById(R.id.withdraw_bank_name);
        bankNoView=(TextView)findViewById(R.id.withdraw_bank_no);
        bankListView=(ListView)findViewById(R.id.bank_list);
        submitButton=(Button)findViewById(R.id.withdraw_ok);
        myBankCardView=(TextView)findViewById(R.id.my_bank_card);
        addBankCardView=(TextView)findViewById(R.id.add_bank_card);
        myBankView=findViewById(R.id.my_bank);
        emptyView = (View) findViewById(R.id.income_data_null);
        networkView = (View) findViewById(R.id.income_net_work);
        errorView = (View) findViewById(R.id.income_data_error);
        contentView=findViewById(R.id.income_data_content);
    }

    @Override
    protected void initData() {
        titleView.setText(getString(R.string.incmme_apply_for_withdraw));
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        myBankCardView.setOnClickListener(this);
        addBankCardView.setOnClickListener(this);
        myBankView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        //过滤输入
        addAmountFilter(amountEdit);

        balance=getIntent().getFloatExtra("balance",0f);
        // The pattern always prints two decimals: 5f gives "5.00" and 0.5f gives "0.50".
        DecimalFormat df=new DecimalFormat("##0.00");
        balanceView.setText(df.format(balance));
        LogUtils.logError(tag,"available",balance+"");
        // With no network only the network view is shown and no request is sent. Tapping that view
        // calls initData again.
        if (NetworkUtils.isNetworkAvailable(this)){
             showProgress();
             loadBankCards();
        }else {
            networkView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                this.finish();
                break;
            case R.id.my_bank:
                showBankDialog();
                break;
            case R.id.withdraw_ok:
                String amountStr=amountEdit.getText().toString().trim();
                if (StringUtils.isEmpty(amountStr)){
                    showToastById(R.string.please_cash_withdrawal_amount_hint);
                }else{
                    double amountF=Double.valueOf(amountStr);
                    // Going through Double.toString keeps the decimal digits as typed, so "12.5"
                    // becomes exactly 12.5. Float.toString does the same for the balance, so
                    // 100.5f becomes "100.5".
                    BigDecimal bAmountF=new BigDecimal(Double.toString(amountF));
                    BigDecimal bBalance=new BigDecimal(Float.toString(balance));
                    // compareTo returns 1 only when the amount exceeds the balance. The test
                    // applies only while the balance is positive, so a balance of 0 is not
                    // compared against the amount.
                    if ( bAmountF.compareTo(bBalance)==1 && balance>0){
                        showToast("超出可提现金额!");
                        break;
                    }
                    // When no card has been loaded, the tap ends here with no message and no
                    // request.
                    if (bankCards!=null && bankCards.size()>0){
                        String bankBindId=bankCards.get(selectedIndex).getId();
                        //元换算成分，用 BigDecimal 避免浮点误差
                        String amountFen=bAmountF.multiply(new BigDecimal(100)).toBigInteger().toString();
                        // Submit stays disabled until withdraw's callback turns it back on, which
                        // blocks a second request while one is still pending.
                        submitButton.setClickable(false);
                        withdraw(bankBindId,amountFen);
                    }
                }
                break;
            case R.id.my_bank_card:
                openActivity(MyBankCardActivity.class);
                break;
            case R.id.add_bank_card:
                openActivity(AddBankCardActivity.class);
                break;
            case R.id.income_data_null:
                // Each retry tap reruns the whole of initData, including the network check and the
                // card request.
                initData();
                break;
            case R.id.income_net_work:
                initData();
                break;
            case R.id.income_data_error:
                // The error view is hidden before the retry. loadBankCards shows it again if the
                // retry also fails.
                errorView.setVisibility(View.GONE);
                initData();
                break;
        }
    }

    //查询银行列表
    private void loadBankCards(){
        GetBuilder builder= OkHttpClientManager.getBuilder();
        // A GET request with no parameters. The response's statusCode picks the branch: 0 fills
        // the screen, 1 opens LoginActivity, and any other value shows the server's "msg" with the
        // error view.
        String url="https://api.mall.example/shop/account/bank";
        builder.url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
                dismissProgress();
                // On a transport failure the progress is dismissed and the error view offers a
                // retry.
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(String response) {
                // If statusCode is missing or not a number, the call reading it throws, and the
                // catch below shows the bank request failure instead.
                JSONObject result=JsonUtils.parseJSONObject(response,new JSONObject());
                LogUtils.logBooleanError(tag,result.toString(),true);
                try {
                    int statusCode=Integer.valueOf(result.getString("statusCode"));
                    if (statusCode==0){
                        bankCards=parseBankCards(result);
                        dismissProgress();
                        //让他跳转到 绑定银行列表  绑定了银行卡 才能提现的
                        if (bankCards.size()==0){
                            openActivity(CertificationActivity.class);
                            showToast("绑定银行卡 即可提现!");
                            WithdrawActivity.this.finish();
                            return;
                        }
                        contentView.setVisibility(View.VISIBLE);
                        //默认显示第一个的 银行号
                        selectedBank = bankCards.get(0);
                        String bankName=selectedBank.getBankName();
                        bankNameView.setText(bankName);
                        // Spaces are stripped and only the last four characters are kept. For
                        // example, "1234 5678 9012" becomes "123456789012" and then "9012". A
                        // number of four or fewer characters is shown whole.
                        String noStr=selectedBank.getNo().replaceAll("\\s","");
                        if (noStr.length()>4){
                          noStr=noStr.substring(noStr.length()-4,noStr.length());
                        }
                       bankNoView.setText("尾号:"+noStr);

                       // The adapter is built on the same list object as bankCards, so a tapped
                       // position is directly an index into bankCards.
                       final BankPopAdapter adapter = new BankPopAdapter(bankCards, WithdrawActivity.this);
                        adapter.setSelectedPosition(0);
                       bankListView.setAdapter(adapter);
                       bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                           @Override
                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                               selectedIndex = position;
                               adapter.setSelectedPosition(position);
                           }
                       });
                    }else if (statusCode==1){
                        openActivity(LoginActivity.class);
                    }else {
                        dismissProgress();
                        errorView.setVisibility(View.VISIBLE);
                        showToast(result.getString("msg"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    dismissProgress();
                    errorView.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.request_fail_bank));
                }
            }
        });
    }

    //提现
    private void withdraw(String bankBindId,final String money){
        // A POST request carrying the card id and the amount in fen as a string. The statusCode
        // branches are the same as in loadBankCards.
        String url="https://api.mall.example/shop/account/withdraw";
        OkHttpClientManager.postBuilder().url(url)
                .addParam("bankBindId", bankBindId)
                .addParam("money", money)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception e) {
                e.printStackTrace();
                // Submit is re-enabled after a transport failure so the user can try again.
                submitButton.setClickable(true);
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String response) {
                JSONObject result=JsonUtils.parseJSONObject(response,new JSONObject());
                LogUtils.logBooleanError(tag,result.toString(),true);
                try {
                    int statusCode=Integer.valueOf(result.getString("statusCode"));
                    if (statusCode==0){
                        showToast(getString(R.string.success_bank_withdraw));
                        Intent intent=new Intent();
                        // The "balance" extra carries the withdrawn amount in fen, parsed to a
                        // double: "1250" becomes 1250.0. It is returned with result code 1002.
                        intent.putExtra("balance",Double.valueOf(money));
                        WithdrawActivity.this.setResult(1002,intent);
                        WithdrawActivity.this.finish();
                    }else if (statusCode==1){
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    }else {
                        showToast(result.getString("msg"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToastById(R.string.fail_turn_out);
                }
                // This runs after every response branch, including the success branch, where the
                // activity is already finishing.
                submitButton.setClickable(true);
            }
        });
    }

    private void showBankDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = inflater.inflate(R.layout.layout_dialog_bank_list, null);
        Window window = dialog.getWindow();
        // A 50-pixel padding on each side, combined with a width that fills the screen, insets the
        // dialog from the screen edges.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(view);
        dialog.show();
        // indexOf finds selectedBank because it is the same object stored in bankCards. The
        // highlight starts on selectedBank, while pendingIndex starts at selectedIndex, and the
        // two differ after a tap in the page list.
        int current=bankCards.indexOf(selectedBank);
        LogUtils.logIntError(tag, "current", current);
        final BankPopAdapter adapter = new BankPopAdapter(bankCards, this);
        adapter.setSelectedPosition(current);
        ListView bankListView= (ListView) view.findViewById(R.id.bank_list);
        bankListView.setAdapter(adapter);
        // A one-element array lets the anonymous listener update the pending choice. It starts at
        // selectedIndex, so pressing OK without a tap keeps the current card.
        final int[] pendingIndex = {selectedIndex};
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is only kept in the dialog. Only OK copies it into selectedIndex,
                // selectedBank and the header.
                pendingIndex[0] = position;
                adapter.setSelectedPosition(position);
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex=pendingIndex[0];
                selectedBank=bankCards.get(selectedIndex);
                String bankName=selectedBank.getBankName();
                bankNameView.setText(bankName);
                // The card number is trimmed to its last four characters the same way as after
                // loading.
                String noStr=selectedBank.getNo().replaceAll("\\s","");
                if (noStr.length()>4){
                    noStr=noStr.substring(noStr.length()-4,noStr.length());
                }
                bankNoView.setText("尾号:"+noStr);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a new list from the "data" array. Missing fields become "", and a missing array gives
     * an empty list. An element that is not a JSON object is skipped. Each parsed card is also
     * assigned to selectedBank as it goes.
     */
    private ArrayList<BankCard> parseBankCards(JSONObject resultObject){
        JSONArray bankArray=JsonUtils.getJSONArray(resultObject,"data",new JSONArray());
        ArrayList<BankCard> bankCards=new ArrayList<>();
        for (int i = 0; i < bankArray.length(); i++) {
            try {
                String id=JsonUtils.getString(bankArray.getJSONObject(i),"id","");
                String no=JsonUtils.getString(bankArray.getJSONObject(i),"no","");
                String accountName=JsonUtils.getString(bankArray.getJSONObject(i),"accountname","");
                String idDefault=JsonUtils.getString(bankArray.getJSONObject(i),"isDefault","");
                String bankName=JsonUtils.getString(bankArray.getJSONObject(i),"bankName","");
                selectedBank=new BankCard();
                selectedBank.setId(id);
                selectedBank.setNo(no);
                selectedBank.setAccountName(accountName);
                selectedBank.setIsDefault(idDefault);
                selectedBank.setBankName(bankName);
                bankCards.add(selectedBank);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
       return bankCards;
    }

    /**
     * 过滤输入框的金额
     *  1.不能输入0开头的多位整数
     *  2.首位输入小数点时前面补0
     *  3.小数点后最多两位
     */
    private void addAmountFilter(final EditText filterEdit) {

        // The rules run in onTextChanged. Each setText call re-enters the watcher with the
        // corrected text, where no rule matches again, so the recursion stops after one pass.
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                /////小数点后两位
                if (s.toString().contains(".")) {
                    // For example, "3.456" has its dot at index 1, and 5 - 1 - 1 = 3 > 2, so it is
                    // cut to "3.45" with the cursor at the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        filterEdit.setText(s);
                        filterEdit.setSelection(s.length());
                    }
                }

                ///首位是点号
                if (s.toString().trim().startsWith(".")) {
                    // ".5" becomes "0.5", and the cursor is placed after "0." at index 2.
                    s = 0 + s.toString();
                    filterEdit.setText(s);
                    filterEdit.setSelection(2);
                }

                ///首位是0 没有点号
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // "05" becomes "0": a leading zero stays only when a dot follows it, so "0.5"
                    // passes unchanged.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        filterEdit.setText(s.subSequence(0, 1));
                        filterEdit.setSelection(1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

}
