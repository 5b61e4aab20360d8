/*
 * Lists the shop's bound bank cards fetched from the account service and lets the user add or
 * unbind them. loadBankCards fills the shared bankCards list, which the BankListAdapter displays,
 * and the adapter calls back into onBankDelete with a row position. The add icon in the title bar
 * opens AddBankCardActivity for a result, and result code 1002 reruns initData to rebuild the
 * adapter and reload the list. When the server returns no cards the screen does not stay open: it
 * sends the user to certification or to adding a card, depending on the shop's authentication
 * flags, and finishes.
 */
package com.syrilio.android.client.ui.shop.income;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.BankListAdapter;
import com.syrilio.android.client.model.BankCard;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.CertificationActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity implements View.OnClickListener, BankListAdapter.OnBankDeleteListener {

//头部
    private ImageView backButton;
    private ImageView addButton;
    private TextView titleView;

    private ListView listView;
    /**
     * Handed to the adapter and only changed in place (clear, addAll, remove), each time followed
     * by notifyDataSetChanged or by finishing the screen.
     */
    private ArrayList<BankCard> bankCards = new ArrayList<BankCard>();
    private BankListAdapter adapter;
    /**
     * Session shop info read in initData; its two authentication flags decide where an empty card
     * list sends the user.
     */
    private Shop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_cards);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.my_bank_cards_listview);
        backButton = (ImageView) findViewById(R.id.title_back);
        addButton = (ImageView) findViewById(R.id.title_share);
        titleView = (TextView) findViewById(R.id.title_name);
    }

    @Override
    protected void initData() {
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

            titleView.setText("我的银行卡");
            addButton.setVisibility(View.VISIBLE);
            addButton.setImageResource(R.drawable.income_bank_add);

            // initData also runs again after a card is added, so a new adapter is created over the
            // same list and set on the ListView each time.
            adapter = new BankListAdapter(this, bankCards);
            listView.setAdapter(adapter);
            adapter.setListener(this);

        shop = UserSession.getShopInfo(this);

        loadBankCards();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.title_share:
                // Request code 1001; onActivityResult ignores it and reacts only to result code
                // 1002, which AddBankCardActivity sets after a successful add.
                startActivityForResult(new Intent(this, AddBankCardActivity.class), 1001);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 1002:

                initData();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBankDelete(final int position) {
        // The last remaining card cannot be removed; with more than one, a confirmation dialog is
        // shown and the server is called only from its OK button.
        if (bankCards.size() == 1) {
            showToast("至少保留一张银行卡");
        } else {
            final Dialog dialog = new Dialog(MyBankCardActivity.this,R.style.ScreenDialog);
            View contentView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

            Window window = dialog.getWindow();  //得到窗口
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);

            dialog.setContentView(contentView);
            dialog.show();
            TextView contentText = (TextView) contentView.findViewById(R.id.tips);
            contentText.setText("确定删除银行卡吗?");

            View cancelView = contentView.findViewById(R.id.cancel);
            View okView = contentView.findViewById(R.id.ok);

            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // position was captured when the delete was requested and is used both to pick
                    // the card here and to remove its row on success.
                    final BankCard bankCard = bankCards.get(position);
                    LogUtils.logError(tag, "bindBankCardId", bankCard.getBindBankCardId());
                    showProgress("正在删除银行卡");
                    OkHttpClientManager.postBuilder().url("https://api.shop.example/shop/account/unbind-bank").addParams("bindBankCardId", bankCard.getBindBankCardId()).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call request, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToast(getString(R.string.request_fail));
                        }

                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                            try {
                                int statusCode = Integer.valueOf(jsonObject.getString("statusCode"));
                                // On status 0 the row is removed from the local list instead of
                                // reloading; status 1 opens the login screen with an
                                // expired-session message; other statuses show the server's msg.
                                if (statusCode == 0) {
                                    showToast(getString(R.string.success_delete));
                                    bankCards.remove(position);
                                    adapter.notifyDataSetChanged();
                                } else if (statusCode == 1) {
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                } else {
                                    showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.request_fail));
                            }
                            dismissProgress();
                        }
                    });
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    private void loadBankCards() {
        showProgress();
        // A network failure shows an error and closes the screen.
        OkHttpClientManager.getBuilder().url("https://api.shop.example/shop/account/bank").build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());

                showToastById(R.string.fail_server);
                finish();
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logBooleanError(tag, jsonObject.toString(), true);
                try {
                    int statusCode = Integer.valueOf(jsonObject.getString("statusCode"));
                    if (statusCode == 0) {
                        // 重新加载时先清空旧数据，避免重复显示
                        bankCards.clear();
                        bankCards.addAll(parseBankCards(jsonObject));
                        // An empty list never leaves the user on this screen: with neither user
                        // nor enterprise authentication they are sent to CertificationActivity,
                        // otherwise to AddBankCardActivity, and this activity finishes in both
                        // cases.
                        if (bankCards.size() == 0) {
                            if(!shop.isHaveUserAuthentication() && !shop.isHaveEnterpriseAuthentication()){
                                showToastById(R.string.please_no_binding_bankcard);
                                openActivity(CertificationActivity.class);
                            }else{
                                showToastById(R.string.please_add_bankcard);
                                openActivity(AddBankCardActivity.class);
                            }
                            finish();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero status only shows msg and keeps the screen open with the list
                        // as it was.
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // A missing or non-numeric statusCode, or any other exception in this block,
                    // closes the screen.
                    e.printStackTrace();
                    showToast(getString(R.string.request_fail_bank));
                    finish();
                }
                dismissProgress();
            }
        });
    }

    //解析数据
    private ArrayList<BankCard> parseBankCards(JSONObject jsonObject) {
        // With the empty JSONArray passed as fallback, a reply without data gives an empty list.
        JSONArray bankCardsJsonArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
        // This local list shadows the field; the caller copies its contents into the field list.
        ArrayList<BankCard> bankCards = new ArrayList<BankCard>();
        for (int i = 0; i < bankCardsJsonArray.length(); i++) {
            BankCard bankCard;
            try {
                bankCard = new BankCard();
                // Each field falls back to an empty string; bindBankCardId later identifies the
                // card in the unbind request.
                String bindBankCardId = JsonUtils.getString(bankCardsJsonArray.getJSONObject(i), "id", "");
                String bankCardNumber = JsonUtils.getString(bankCardsJsonArray.getJSONObject(i), "no", "");
                String accountName = JsonUtils.getString(bankCardsJsonArray.getJSONObject(i), "accountname", "");
                String isDefault = JsonUtils.getString(bankCardsJsonArray.getJSONObject(i), "isDefault", "");
                String bankName = JsonUtils.getString(bankCardsJsonArray.getJSONObject(i), "bankName", "");

                bankCard.setBindBankCardId(bindBankCardId);
                bankCard.setCardNumber(bankCardNumber);
                bankCard.setAccountName(accountName);
                bankCard.setIsDefault(isDefault);
                bankCard.setBankName(bankName);

                bankCards.add(bankCard);
            } catch (JSONException e) {
                // An element that is not a JSON object is skipped, and the remaining cards are
                // still returned.
                e.printStackTrace();
            }
        }
        return bankCards;
    }
}
