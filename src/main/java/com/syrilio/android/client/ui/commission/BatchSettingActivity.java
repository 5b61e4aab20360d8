/*
 * Lists the shop's merchandise ten items per page and lets the user set commission ratios either
 * for all ticked items at once or for a single item, in a centred popup dialog. Setup runs as
 * onCreate → initViews → initData, and initData issues the first page request. Tick state lives in
 * the adapter's selection map, and onSelectionChanged keeps hasSelection and the button style in
 * step with it. showCommissionDialog rebinds the three ratio EditText fields on every call, and
 * submitCommission reads those fields, so it only works once a dialog has been shown. Network
 * results arrive in callback objects built with this activity.
 */
package com.syrilio.android.client.ui.commission;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.MerchandiseAdapter;
import com.syrilio.android.client.model.Commission;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.PostRequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.JoinUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 批量设置佣金Activity
 */
public class BatchSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        MerchandiseAdapter.OnSelectionChangedListener, MerchandiseAdapter.OnItemActionListener,
        LoadMoreListView.OnLoadMoreListener {

    // 标题相关控件
    private ImageView backImage;
    private TextView titleText;
    private EditText fullShopCommissionEdit;
    private EditText directRewardEdit;
    private EditText indirectRewardEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews chains into initData, so this one call does all of the screen's setup.
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be inflated before any of the findViewById lookups below, or they would
        // all return null.
        setContentView(R.layout.activity_batch_set);
        backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        listView = (LoadMoreListView) findViewById(R.id.commsettings_list);
        commissionButton = (Button) findViewById(R.id.setcomm_button);
        noNetworkView = findViewById(R.id.common_no_network);
        noMessageView = findViewById(R.id.common_no_message);
        errorView = findViewById(R.id.common_error);
        // initData uses every view bound above, so it has to run last.
        initData();
    }

    @Override
    protected void initData() {
        // This runs while merchandises is still null, so loadMerchandise takes its empty-list
        // branch: it resets totalPages to 1 and shows the full-screen loading state.
        loadMerchandise(page);
        merchandises = new ArrayList<Merchandise>();
        // The adapter holds this same list instance, so items added to merchandises appear once
        // the adapter is notified.
        adapter = new MerchandiseAdapter(this, merchandises, 2);
        adapter.setOnSelectionChangedListener(this);
        adapter.setOnItemActionListener(this);
        listView.setLoadMoreListen(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        titleText.setText("批量设置");
        commissionButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        errorView.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);
    }

    // 货品列表网络请求
    private void loadMerchandise(int page) {
        // A page past the known total is refused before any network work. For example, with
        // totalPages 3 and page 4, the code shows a last-page toast and stops the footer spinner.
        // A totalPages of 0 skips this guard and lets the request go out.
        if (page > totalPages && totalPages != 0) {
            showToast(getString(R.string.request_last));
            listView.loadComplete();
        } else {
            if (!NetworkUtils.isConnected(this)) {
                if (page == 1) {
                    // With no network, a failed first page swaps in the full-screen no-network
                    // view, and tapping that view retries through onClick.
                    showNoNetworkView(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    // onLoadMore has already pre-incremented page, so it is stepped back here. For
                    // example, page 2 becomes 3 in onLoadMore, the request fails, and page returns
                    // to 2, so the next scroll asks for page 3 again.
                    this.page = page - 1;
                }
                listView.loadComplete();
            } else {
                // Only an empty list (first load or retry) gets the full-screen loading state.
                // Later pages rely on the list's own load-more indicator.
                if (merchandises == null || merchandises.size() == 0) {
                    totalPages = 1;
                    showNoMessageView(false);
                    showLoading();
                }
                // The request is a GET with the page number and a fixed page size of 10.
                HttpClient.get()
                        .addParam("page", String.valueOf(page))
                        .addParam("perPage", String.valueOf(10))
                        .url("http://api.shop.example/agent/manager/search-merchandise").build()
                        .execute(new MerchandiseListCallback(this));
            }
        }
    }

    /**
     * settingType 1 sends the joined ids of the ticked items to the batch endpoint, and
     * settingType 2 sends a single id to the single endpoint. A blank field counts as 0. Each
     * ratio must be under 100, and the three together may total at most 100. Any failed check
     * shows a toast and sends nothing.
     */
    private void submitCommission(final int settingType, String shopMerchandiseIds) {
        String commission = fullShopCommissionEdit.getText().toString().trim();
        String directReward = directRewardEdit.getText().toString().trim();
        String indirectReward = indirectRewardEdit.getText().toString().trim();
        if (StringUtils.isEmpty(commission)) {
            commission = "0";
        }
        if (settingType == 1 && StringUtils.isEmpty(commission)) {
            showToast("直接出售店铺佣金比例不能为空");
        } else {
            // Exactly 100 is refused for a single ratio, even though the sum check below does
            // allow a total of 100.
            if (Integer.parseInt(commission) >= 100) {
                showToast("设置佣金比例不能大于100");
            } else {
                if (StringUtils.isEmpty(directReward)) {
                    directReward = "0";
                }
                if (settingType == 1 && StringUtils.isEmpty(directReward)) {
                    showToast("直接伙伴奖励比例不能为空");
                } else {
                    if (Integer.parseInt(directReward) >= 100) {
                        showToast("直接伙伴奖励比例不能大于100");
                    } else {
                        if (StringUtils.isEmpty(indirectReward)) {
                            indirectReward = "0";
                        }
                        if (settingType == 1 && StringUtils.isEmpty(indirectReward)) {
                            showToast("间接伙伴奖励比例不能为空");
                        } else {
                            if (Integer.parseInt(indirectReward) >= 100) {
                                showToast("间接伙伴奖励比例不能大于100");
                            } else {
                                // Worked example: 30 + 40 + 30 = 100 passes, while 30 + 40 + 31 =
                                // 101 is refused.
                                int sumOfCommission = Integer.parseInt(commission) + Integer.parseInt(directReward) + Integer.parseInt(indirectReward);
                                if (sumOfCommission > 100) {
                                    showToast("佣金之和不能大于100");
                                } else {
                                    if (!NetworkUtils.isConnected(this)) {
                                        showToast(getString(R.string.request_check_net));
                                    } else {
                                        showLoading();
                                        String url = "";
                                        LogUtils.log(TAG, "shopGoodId", shopMerchandiseIds);
                                        PostRequestBuilder builder = HttpClient.post();
                                        builder.addParam("commission", commission)
                                                .addParam("directMerchandiseCommission", directReward)
                                                .addParam("secondMerchandiseCommission", indirectReward)
                                                .addParam("extensionReward", String.valueOf(1));
                                        // Only the id parameter name and the endpoint differ
                                        // between the two modes; the three ratio parameters are
                                        // the same.
                                        if (settingType == 1) {
                                            builder.addParam("shopMerchandiseIds", shopMerchandiseIds);
                                            url = "http://api.shop.example/agent/manager/commission-setting-batch";
                                        } else if (settingType == 2) {
                                            builder.addParam("shopMerchandiseId", shopMerchandiseIds);
                                            url = "http://api.shop.example/agent/manager/commission-setting-single";
                                        }
                                        builder.url(url).build().execute(new CommissionSubmitCallback(this));
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * dialog points to the open popup and is set to null by DialogDismissListener when the popup
     * closes.
     */
    PopupWindow dialog;
    Button commissionButton;
    /**
     * When present, defaultSetting is used to prefill the dialog for single-item setting
     * (settingType 2).
     */
    Commission defaultSetting;
    ArrayList<Merchandise> merchandises;
    MerchandiseAdapter adapter;
    // 当前页数
    int page = 1;
    // 总页数
    int totalPages = 1;

    // 监听属性start    =======================================================
    /**
     * 监听LoadMoreListView 加载更多数据
     */
    @Override
    public void onLoadMore() {
        // page is pre-incremented before the request, and loadMerchandise steps it back if there
        // is no network.
        loadMerchandise(++page);
    }

    /**
     * 监听各按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:// 返回
                finish();
                break;
            case R.id.setcomm_button:// 批量设置
                // The button only acts when something is ticked and the list has items. Otherwise
                // the tap does nothing.
                if (hasSelection && !ListUtils.isEmpty(merchandises)) {
                    // The ids string is built before the selection is cleared on the next line.
                    // Doing it in the other order would send an empty id list.
                    showCommissionDialog(1,getSelectedIdsText(adapter.getSelection()));
                    adapter.getSelection().clear();
                    adapter.notifyDataSetChanged();
                    // Called by hand so the button returns to its gray, unselected look.
                    onSelectionChanged();
                }
                break;
            case R.id.common_error:// 加载错误
                showErrorView(false);
                // Retries the same page that failed, not the next one.
                loadMerchandise(page);
                break;
            case R.id.common_no_network:// 无网络连接
                if (!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    showNoNetworkView(false);
                    loadMerchandise(page);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取所有选中条目的对应的id的字符串,用于网络请求
     *
     * @param selection 条目被选中的状态
     */
    private String getSelectedIdsText(HashMap<Integer, Boolean> selection) {
        // selectedIds is reused across calls, so it is emptied first and stale ids are not resent.
        if (selectedIds != null) {
            selectedIds.clear();
        }
        // The map keys are list positions, and every key is taken whatever its Boolean value. For
        // example, keys {0, 2} yield the ids of items 0 and 2, in the map's iteration order.
        Set<Integer> keySet = selection.keySet();
        for (int key : keySet) {
            String id = merchandises.get(key).getId();
            selectedIds.add(id);
        }
        return JoinUtils.join(selectedIds);
    }

    /**
     * 显示设置佣金Dialog
     *
     * @param settingType settingType=1:批量设置所选商品的佣金比例
     *                    settingType=2:设置单个商品的佣金比例,并预填该商品当前的设置
     * @param ids         商品的id,批量设置时为多个id拼接的字符串
     */

    final void showCommissionDialog(int settingType, String ids) {
        // Each call inflates a fresh dialog view and rebinds the three ratio fields. This is why
        // submitCommission always reads the dialog currently on screen.
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_dialog_set_commission, null);
        // The popup is 80 px narrower than the screen and focusable, so its text fields can take
        // keyboard input.
        dialog = new PopupWindow(view, ScreenUtils.getScreenWidth(this) - 80,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        dialog.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Dims the window to 0.8 alpha while the popup is open. DialogDismissListener restores it
        // to 1.
        ListViewUtils.setBackgroundAlpha(this, 0.8f);
        fullShopCommissionEdit = (EditText) view
                .findViewById(R.id.full_shop_commission);
        directRewardEdit = (EditText) view.findViewById(R.id.direct_reward);
        indirectRewardEdit = (EditText) view.findViewById(R.id.indirect_reward);
        Button okButton = (Button) view.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancle);
        // Only single-item setting is prefilled, and only once defaultSetting holds a value. The
        // batch dialog starts blank.
        if (settingType == 2) {
            if (defaultSetting != null) {
                fillDialogFields(defaultSetting);
            }
        }
        okButton.setOnClickListener(new DialogOkListener(this, settingType, ids));
        cancelButton.setOnClickListener(new DialogCancelListener(this));
        dialog.setOnDismissListener(new DialogDismissListener());
        // listView supplies the window the popup attaches to, and the popup is centred on screen.
        dialog.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    /**
     * 将已有的佣金设置填入对话框的输入框
     */
    private void fillDialogFields(Commission commission) {
        // Each non-empty value is written into its field with the cursor moved to the end. Empty
        // values leave the field blank, which submitCommission then treats as 0.
        if (commission != null) {
            String commisionStr = commission.getCommission();
            if (!StringUtils.isEmpty(commisionStr)) {
                fullShopCommissionEdit.setText(commisionStr);
                Editable etext = fullShopCommissionEdit.getText();
                int position = etext.length();
                fullShopCommissionEdit.setSelection(position);
            }
            if (!StringUtils.isEmpty(commission.getDirectReward())) {
                directRewardEdit.setText(commission.getDirectReward());
                Editable etext = directRewardEdit.getText();
                int position = etext.length();
                directRewardEdit.setSelection(position);
            }
            if (!StringUtils.isEmpty(commission.getIndirectReward())) {
                indirectRewardEdit.setText(commission.getIndirectReward());
                Editable etext = indirectRewardEdit.getText();
                int position = etext.length();
                indirectRewardEdit.setSelection(position);
            }
        }
    }

    /**
     * 监听LoadMoreListView 各条目点击事件
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Positions at or past the end of the list, such as an extra row the list view adds, are
        // ignored.
        if (position < merchandises.size()) {
            Merchandise merchandise = merchandises.get(position);
            String url;
            // A source's detail URL is preferred over the shop URL. If the chosen URL is empty,
            // nothing opens.
            if (merchandise.hasSource()) {
                url = merchandise.getSource().getDetailUrl();
            } else {
                url = merchandise.getShopUrl();
            }
            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * 监听LoadMoreListView 的checkBox的状态
     */
    private boolean hasSelection = false;

    @Override
    public void onSelectionChanged() {
        // The button turns blue only when the selection map has at least one entry. Otherwise it
        // goes back to gray with blue text.
        boolean empty = MapUtils.isEmpty(adapter.getSelection());
        if (!empty && adapter.getSelection().size() > 0) {
            commissionButton.setBackgroundResource(R.drawable.common_round_blue_shape);
            commissionButton.setTextColor(getResources().getColor(R.color.white));
            hasSelection = true;
        } else {
            commissionButton.setBackgroundResource(R.drawable.common_button_gray_line_shape);
            commissionButton.setTextColor(getResources().getColor(R.color.common_blue));
            hasSelection = false;
        }
    }

    /**
     * 查询单个商品当前的佣金设置
     */

    private void fetchMerchandiseCommission(int position) {
        // The item's id is read from the list by position, and that position is passed on to the
        // callback along with the request.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            String id = merchandises.get(position).getId();
            HttpClient.get().addParam("shopMerchandiseId", id)
                    .url("http://api.shop.example/agent/manager/merchandise-commission")
                    .build().execute(new MerchandiseCommissionCallback(this, position));
        }
    }

    private ArrayList<String> selectedIds = new ArrayList<String>();

    @Override
    public void onItemAction(int position) {
        // The adapter's per-item action triggers a lookup of that item's current commission.
        fetchMerchandiseCommission(position);
    }

    // 监听属性end    =======================================================
    // Handler start =====================================================
    Handler handler = new ActivityHandler(this);
    // Handler end 　===================================================

    /**
     * Dialog消失监听
     */
    class DialogDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Restores full window alpha after the 0.8 dim applied when the dialog was shown. It
            // then drops the popup reference so a new dialog can be built.
            ListViewUtils.setBackgroundAlpha(BatchSettingActivity.this, 1f);
            dialog = null;
        }
    }

}
