/*
 * Shows a paged list of shop goods and lets the user set a commission percentage and two partner
 * reward percentages, either for several checked goods at once or for one good. initData builds
 * the adapter and calls loadPage. loadPage's network callbacks append goods and post messages 1003
 * and 1004 to the handler, which switches between the list, empty and error views. Checking items
 * calls onSelectionChanged, which enables the submit button; submitting gathers the checked ids,
 * opens a popup with three inputs, and submitCommission validates and posts them. A successful
 * save clears the list and reloads from page 1, and loadGeneration makes late responses from the
 * earlier load be ignored.
 */
package com.syrilio.android.client.ui.shop.commission;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CommissionSetAdapter;
import com.syrilio.android.client.model.Commission;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.utils.ArrayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量设置
 */
public class BatchSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommissionSetAdapter.OnSelectionChangedListener, CommissionSetAdapter.OnCommissionSetClickListener, LoadMoreListView.OnLoadMoreListener {
    private ImageView backButton;
    private TextView titleView;
    private CommissionSetAdapter adapter;
    private ArrayList<Good> goodsList;
    /**
     * pageIndex is the last page requested. It is rolled back by one when a later page fails, so
     * the next load-more asks for the same page again. totalPages comes from the server's "pages"
     * value, and 0 means no limit is known.
     */
    private int pageIndex = 1, totalPages = 1;
    /**
     * Raised only when page 1 is requested. Each list request captures the value, and its
     * callbacks return early if it has changed since.
     */
    private int loadGeneration = 0;
    /**
     * Mirrors whether any adapter item is checked. It is set only in onSelectionChanged and gates
     * the submit button's click.
     */
    private boolean submitEnabled = false;
    private Button submitButton;
    /**
     * Reused buffer of shop goods ids. It is cleared and refilled on each collectSelectedIds call.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Point at the inputs of the popup shown most recently. They are reassigned on every
     * showCommissionDialog call, so submitCommission can only run after a popup exists.
     */
    private EditText fullCommissionInput, directRewardInput, indirectRewardInput;
    /**
     * Non-null only while a popup is open. The dismiss listener resets it to null.
     */
    private PopupWindow popupWindow;
    /**
     * Commission last fetched by loadCommission. It is used only to prefill the single-good popup.
     */
    private Commission shopCommission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews finds the views and then calls initData, so listeners are attached and the
        // first page is requested only after every view reference is set.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_batch_set);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.commsettings_list);
        submitButton = (Button) findViewById(R.id.setcomm_button);

        emptyView = findViewById(R.id.common_no_network);
        loadingView = findViewById(R.id.common_no_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleView.setText("批量设置");

        goodsList = new ArrayList<>();
        // The adapter shares goodsList itself, so later addAll and clear calls on the list show up
        // once notifyDataSetChanged runs.
        adapter = new CommissionSetAdapter(this, goodsList, 2);
        adapter.setOnSelectionChangedListener(this);
        adapter.setOnCommissionSetClickListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        submitButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        // pageIndex starts at 1, so this first call also bumps loadGeneration.
        loadPage(pageIndex);
    }

    /**
     * Requests one page of ten goods and appends the results to goodsList. The outcome reaches the
     * UI through handler messages 1003 (success) and 1004 (failure).
     */
    private void loadPage(int page) {
        // Only a fresh load starts a new generation. Load-more pages share the generation of the
        // page-1 load they continue.
        if (page == 1) {
            loadGeneration++;
        }
        final int generation = loadGeneration;
        // With totalPages 3, a request for page 4 shows "no more" and sends nothing. When
        // totalPages is 0 the request is always sent.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.showNoMore();
        } else {
            // Offline on page 1, the offline state is passed to setLoadingState(true). On a later
            // page, pageIndex goes back to the previous page so the next scroll retries the same
            // one.
            if (!NetworkUtils.isConnected(this)) {
                if (page == 1) {
                    setLoadingState(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    pageIndex = page - 1;
                }
                // The list's loading footer must be released on every path, or further load-more
                // events would not fire.
                loadMoreListView.onLoadComplete();
            } else {
                // An empty list means a first load or a reload after clearing. totalPages is reset
                // to 1 so the previous bound does not block this request, and the progress
                // indicator is shown.
                if (goodsList == null || goodsList.size() == 0) {
                    totalPages = 1;
                    setListState(false);
                    showProgress();
                }
                OkHttpClientManager.getBuilder().
                        addParam("page", String.valueOf(page)).
                        addParam("perPage", String.valueOf(10)).
                        url("http://api.shop.example/agent/manager/search-merchandise").build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A page-1 reload started after this request has made it stale. Returning
                        // here stops it from touching the views or pageIndex.
                        if (generation != loadGeneration) {
                            return;
                        }
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.onLoadComplete();
                        LogUtils.logError(tag, "onError", e.toString());
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Same staleness check as onError. It keeps goods from an older load from
                        // being appended to the list that was just cleared.
                        if (generation != loadGeneration) {
                            return;
                        }
                        dismissProgress();
                        loadMoreListView.onLoadComplete();
                        LogUtils.logError(tag, "onSuccess", response);

                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        // A missing or unparsable statusCode reads as -1 and takes the default
                        // branch.
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0: {
                                JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                totalPages = JsonUtils.getInt(data, "pages", 0);

                                JSONArray jsonArray = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                ArrayList<Good> merchandises = JsonParser2.parseMerchandises(jsonArray);
                                // Goods are appended, never replaced. A reload therefore relies on
                                // the caller clearing goodsList first.
                                goodsList.addAll(merchandises);
                                LogUtils.logError(tag, "mList", goodsList.toString());
                                handler.sendEmptyMessage(1003);
                                break;
                            }

                            // Status 1 sends the user to the login screen, and the list state is
                            // left as it is.
                            case 1: {
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            }

                            default: {
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置佣金（批量或单个）
     */
    private void submitCommission(final int type, String shopMerchandiseIds) {
        // Reads all three popup inputs. Blank fields become "0". Each value must parse as an
        // integer below 100, and the three together must not exceed 100.
        String commission = fullCommissionInput.getText().toString().trim();
        String directReward = directRewardInput.getText().toString().trim();
        String indirectReward = indirectRewardInput.getText().toString().trim();

        if (StringUtils.isEmpty(commission)) {
            commission = "0";
        }

        if (type == 1 && StringUtils.isEmpty(commission)) {
            showToast("直接出售店铺佣金比例不能为空");
            return;
        }

        // Every Integer.parseInt call sits inside this try, so any non-integer text gives one
        // "enter a valid integer" toast and nothing is sent.
        try {
        if (Integer.parseInt(commission) >= 100) {
            showToast("设置佣金比例不能大于100");
            return;
        }

        if (StringUtils.isEmpty(directReward)) {
            directReward = "0";
        }

        if (type == 1 && StringUtils.isEmpty(directReward)) {
            showToast("直接伙伴奖励比例不能为空");
            return;
        }

        if (Integer.parseInt(directReward) >= 100) {
            showToast("直接伙伴奖励比例不能大于100");
            return;
        }

        if (StringUtils.isEmpty(indirectReward)) {
            indirectReward = "0";
        }

        if (type == 1 && StringUtils.isEmpty(indirectReward)) {
            showToast("间接伙伴奖励比例不能为空");
            return;
        }

        if (Integer.parseInt(indirectReward) >= 100) {
            showToast("间接伙伴奖励比例不能大于100");
            return;
        }

        // Values 50, 30 and 20 add up to 100 and pass. Values 50, 30 and 21 add up to 101 and are
        // rejected. A single 100 has already been rejected by the per-field checks.
        if ((Integer.parseInt(commission) + Integer.parseInt(directReward) + Integer.parseInt(indirectReward)) > 100) {
            showToast("佣金之和不能大于100");
            return;
        }
        } catch (NumberFormatException e) {
            showToast("请输入有效的整数");
            return;
        }

        // The popup is closed only after validation passes. A rejected entry leaves it open so the
        // user can correct it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();

            String url = "";
            LogUtils.logError(tag, "shopGoodId", shopMerchandiseIds);
            // The three percentages and a fixed extensionReward of 1 are sent on both paths. Only
            // the id parameter name and the endpoint depend on type.
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.
                    addParam("commission", commission).
                    addParam("directMerchandiseCommission", directReward).
                    addParam("secondMerchandiseCommission", indirectReward).
                    addParam("extensionReward", String.valueOf(1));

            // Type 1 (batch) sends the comma-joined ids as shopMerchandiseIds. Type 2 (single)
            // sends one id as shopMerchandiseId.
            if (type == 1) {
                builder.addParam("shopMerchandiseIds", shopMerchandiseIds);
                url = "http://api.shop.example/agent/manager/commission-setting-batch";
            } else if (type == 2) {
                builder.addParam("shopMerchandiseId", shopMerchandiseIds);
                url = "http://api.shop.example/agent/manager/commission-setting-single";
            }

            builder.url(url).build().
                    execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);

                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (statusCode) {
                                case 0: {
                                    if (jsonObject != null) {
                                        if (goodsList != null && goodsList.size() > 0) {
                                            // The list is cleared before reloading, so the
                                            // refreshed page 1 replaces the rows instead of being
                                            // appended to them.
                                            goodsList.clear();
                                        }
                                    }

                                    pageIndex = 1;
                                    // Page 1 bumps loadGeneration, so load-more responses still in
                                    // flight from before the save are ignored.
                                    loadPage(pageIndex);
                                    showToast(getString(R.string.success_set_commission));
                                    break;
                                }

                                case 1: {
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                }

                                default: {
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    break;
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onLoadMore() {
        // pageIndex is advanced before the request. A failure or being offline rolls it back so
        // the page is not skipped.
        pageIndex += 1;
        loadPage(pageIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error: {
                setErrorState(false);
                // Retries the same pageIndex that failed. For page 1, the failure path leaves
                // pageIndex at 1.
                loadPage(pageIndex);
                break;
            }

            case R.id.title_back: {
                finish();
                break;
            }

            case R.id.common_no_network: {
                if (!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadPage(pageIndex);
                }
                break;
            }

            case R.id.setcomm_button: {
                if (submitEnabled) {
                    if (!ListUtils.isEmpty(goodsList)) {
                        // The ids are joined into a string before the checked map is cleared on
                        // the next line, so clearing does not change what gets submitted.
                        showCommissionDialog(1, collectSelectedIds(adapter.getCheckedStates()));
                        adapter.getCheckedStates().clear();
                        adapter.notifyDataSetChanged();
                        // Called by hand after clearing so the button returns to its disabled look
                        // and submitEnabled becomes false.
                        onSelectionChanged();
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Turns each key of the checked-state map (a list position) into that good's shop goods id.
     * For example, keys 0 and 2 give the ids of goodsList items 0 and 2, joined by
     * ArrayUtils.joinIds. Every key is used, whatever its Boolean value.
     */
    private String collectSelectedIds(HashMap<Integer, Boolean> selectedStates) {
        if (selectedIds != null) {
            selectedIds.clear();
        }

        for (int position : selectedStates.keySet()) {
            Good good = goodsList.get(position);
            String shopGoodId = good.getShopGoodId();
            selectedIds.add(shopGoodId);
        }

        return ArrayUtils.joinIds(selectedIds);
    }

    private void showCommissionDialog(final int type, final String ids) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_set_commission, null);
        // The popup is 80 px narrower than the screen and focusable, so its EditTexts can take
        // keyboard input.
        popupWindow = new PopupWindow(popupView, DisplayUtils2.getScreenWidth(this) - 80, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Dims the activity behind the popup. PopupDismissListener sets the alpha back to 1.0.
        ViewUtils.setWindowAlpha(this, 0.8f);

        fullCommissionInput = (EditText) popupView.findViewById(R.id.full_shop_commission);
        directRewardInput = (EditText) popupView.findViewById(R.id.direct_reward);
        indirectRewardInput = (EditText) popupView.findViewById(R.id.indirect_reward);

        Button okButton = (Button) popupView.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) popupView.findViewById(R.id.dialog_cancel);

        // Only the single-good popup is prefilled from the fetched commission. The batch popup
        // opens with the layout's empty inputs.
        if (type == 2 && shopCommission != null) {
            fillCommissionFields(shopCommission);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type and ids are captured when the popup opens, so a selection change while it
                // is open does not alter what is submitted.
                submitCommission(type, ids);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupDismissListener());
        popupWindow.showAtLocation(loadMoreListView, Gravity.CENTER, 0, 0);
    }

    /**
     * Copies each non-empty stored percentage into its input and puts the cursor after the text.
     * Empty values leave the input blank, and submitCommission later reads it as 0.
     */
    private void fillCommissionFields(Commission commission) {
        if (commission != null) {
            String merchandiseCommission = commission.getMerchandiseCommission();
            if (!StringUtils.isEmpty(merchandiseCommission)) {
                fullCommissionInput.setText(merchandiseCommission);
                Editable etext = fullCommissionInput.getText();
                int position = etext.length();
                fullCommissionInput.setSelection(position);
            }

            if (!StringUtils.isEmpty(commission.getDirectMerchandiseCommission())) {
                directRewardInput.setText(commission.getDirectMerchandiseCommission());
                Editable etext = directRewardInput.getText();
                int position = etext.length();
                directRewardInput.setSelection(position);
            }

            if (!StringUtils.isEmpty(commission.getSecondMerchandiseCommission())) {
                indirectRewardInput.setText(commission.getSecondMerchandiseCommission());
                Editable etext = indirectRewardInput.getText();
                int position = etext.length();
                indirectRewardInput.setSelection(position);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the size of goodsList are ignored.
        if (position < goodsList.size()) {
            Good good = goodsList.get(position);
            String url = "";
            // Group-buy goods open their group-on buy link, and other goods use markCode. An empty
            // link opens nothing.
            if (good.isGroupBuy()) {
                url = good.getGroupOn().getBuyLink();
            } else {
                url = good.getMarkCode();
            }

            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // An empty checked map shows the gray outlined style and disables submission. One or more
        // entries show the blue filled style and enable it.
        if (MapUtils.isEmpty(adapter.getCheckedStates()) || adapter.getCheckedStates().size() <= 0) {
            submitButton.setBackgroundResource(R.drawable.common_button_gray_line_shape);
            submitButton.setTextColor(getResources().getColor(R.color.common_blue));
            submitEnabled = false;
        } else {
            submitButton.setBackgroundResource(R.drawable.common_round_blue_shape);
            submitButton.setTextColor(getResources().getColor(R.color.white));
            submitEnabled = true;
        }
    }

    /**
     * Fetches one good's current commission, then opens the single-good popup prefilled with it.
     * The popup appears only after this response arrives, never directly from the click.
     */
    private void loadCommission(final int position) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();

            String shopMerchandiseId = goodsList.get(position).getShopGoodId();
            OkHttpClientManager.getBuilder().
                    addParam("shopMerchandiseId", shopMerchandiseId).
                    url("http://api.shop.example/agent/manager/merchandise-commission").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "commissionInfo", response);

                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0: {
                            JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // Stored before the popup opens because showCommissionDialog reads
                            // shopCommission for type 2.
                            shopCommission = JsonParser2.parseShopCommission(data);

                            if (goodsList != null && goodsList.size() > 0) {
                                Good good = goodsList.get(position);
                                String id = good.getShopGoodId();
                                showCommissionDialog(2, id);
                            }
                            break;
                        }

                        case 1: {
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        }

                        default: {
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCommissionSetClick(int position) {
        loadCommission(position);
    }

    /**
     * PopupWindow消失监听器
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Undoes the dimming from showCommissionDialog. Nulling the field marks that no popup
            // is open.
            ViewUtils.setWindowAlpha(BatchSettingActivity.this, 1.0f);
            popupWindow = null;
        }
    }

    /**
     * 更新UI页面的Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003: {
                    // An empty result hides the list and the submit button and shows the view
                    // found under common_no_message.
                    if (goodsList != null && goodsList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }

                case 1004: {
                    // A failed first page shows the error view. A failed later page steps
                    // pageIndex back so the next load-more retries that page.
                    if (pageIndex == 1) {
                        setErrorState(true);
                    } else {
                        pageIndex -= 1;
                    }
                    break;
                }
            }
        }
    };
}
