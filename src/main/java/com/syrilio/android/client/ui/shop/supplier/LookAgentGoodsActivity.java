/*
 * Shows the goods the current supplier is acting as agent for, as a paged list that grows as the
 * user scrolls. One of five sort buttons sets a numeric sort code, and each tap clears the list
 * and reloads it from page 1. Each row can cancel the agency after a confirmation dialog, or be
 * assigned shop categories from a multi-select dialog; onResume reloads the categories behind that
 * dialog. Network callbacks post message 1003 or 1004 to the handler, which switches between list,
 * empty and error views and rolls back the page counter on failure. The mutable fields page,
 * totalPages, sortType, goodsList and categoryList are shared by all these paths.
 */
package com.syrilio.android.client.ui.shop.supplier;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortBatchAdapter;
import com.syrilio.android.client.adapter.goods.GoodsAdapter3;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 正在代理的商品
 */
public class LookAgentGoodsActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
        GoodsAdapter3.OnCancelAgentListener, GoodsAdapter3.OnCategoryClickListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private TextView titleName;
    /**
     * There are five sort buttons. Each one cycles between a down and an up state; the tapped
     * button is marked checked and the other four are set back to normal in onClick.
     */
    private CheckButton timeCheckBtn;
    private CheckButton priceCheckBtn;
    private CheckButton salesVolumeCheckBtn;
    private CheckButton storeCheckBtn;
    private CheckButton commissionCheckBtn;

    /**
     * Built around the same goodsList instance, so appending, clearing or removing goods is shown
     * after notifyDataSetChanged without handing the adapter a new list.
     */
    private GoodsAdapter3 goodsAdapter;
    /**
     * A new adapter is created each time the category dialog opens. updateCategory reads its
     * checked states, so it only works after showCategoryDialog has run, which its confirm button
     * guarantees.
     */
    private SortBatchAdapter categoryAdapter;

    /**
     * Read from preferences in initData and again in onResume. In onResume a null value sends the
     * user to login instead of loading categories.
     */
    private Shop shopInfo;
    /**
     * Pages are appended here as they arrive. refreshGoods clears it, and a successful cancel
     * removes one entry.
     */
    private ArrayList<Good> goodsList;
    /**
     * Replaced by a new empty list at the start of every loadCategories call and filled when the
     * response arrives. Its indexes line up with the row positions of categoryAdapter.
     */
    private ArrayList<SortInfo> categoryList;

    // 初始页码
    private int page = 1;
    // 总页数
    private int totalPages = 1;

    // 排序字段
    private int sortType = 1;
    // 供应商id
    private String supplierId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews binds the views and then calls initData, so listeners, adapter setup and the
        // first page request all happen inside onCreate.
        initViews();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_look_for_agent);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        timeCheckBtn = (CheckButton) findViewById(R.id.time_checkBtn);
        priceCheckBtn = (CheckButton) findViewById(R.id.price_checkBtn);
        salesVolumeCheckBtn = (CheckButton) findViewById(R.id.sales_volume_checkBtn);
        storeCheckBtn = (CheckButton) findViewById(R.id.store_checkBtn);
        commissionCheckBtn = (CheckButton) findViewById(R.id.commission_checkBtn);

        // The list, the no-network view, the error view and the empty-message view are assigned
        // here but declared outside this file. The handler and loadGoods depend on them being
        // bound before any request returns.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);

        // common_network is the no-network view, whose click retries when online. common_message
        // is the view the handler shows when a successful load leaves the list empty.
        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);

        // Must come after the findViewById calls, because initData attaches listeners to these
        // views.
        initData();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleName.setText("正在代理的商品");
        timeCheckBtn.setOnClickListener(this);
        priceCheckBtn.setOnClickListener(this);
        salesVolumeCheckBtn.setOnClickListener(this);
        storeCheckBtn.setOnClickListener(this);
        commissionCheckBtn.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        // The time button starts in the down, checked state to match the initial sortType of 1. In
        // onClick, the down state of the time button corresponds to code 1.
        timeCheckBtn.setmIsDown(true);
        timeCheckBtn.setChecked(true);
        timeCheckBtn.refreshDrawableState();

        Intent intent = getIntent();
        if (intent != null) {
            // Only a non-empty extra is stored. Otherwise supplierId keeps its current value and
            // is still appended to the goods URL in loadGoods.
            if (!StringUtils.isEmpty(intent.getStringExtra("supplier_id"))) {
                supplierId = intent.getStringExtra("supplier_id");
                LogUtils.logError(tag, "supplierId", supplierId);
            }
        }

        shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);

        goodsList = new ArrayList<>();
        // The adapter reports cancel and category taps back through onCancelAgent and
        // onCategoryClick, which open the matching dialogs.
        goodsAdapter = new GoodsAdapter3(this, goodsList);
        goodsAdapter.setCancelAgentListener(this);
        goodsAdapter.setCategoryListener(this);
        loadMoreListView.setAdapter(goodsAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);

        // Loads page 1 with the default sortType of 1.
        refreshGoods();
    }

    /**
     * Runs after onCreate and again whenever the screen returns to the front. Categories are
     * therefore fetched again each time, so the category dialog uses a fresh list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);
        if (shopInfo == null) {
            AppManager.getInstance().returnToLogin(this);
        } else {
            loadCategories();
        }
    }

    /**
     * 显示代理的商品
     *
     * @param page = 页码
     * @param sort = 排序字段
     */
    private void loadGoods(int page, int sort) {
        // A totalPages of 0 means the server sent no "pages" value; the guard is then skipped and
        // the request goes ahead. Example: pages=3 and the user scrolls past page 3, so onLoadMore
        // makes page 4, 4 > 3, and no-more-data is shown. The page field stays at 4 until
        // refreshGoods resets it.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.setNoMoreData();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network, a first page shows the no-network state. A later page shows a toast
            // and rolls back the field page (this.page, because the parameter shadows it), so the
            // next scroll asks for the same page again.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page--;
            }
            // Ends the list's loading state so that load-more can fire again. Without this the
            // footer would stay busy.
            loadMoreListView.onLoadComplete();
            return;
        }
        // An empty list means a first load. It resets totalPages, hides the list and shows
        // progress; later pages keep the current rows visible while loading.
        if (goodsList == null || goodsList.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        String url = "https://api.shop.example/supplier/manager/merchandise/" + supplierId;
        // Query parameters are the sort code, the 1-based page and a fixed page size of 10.
        OkHttpClientManager.getBuilder()
                .addParam("sort", String.valueOf(sort))
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        loadMoreListView.onLoadComplete();
                        // The handler turns 1004 into the error view on page 1, or into a page--
                        // rollback on later pages.
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        loadMoreListView.onLoadComplete();
                        LogUtils.logError(tag, "onSuccess", response);
                        // A body that cannot be parsed falls back to an empty object, so
                        // statusCode reads as -1. That goes to the default branch, which shows the
                        // "msg" value (empty if missing) and sends 1004.
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:// 获取成功
                                JSONObject dataJson = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                // Refreshed on every successful page, using the server's count. A
                                // missing value gives 0, which disables the end-of-data guard at
                                // the top.
                                totalPages = JsonUtils.getInt(dataJson, "pages", 0);
                                JSONArray listJson = JsonUtils.getJSONArray(dataJson, "source", new JSONArray());
                                ArrayList<Good> list = JsonParser2.parseMerchandises(listJson);
                                // Appends rather than replaces. refreshGoods is what clears the
                                // list before a new sort or a retry.
                                goodsList.addAll(list);
                                LogUtils.logError(tag, "mList", goodsList.toString());
                                handler.sendEmptyMessage(1003);
                                break;
                            case 1:// Token过期/无效
                                // Token failure only opens login. No 1004 is sent, so the page
                                // counter and the visible state stay as they were.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    /**
     * 加载店铺分类
     */
    private void loadCategories() {
        // The list is swapped for an empty one before the request. Until the response arrives, or
        // for good if it fails, showCategoryDialog finds it empty and shows the failure toast.
        categoryList = new ArrayList<>();
        String url = "https://api.shop.example/shop-category/manager/my-merchandise";
        // Only the first page of up to 20 categories is requested; no other pages are fetched.
        OkHttpClientManager.getBuilder()
                .url(url)
                .addParam("page", String.valueOf(1))
                .addParam("perPage", String.valueOf(20))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        if (code == 0) {// 获取成功
                            JSONObject dataJson = JsonUtils.getJSONObject(json, "data", new JSONObject());
                            JSONArray listJson = JsonUtils.getJSONArray(dataJson, "source", new JSONArray());
                            ArrayList<SortInfo> list = JsonParser2.parseCategories3(listJson);
                            // Appends to the list created at the start of this call, so a repeated
                            // onResume does not leave duplicates.
                            categoryList.addAll(list);
                        }
                    }
                });
    }

    /**
     * 取消正在代理的商品
     *
     * @param position = 所在的position
     */
    private void cancelAgent(int position) {
        // Checked before anything is read or shown. Offline, the toast appears and no progress is
        // shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        // The good is captured when the dialog is confirmed. On success it is removed by object,
        // not by position.
        final Good good = goodsList.get(position);
        // This local variable shadows the field. The value comes from the good's own getShopId and
        // is sent as supplierShopId.
        String supplierId = good.getShopId();
        String id = good.getShopGoodId();
        String url = "https://api.shop.example/merchandise/manager/cancel-single";
        showProgress();
        PostBuilder builder = OkHttpClientManager.getPostBuilder();
        builder.url(url)
                .addParam("supplierShopId", supplierId)
                .addParam("shopMerchandiseId", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onResponse", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:// 成功
                                // Only the local row is removed; no reload is done. The adapter is
                                // refreshed so the row disappears at once.
                                goodsList.remove(good);
                                goodsAdapter.notifyDataSetChanged();
                                showToast(getString(R.string.success_good_unagent));
                                break;
                            case 1:// Token过期/无效
                                showToast(getString(R.string.request_overdue));
                                openActivity(LoginActivity.class);
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 设置商品所属店铺分类
     *
     * @param position = 所在的position
     */
    private void updateCategory(int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        // Keys of the checked-state map are treated as positions in categoryList, and the category
        // id at each key is collected.
        HashMap<Integer, Boolean> states = categoryAdapter.getCheckedStates();
        ArrayList<String> checkList = new ArrayList<>();
        if (!MapUtils.isEmpty(states)) {
            for (Map.Entry<Integer, Boolean> entry : states.entrySet()) {
                Integer key = entry.getKey();
                checkList.add(categoryList.get(key).getId());
            }
        }
        // When nothing was collected the method returns with a toast before any progress or
        // request.
        if (checkList.size() <= 0) {
            showToast(getString(R.string.classification_choose_please));
            return;
        }
        showProgress();
        String url = "https://api.shop.example/merchandise/manager/batch-update-merchandise-category";
        PostBuilder builder = OkHttpClientManager.getPostBuilder();
        for (int i = 0; i < checkList.size(); i++) {
            // Each id is sent as its own repeated "categoryIds" header, and an empty id becomes
            // "0". Example: ids "5" and "" give two headers, categoryIds: 5 and categoryIds: 0.
            String id = StringUtils.isEmpty(checkList.get(i)) ? "0" : checkList.get(i);
            builder.addHeader(new Header("categoryIds", id));
        }
        // position is the goods row that opened the dialog. Exactly one merchandise id is sent per
        // call.
        builder.addParam("shopMerchandiseIds", goodsList.get(position).getShopGoodId())
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onResponse", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:// 成功
                                // Success only shows a toast; goodsList is not reloaded or
                                // changed.
                                showToastById(R.string.classification_complete);
                                break;
                            case 1:// 未登录或密码过期
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 刷新商品
     */
    private void refreshGoods() {
        // Clearing first makes loadGoods see an empty list and take its first-page path:
        // totalPages reset, list hidden, progress shown.
        if (!ListUtils.isEmpty(goodsList)) {
            goodsList.clear();
        }
        // Resetting page and totalPages lets the end-of-data guard in loadGoods pass for page 1.
        page = 1;
        totalPages = 1;
        loadGoods(page, sortType);
    }

    /**
     * 显示取消通路商品界面
     *
     * @param position = 所在的position
     */
    private void showCancelDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        // A 50 px side padding on the decor view together with a MATCH_PARENT width gives a
        // full-width dialog with side margins.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        // 点击确定
        TextView textView = (TextView) view.findViewById(R.id.tips);
        // The dialog is shown before its text and listeners are set. This works because the views
        // are changed in place on the inflated layout.
        textView.setText("确定取消代理商品吗?");
        Button affirm = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        affirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before cancelAgent, so its progress indicator is not
                // covered by the dialog. cancelAgent checks the network again itself.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                cancelAgent(position);
            }
        });
        // 点击取消
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * 显示设置商品所在店铺分类界面
     *
     * @param position = 所在的position
     */
    private void showCategoryDialog(final int position) {
        // An empty categoryList means the onResume load has not finished or has failed; in that
        // case no dialog is built.
        if (ListUtils.isEmpty(categoryList)) {
            showToastById(R.string.fail_get_category_info);
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_batch, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        // The adapter is new on each opening, so checked states do not carry over from an earlier
        // dialog. updateCategory reads this instance.
        categoryAdapter = new SortBatchAdapter(categoryList, this);
        ListView sortListView = (ListView) view.findViewById(R.id.sort_list);
        sortListView.setAdapter(categoryAdapter);
        sortListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the category row and shadows the goods position of the
                // enclosing method. The adapter's rows must tag their CheckBox with that Integer
                // position, or findViewWithTag returns null.
                CheckBox checkBox = (CheckBox) view.findViewWithTag(position);
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        // 点击确定
        Button affirm = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        affirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // Uses the outer goods position captured when the dialog was opened, not a
                // category row.
                updateCategory(position);
            }
        });
        // 点击取消
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // For a sort button, a button already down switches to up and uses the even code;
        // otherwise it goes down and uses the odd code. The pairs are time 1/2, sales 3/4, stock
        // 5/6, price 7/8 and commission 11/12. Example: the first tap on price sets down and 7,
        // the second sets up and 8.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.time_checkBtn:// 时间
                if (timeCheckBtn.getIsDown()) {
                    timeCheckBtn.setmIsUp(true);
                    timeCheckBtn.refreshDrawableState();
                    sortType = 2;
                } else {
                    timeCheckBtn.setmIsDown(true);
                    timeCheckBtn.refreshDrawableState();
                    sortType = 1;
                }
                // Starts the reload with the new sortType. The button states are set afterwards,
                // but the request is asynchronous, so this order does not affect the result.
                refreshGoods();
                timeCheckBtn.setChecked(true);
                timeCheckBtn.refreshDrawableState();

                priceCheckBtn.setmIsNormal(true);
                priceCheckBtn.refreshDrawableState();
                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();
                storeCheckBtn.setmIsNormal(true);
                storeCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                break;
            case R.id.price_checkBtn:// 零售价
                if (priceCheckBtn.getIsDown()) {
                    priceCheckBtn.setmIsUp(true);
                    priceCheckBtn.refreshDrawableState();
                    sortType = 8;
                } else {
                    priceCheckBtn.setmIsDown(true);
                    priceCheckBtn.refreshDrawableState();
                    sortType = 7;
                }
                refreshGoods();
                priceCheckBtn.setChecked(true);
                priceCheckBtn.refreshDrawableState();

                timeCheckBtn.setmIsNormal(true);
                timeCheckBtn.refreshDrawableState();
                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();
                storeCheckBtn.setmIsNormal(true);
                storeCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                break;
            case R.id.sales_volume_checkBtn:// 销量
                if (salesVolumeCheckBtn.getIsDown()) {
                    salesVolumeCheckBtn.setmIsUp(true);
                    salesVolumeCheckBtn.refreshDrawableState();
                    sortType = 4;
                } else {
                    salesVolumeCheckBtn.setmIsDown(true);
                    salesVolumeCheckBtn.refreshDrawableState();
                    sortType = 3;
                }
                refreshGoods();
                salesVolumeCheckBtn.setChecked(true);
                salesVolumeCheckBtn.refreshDrawableState();

                timeCheckBtn.setmIsNormal(true);
                timeCheckBtn.refreshDrawableState();
                priceCheckBtn.setmIsNormal(true);
                priceCheckBtn.refreshDrawableState();
                storeCheckBtn.setmIsNormal(true);
                storeCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                break;
            case R.id.store_checkBtn:// 库存
                if (storeCheckBtn.getIsDown()) {
                    storeCheckBtn.setmIsUp(true);
                    storeCheckBtn.refreshDrawableState();
                    sortType = 6;
                } else {
                    storeCheckBtn.setmIsDown(true);
                    storeCheckBtn.refreshDrawableState();
                    sortType = 5;
                }
                refreshGoods();
                storeCheckBtn.setChecked(true);
                storeCheckBtn.refreshDrawableState();

                timeCheckBtn.setmIsNormal(true);
                timeCheckBtn.refreshDrawableState();
                priceCheckBtn.setmIsNormal(true);
                priceCheckBtn.refreshDrawableState();
                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                break;
            case R.id.commission_checkBtn:// 佣金
                if (commissionCheckBtn.getIsDown()) {
                    commissionCheckBtn.setmIsUp(true);
                    commissionCheckBtn.refreshDrawableState();
                    sortType = 12;
                } else {
                    commissionCheckBtn.setmIsDown(true);
                    commissionCheckBtn.refreshDrawableState();
                    sortType = 11;
                }
                refreshGoods();
                commissionCheckBtn.setChecked(true);
                commissionCheckBtn.refreshDrawableState();

                timeCheckBtn.setmIsNormal(true);
                timeCheckBtn.refreshDrawableState();
                priceCheckBtn.setmIsNormal(true);
                priceCheckBtn.refreshDrawableState();
                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();
                storeCheckBtn.setmIsNormal(true);
                storeCheckBtn.refreshDrawableState();
                break;
            case R.id.common_network:// 无网络
                // Retries only when a network is present. Otherwise the no-network view stays and
                // a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    refreshGoods();
                }
                break;
            case R.id.common_error:// 请求失败后可点击重试
                // The error view is hidden before the retry. refreshGoods then shows progress
                // while page 1 loads again.
                setErrorState(false);
                refreshGoods();
                break;
            default:
                break;
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // page is increased before the request. The offline branch and handler message 1004 undo
        // it on failure; the end-of-data return does not.
        page++;
        loadGoods(page, sortType);
    }

    /**
     * 取消通路商品
     */
    @Override
    public void onCancelAgent(int position) {
        showCancelDialog(position);
    }

    /**
     * 设置商品分类
     */
    @Override
    public void onCategoryClick(int position) {
        showCategoryDialog(position);
    }

    /**
     * 点击某一行
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the size of goodsList are ignored, so only real goods rows open a
        // page.
        if (position < goodsList.size()) {
            Good good = goodsList.get(position);
            String url = good.getUrl2();
            // Rows whose getUrl2 is empty do nothing when tapped. Otherwise the URL opens in
            // WebViewActivity.
            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * A Handler built without an explicit looper uses the thread that creates the Activity. The
     * network callbacks change views only through the messages they post here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:// 商品列表加载完成
                    // After a successful load, an empty list shows the empty-message view in place
                    // of the list. A non-empty list is shown and the adapter refreshed.
                    if (goodsList != null && goodsList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failed page 1 shows the error view, whose click retries. A failed later
                    // page rolls back page, so the next load-more asks for the same page again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }

    };
}
