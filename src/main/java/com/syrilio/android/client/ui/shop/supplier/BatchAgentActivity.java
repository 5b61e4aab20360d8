/*
 * Shows a supplier shop's merchandise in a paged list and lets the user agent goods, either in a
 * batch of checked rows or one row at a time through a row button; tapping a row opens a web view.
 * Loading starts at initViews, which calls initData, which calls loadData(page). Request callbacks
 * append to merchandiseList, the same list the adapter renders, and post 1003 or 1004 to the
 * handler, which switches views or rolls page back. The agent button runs collectSelectedIds, then
 * showAgentConfirm, whose OK button calls agentBatch; a successful batch resets paging and reloads
 * from page 1.
 */
package com.syrilio.android.client.ui.shop.supplier;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.SupplierDetailAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量代理
 */
public class BatchAgentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SupplierDetailAdapter.CheckChangeListener, SupplierDetailAdapter.ButtonClickListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private TextView titleView;
    private SupplierDetailAdapter adapter;
    private Intent intent;
    /**
     * 1-based page of the latest request; loadMore raises it before calling loadData, and the
     * failure paths lower it again so the same page is retried.
     */
    private int page = 1;
    /**
     * Taken from the server's "pages" on each successful load; it starts at 1 so the first request
     * goes out, and 0 turns off the end-of-list check in loadData.
     */
    private int totalPages = 1;
    private ArrayList<Good> merchandiseList;
    /**
     * Put into the list URL path; it is -1 when the "data" extra is missing and stays 0 if there
     * is no intent.
     */
    private int shopId;
    private Button agentButton;

    /**
     * Shop goods ids of checked rows that are not yet agented; collectSelectedIds refills this
     * same list in place, and agentBatch sends it.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Recomputed by onCheckChanged, and gates the agent button in onClick.
     */
    private boolean hasSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews chains into initData, which starts the first load, so this one call sets up
        // the whole screen.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_batch_agent);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        // These four fields are not declared here, so they are inherited; common_network goes into
        // emptyView and common_message into loadingView, and the handler shows loadingView when a
        // finished load has no items.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listview);
        agentButton = (Button) findViewById(R.id.agent_button);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        intent = getIntent();
        if (intent != null) {
            shopId = intent.getIntExtra("data", -1);
        }

        backButton.setOnClickListener(this);
        titleView.setText("批量代理");

        merchandiseList = new ArrayList<>();
        // The adapter gets the same list instance, so addAll or clear on merchandiseList followed
        // by notifyDataSetChanged is how rows change.
        adapter = new SupplierDetailAdapter(this, merchandiseList, 2);
        adapter.setButtonClickListener(this);
        adapter.setCheckChangeListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        agentButton.setOnClickListener(this);

        // Both status views restart loading from page 1 when clicked (see onClick).
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        loadData(page);
    }

    /**
     * The parameter shadows the field, so the offline branch writes this.page to roll back the
     * field itself.
     */
    private void loadData(final int page) {
        // With totalPages 3, a request for page 4 only marks the list as having no more data and
        // sends nothing; when totalPages is 0 this check is skipped and the request is sent
        // anyway.
        if (page > totalPages && totalPages != 0) {

            loadMoreListView.loadNoMore();

        } else if (!NetworkUtils.isNetworkAvailable(this)) {

            // Offline on the first page shows the full-screen state; on a later page it toasts and
            // rolls page back, so the next scroll retries the same page.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page--;
            }
            // Ends the list's load-more state in both offline cases, since no callback will arrive
            // to do it.
            loadMoreListView.loadComplete();

        } else {
            // The progress dialog appears only when the list is empty, meaning a first load or a
            // reset; later pages rely on the list's own load-more indicator.
            if (merchandiseList == null || merchandiseList.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }

            String url = "https://api.store.example/supplier/manager/shop/" + shopId;
            // Query is sort=1, the page, and a fixed perPage of 10.
            OkHttpClientManager.getBuilder().url(url).addParam("sort", String.valueOf(1))
                    .addParam("page", String.valueOf(page)).addParam("perPage", String.valueOf(10)).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());

                    loadMoreListView.loadComplete();

                    // 请求数据失败
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String s) {
                    dismissProgress();
                    loadMoreListView.loadComplete();
                    LogUtils.logError(tag, "onSuccess", s);

                    // An unparsable body becomes an empty object, so statusCode falls back to -1
                    // and the default branch toasts an empty msg.
                    JSONObject jsonBase = JsonUtils.parseJSONObject(s, new JSONObject());

                    int statusCode = JsonUtils.getInt(jsonBase, "statusCode", -1);
                    switch (statusCode) {
                        case 0:

                            JSONObject jsonData = JsonUtils.getJSONObject(jsonBase, "data", new JSONObject());
                            // A missing "pages" gives 0, which turns off the stop check in
                            // loadData.
                            totalPages = JsonUtils.getInt(jsonData, "pages", 0);

                            JSONArray jsonSource = JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
                            ArrayList<Good> mList = JsonParser2.parseMerchandises(jsonSource);
                            // Pages are appended, never replaced; every reset path clears the list
                            // first, or rows would repeat.
                            merchandiseList.addAll(mList);
                            LogUtils.logError(tag, "mList", merchandiseList.toString());

                            // 请求数据完成
                            handler.sendEmptyMessage(1003);
                            break;

                        case 1:
                            // Status 1 sends the user to login and posts no handler message, so
                            // page is not rolled back.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            String msg = JsonUtils.getString(jsonBase, "msg", "");
                            showToast(msg);

                            // 请求数据失败
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Runs after collectSelectedIds and before onClick clears the checked map. Nothing checked
     * gives a toast; if rows are checked but all are already agented, selectedIds is empty, so it
     * toasts, unchecks everything and redraws.
     */
    public void showAgentConfirm() {
        if (MapUtils.isEmpty(adapter.getCheckedItems())) {
            showToast("您还没有选择任何商品");
        } else if (ListUtils.isEmpty(selectedIds)) {
            showToast("已代理你所选中的商品");
            if (!MapUtils.isEmpty(adapter.getCheckedItems())) {
                adapter.getCheckedItems().clear();
            }
            adapter.notifyDataSetChanged();
        } else {
            // The dialog is full width minus a 50-pixel padding on each side, with height fitting
            // its content.
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            dialog.setContentView(view);
            dialog.show();

            TextView tips = (TextView) view.findViewById(R.id.tips);
            tips.setText("确定代理选中的商品吗?");
            Button ok = (Button) view.findViewById(R.id.ok);
            Button cancel = (Button) view.findViewById(R.id.cancel);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.cancel();

                    // By the time OK is tapped the checked map is already cleared, so the ids come
                    // only from the selectedIds field.
                    agentBatch(selectedIds);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.cancel();
                }
            });
        }
    }

    /**
     * Sends one POST with no form params; each id is passed through its own addHeader call, all
     * under the name shopMerchandiseIds.
     */
    private void agentBatch(ArrayList<String> list) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            // 提示网络错误
        } else {
            showProgress();

            PostBuilder post = OkHttpClientManager.postBuilder();
            post.url("https://api.store.example/merchandise/manager/agent-batch");
            for (int i = 0; i < list.size(); i++) {
                post.addHeader(new Header("shopMerchandiseIds", list.get(i)));
            }

            post.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();

                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onResponse(String s) {
                    dismissProgress();

                    LogUtils.logError(tag, "onSuccess", s);
                    JSONObject jsonBase = JsonUtils.parseJSONObject(s, new JSONObject());

                    int statusCode = JsonUtils.getInt(jsonBase, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // A successful batch clears the list and paging so the reload shows
                            // the updated agent states; with the list empty, loadData also shows
                            // the progress dialog.
                            page = 1;
                            totalPages = 1;
                            if (!ListUtils.isEmpty(merchandiseList)) {
                                merchandiseList.clear();
                            }

                            loadData(page);
                            // This toast is shown as soon as the reload starts, not after it
                            // finishes.
                            showToast(getString(R.string.success_good_agent));
                            break;

                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            String msg = JsonUtils.getString(jsonBase, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Called from the adapter's row button with that row's position, and sends the good's
     * supplierShopId and shopMerchandiseId as params.
     */
    public void agentSingle(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));

            // 提示网络错误
        } else {
            // The Good is captured before the request, so the callback marks that same object as
            // agented and only redraws, with no reload.
            final Good good = merchandiseList.get(position);
            String supplierShopId = good.getShopId();
            String shopMerchandiseId = good.getShopGoodId();

            showProgress();

            OkHttpClientManager.postBuilder().addParam("supplierShopId", supplierShopId)
                    .addParam("shopMerchandiseId", shopMerchandiseId)
                    .url("https://api.store.example/merchandise/manager/agent-single").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onResponse(String s) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", s);

                    JSONObject jsonBase = JsonUtils.parseJSONObject(s, new JSONObject());

                    int statusCode = JsonUtils.getInt(jsonBase, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            good.setAgent(true);

                            // notifyDataSetChanged()更新界面
                            adapter.notifyDataSetChanged();
                            showToast(getString(R.string.success_good_agent));
                            break;

                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            String msg = JsonUtils.getString(jsonBase, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }


    // 和Server交互的Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1003:
                    // 请求数据完成
                    if (merchandiseList != null && merchandiseList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 1004:
                    // If loadMore raised page from 2 to 3 and that request fails, page goes back
                    // to 2, so the next scroll asks for 3 again; a failure on page 1 shows the
                    // error view instead.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void loadMore() {
        // The increment happens first; loadData or the 1004 handler undoes it when no data
        // arrives.
        ++page;
        loadData(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retrying from the error view drops the loaded rows and starts again at page 1.
            case R.id.common_error:
                setErrorState(false);
                if (!ListUtils.isEmpty(merchandiseList)) {
                    merchandiseList.clear();
                }
                page = 1;
                totalPages = 1;
                loadData(page);
                break;

            case R.id.common_network:
                // Tapping while still offline only toasts and keeps the current view.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    if (!ListUtils.isEmpty(merchandiseList)) {
                        merchandiseList.clear();
                    }
                    page = 1;
                    totalPages = 1;
                    loadData(page);
                }
                break;

            case R.id.title_back:
                finish();
                break;

            case R.id.agent_button:
                // Order matters: ids are collected and the dialog decides using the checked map
                // before the map is cleared, and the clear does not notify the adapter.
                if (hasSelection && !ListUtils.isEmpty(merchandiseList)) {
                    selectedIds = collectSelectedIds(adapter.getCheckedItems());
                    showAgentConfirm();
                    adapter.getCheckedItems().clear();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Map keys are used as positions in merchandiseList and the Boolean values are never read.
     * Example: keys {0, 2} where item 2 is already agented returns a list holding only item 0's
     * shop goods id.
     */
    private ArrayList<String> collectSelectedIds(HashMap<Integer, Boolean> map) {
        if (selectedIds != null) {
            // The field is cleared and refilled in place and then returned, so the assignment in
            // onClick keeps the same list object.
            selectedIds.clear();
        }

        // 只收集尚未代理的商品
        for (Integer key : map.keySet()) {
            if (!merchandiseList.get(key).isAgent()) {
                String shopGoodId = merchandiseList.get(key).getShopGoodId();
                selectedIds.add(shopGoodId);
            }
        }
        return selectedIds;
    }

    @Override
    public void onCheckChanged() {
        // Recomputed on every check change, so it reflects the current map after each toggle.
        hasSelection = !MapUtils.isEmpty(adapter.getCheckedItems()) && adapter.getCheckedItems().size() > 0;
    }

    @Override
    public void onButtonClick(int position) {
        // Each row button agents just its own row.
        agentSingle(position);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Clicks at positions at or past the list size are ignored.
        if (i < merchandiseList.size()) {
            // The good's markCode is what the web view gets as its "url" extra.
            String url = merchandiseList.get(i).getMarkCode();

            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

}
