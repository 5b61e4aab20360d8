/*
 * Shows the goods of one category as a list loaded ten per page from a search service, and lets
 * the user re-sort it, open a good, mark goods as agented one at a time or in a batch, and add or
 * remove favorites. Intent extras set the category id, the title, and whether the id is sent as
 * categoryId or parentCategoryId. Every request runs asynchronously; its callback updates
 * goodsList, which the adapter reads directly, and then refreshes the adapter or posts a message
 * to messageHandler. Paging state (currentPage, totalPages) and selection state (selectedIds, the
 * adapter's checked positions, selectAll) are shared by the sort, retry, batch and callback paths.
 * Sort changes and retries reset all of it through refreshGoods before page 1 is requested again.
 */
package com.syrilio.android.client.ui.shop.looksupply;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.GoodsListAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the header, the sort buttons, the batch bar and
 * the error and network views, and onClick tells them apart by view id. It also receives row
 * clicks, agent and favorite clicks from the adapter, and load-more events from the list.
 */
public class CategoryGoodsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, GoodsListAdapter.OnAgentClickListener,
        GoodsListAdapter.OnCollectClickListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backImage;
    private LoadMoreListView goodsListView;
    private View networkView, emptyView;
    private TextView titleText;
    private Button titleSaveButton;
    /**
     * The five sort buttons act as one group: the tapped button becomes checked with a direction,
     * and the other four are set back to normal.
     */
    private CheckButton timeCheckBox;
    private CheckButton priceCheckBox;
    private CheckButton salesCheckBox;
    private CheckButton storeCheckBox;
    private CheckButton commissionCheckBox;
    private LinearLayout bottomLayout;
    private LinearLayout selectAllLayout;
    private ImageView selectAllImage;
    private TextView selectAllText;
    private Button agentButton;
    private Button cancelButton;

    /**
     * The same list instance is handed to the adapter in initData and is never reassigned, so
     * clearing or appending to it and then calling notifyDataSetChanged is how rows change.
     */
    private ArrayList<Good> goodsList;
    private GoodsListAdapter goodsAdapter;
    /**
     * Page numbers are 1-based. onLoadMore raises this before a request, and the failure paths
     * lower it again so that the next load-more asks for the same page.
     */
    private int currentPage = 1;
    /**
     * Taken from the "pages" field of each successful response. A value of 0 turns off the
     * end-of-data check in loadGoods.
     */
    private int totalPages = 1;
    /**
     * Shop-goods ids for the batch agent request. selectAllGoods fills it, or addSelectedIds fills
     * it from the checked positions when the batch is confirmed.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    /**
     * Mirrors the select-all toggle. showAgentDialog uses it to decide whether selectedIds is
     * already filled or must be built from the checked positions.
     */
    private boolean selectAll = false;
    private int categoryId; // 分类ID
    /**
     * Sent as the "sort" parameter. The default of 1 matches the time button, which initData puts
     * in its down state.
     */
    private int sortType = 1;
    /**
     * Decides which parameter carries categoryId: 1 sends categoryId, 2 sends parentCategoryId,
     * and any other value sends neither. initData overwrites it from the "from" extra.
     */
    private int fromType = 1;

    /**
     * onCreate only calls initViews, and initViews ends by calling initData, so every view is
     * bound before any listener is set or any request is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_fans_list);

        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        titleSaveButton = (Button) findViewById(R.id.title_save);
        timeCheckBox = (CheckButton) findViewById(R.id.time_checkBtn);
        priceCheckBox = (CheckButton) findViewById(R.id.price_checkBtn);
        salesCheckBox = (CheckButton) findViewById(R.id.sales_volume_checkBtn);
        storeCheckBox = (CheckButton) findViewById(R.id.store_checkBtn);
        commissionCheckBox = (CheckButton) findViewById(R.id.commission_checkBtn);
        goodsListView = (LoadMoreListView) findViewById(R.id.good_listview);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all_linear);
        selectAllImage = (ImageView) findViewById(R.id.select_all_image);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        agentButton = (Button) findViewById(R.id.agent_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        networkView = findViewById(R.id.common_network);
        emptyView = findViewById(R.id.common_message);
        // errorView is assigned here with the other views because initData sets its click listener
        // and messageHandler shows it through setErrorState.
        errorView = findViewById(R.id.common_error);

        // This must stay after all the findViewById calls, because initData dereferences every one
        // of these views.
        initData();
    }

    @Override
    protected void initData() {
        // 栏目操作
        backImage.setOnClickListener(this);
        // The title button is reused as the batch button. Tapping it shows the bottom bar and puts
        // the adapter into selectable mode (see the title_save case in onClick).
        titleSaveButton.setVisibility(View.VISIBLE);
        titleSaveButton.setText("批量");
        titleSaveButton.setOnClickListener(this);

        timeCheckBox.setOnClickListener(this);
        priceCheckBox.setOnClickListener(this);
        salesCheckBox.setOnClickListener(this);
        storeCheckBox.setOnClickListener(this);
        commissionCheckBox.setOnClickListener(this);

        selectAllLayout.setOnClickListener(this);
        agentButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // 状态操作
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        // 设置栏目按钮初始状态
        timeCheckBox.setmIsDown(true);
        timeCheckBox.setChecked(true);
        timeCheckBox.refreshDrawableState();

        // 接收的数据
        Intent intent = getIntent();
        if (intent != null) {
            // If the "from" extra is missing, the default is -1, which matches neither branch in
            // loadGoods, so no category parameter is sent.
            fromType = intent.getIntExtra("from", -1);
            // The extra must hold a decimal integer string, because Integer.parseInt throws
            // NumberFormatException for null or non-numeric text.
            categoryId = Integer.parseInt(intent.getStringExtra("category_id"));
            if (!StringUtils.isEmpty(intent.getStringExtra("category_name"))) {
                String categoryName = intent.getStringExtra("category_name");
                titleText.setText(categoryName);
            }
        }

        // 初始化商品列表
        goodsList = new ArrayList<Good>();
        goodsAdapter = new GoodsListAdapter(this, goodsList);
        goodsAdapter.setAgentListener(this);
        goodsAdapter.setCollectListener(this);
        goodsListView.setLoadMoreListen(this);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setOnItemClickListener(this);

        // 请求网络数据
        loadGoods(currentPage, sortType);
    }

    /**
     * Clears the rows, the adapter's checked positions and selectedIds, resets both page counters
     * to 1, and then requests page 1 with the given sort. The sort buttons and both retry views
     * call it.
     */
    private void refreshGoods(int sort) {
        if (!ListUtils.isEmpty(goodsList)) {
            goodsList.clear();
        }
        if (!MapUtils.isEmpty(goodsAdapter.getCheckedPositions())) {
            goodsAdapter.getCheckedPositions().clear();
        }
        if (!ListUtils.isEmpty(selectedIds)) {
            selectedIds.clear();
        }
        // Refreshing before the request makes the old rows disappear at once. An empty list also
        // makes loadGoods show the first-load progress.
        goodsAdapter.notifyDataSetChanged();
        currentPage = 1;
        // totalPages is set back to 1 so that the page-1 request gets past the end check even if
        // the last response reported a smaller count.
        totalPages = 1;
        loadGoods(currentPage, sort);
    }

    /**
     * Requests one page and appends it to goodsList. A failure for page 1 shows a full-page state,
     * while a failure for a later page only rolls back currentPage.
     */
    private void loadGoods(final int page, int sort) {
        // Stops paging once the last known page is passed. For example, with pages = 3, load-more
        // raises currentPage to 4, 4 > 3, and no request is sent. When totalPages is 0, this check
        // never fires.
        if (page > totalPages && totalPages != 0) {
            goodsListView.onNoMoreData();
            return;
        }

        // When offline, page 1 shows the network state through setLoadingState(true). A later page
        // undoes the onLoadMore increment: if page 2 fails, currentPage returns to 1 and the next
        // load-more asks for page 2 again.
        if (!NetworkUtils.isNetworkAvailable(CategoryGoodsActivity.this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                currentPage--;
                showToast(getString(R.string.request_check_net));
            }
            // Called on the offline path too, so the list's load-more footer does not stay in its
            // loading state.
            goodsListView.onLoadFinished();
            return;
        }

        // Only the first fill of an empty list hides the list and shows the progress indicator.
        // Later pages load behind the footer.
        if (goodsList == null || goodsList.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        // 获取商品数据
        GetBuilder builder = OkHttpClientManager.getBuilder();
        // perPage is fixed at 10, so totalPages counts pages of ten goods.
        builder.addParam("sort", String.valueOf(sort)).addParam("page", String.valueOf(page))
                        .addParam("perPage", String.valueOf(10));
        // Puts the one id into one of two parameters, chosen by how the screen was opened.
        if (fromType == 1) {
            builder.addParam("categoryId", String.valueOf(categoryId));
        } else if (fromType == 2) {
            builder.addParam("parentCategoryId", String.valueOf(categoryId));
        }

        LogUtils.logIntError(tag, "categoryId", categoryId);
        // The request runs asynchronously, and the fields used below are read when the callback
        // runs, not when the request is built.
        builder.url("http://api.shop.example/supplier/manager/search-merchandise-by-category").build()
                        .enqueue(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                goodsListView.onLoadFinished();
                                LogUtils.logError(tag, "onError", e.toString());
                                messageHandler.sendEmptyMessage(1004);
                            }

                            @Override
                            public void onSuccess(String response) {
                                dismissProgress();
                                goodsListView.onLoadFinished();
                                LogUtils.logError(tag, "onSuccess", response);

                                // A body that does not parse becomes an empty object, so
                                // statusCode falls back to -1 and the default branch handles it.
                                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                                int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                                switch (statusCode) {
                                    // Status 0 appends the "source" goods instead of replacing the
                                    // list, which lets pages build up. refreshGoods is what clears
                                    // the list for a new sort.
                                    case 0:
                                        JSONObject jsonData = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                        // 最大页码
                                        totalPages = JsonUtils.getInt(jsonData, "pages", 0);

                                        ArrayList<Good> sourceList = JsonParser2
                                                        .parseMerchandises(JsonUtils.getJSONArray(jsonData, "source",
                                                                        new JSONArray()));
                                        goodsList.addAll(sourceList);

                                        LogUtils.logError(tag, "mList", goodsList.toString());
                                        // Message 1003 decides between the empty view and the list
                                        // after the rows are appended.
                                        messageHandler.sendEmptyMessage(1003);
                                        break;
                                    // Status 1 opens the login screen and posts no message, so
                                    // currentPage and the list views stay as they were.
                                    case 1:
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    // Any other status shows the server's "msg" text and is
                                    // treated like a transport failure through message 1004.
                                    default:
                                        String msg = JsonUtils.getString(json, "msg", "");
                                        showToast(msg);
                                        messageHandler.sendEmptyMessage(1004);
                                        break;
                                }
                            }
                        });
    }

    // 商品代理或取消代理
    private void toggleAgent(final int position) {
        if (!NetworkUtils.isNetworkAvailable(CategoryGoodsActivity.this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        // position must be a valid index into goodsList. It comes from the adapter or from a
        // dialog opened on that row.
        Good good = goodsList.get(position);

        // isAgent is captured before the request, so the callback sets the opposite of the value
        // the request was chosen from, even if the row changed in the meantime.
        boolean isAgent = good.isAgent();
        String url1 = "http://api.shop.example/merchandise/manager/agent-single"; // 代理
        String url2 = "http://api.shop.example/merchandise/manager/cancel-single"; // 取消代理
        String url = isAgent ? url2 : url1;

        showProgress();
        OkHttpClientManager.postBuilder().addParam("supplierShopId", good.getShopId())
                        .addParam("shopMerchandiseId", good.getShopGoodId()).url(url).build()
                        .enqueue(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                LogUtils.logError(tag, "onError", e.toString());
                            }

                            @Override
                            public void onSuccess(String response) {
                                dismissProgress();
                                LogUtils.logError(tag, "onSuccess", response);

                                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                                int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                                switch (statusCode) {
                                    case 0:
                                        // Example: a good with isAgent true was sent to the cancel
                                        // endpoint, so success sets it to false and shows the
                                        // un-agent message.
                                        if (isAgent) {
                                            showToast(getString(R.string.success_good_unagent));
                                            good.setAgent(false);
                                        } else {
                                            showToast(getString(R.string.success_good_agent));
                                            good.setAgent(true);
                                        }
                                        goodsAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:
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

    // 显示取消代理确认框
    private void showCancelAgentDialog(final int position) {
        final Dialog dialog = new Dialog(CategoryGoodsActivity.this, R.style.ScreenDialog);

        LayoutInflater inflater = LayoutInflater.from(CategoryGoodsActivity.this);
        View dialogView = inflater.inflate(R.layout.common_dialog_new, null);
        final Window dialogWindow = dialog.getWindow();
        // The window fills the screen width, less 50 pixels of decor padding on each side, and its
        // height wraps the content.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(dialogView);
        dialog.show();

        TextView tipsText = (TextView) dialogView.findViewById(R.id.tips);
        tipsText.setText("确定取消代理商品吗?");
        Button okButton = (Button) dialogView.findViewById(R.id.ok);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps cancel from being called on a dialog that is already
                // closed.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // The dialog is closed before the request starts. toggleAgent checks the network
                // again itself.
                toggleAgent(position);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    // 显示代理确认框
    private void showAgentDialog() {
        final Dialog dialog = new Dialog(CategoryGoodsActivity.this, R.style.ScreenDialog);

        LayoutInflater inflater = LayoutInflater.from(CategoryGoodsActivity.this);
        View dialogView = inflater.inflate(R.layout.common_dialog_new, null);
        final Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(dialogView);
        dialog.show();

        TextView tipsText = (TextView) dialogView.findViewById(R.id.tips);
        tipsText.setText("确定代理选中的商品吗?");
        Button okButton = (Button) dialogView.findViewById(R.id.ok);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // With select-all on, selectedIds was already filled by selectAllGoods. Otherwise
                // the ids are appended from the adapter's checked positions just before sending.
                if (selectAll) {
                    submitAgentBatch(selectedIds);
                } else {
                    addSelectedIds(goodsAdapter.getCheckedPositions());
                    submitAgentBatch(selectedIds);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    // 请求批量代理商品
    private void submitAgentBatch(ArrayList<String> selectedIds) {
        if (!NetworkUtils.isNetworkAvailable(CategoryGoodsActivity.this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        showProgress();
        PostBuilder postBuilder = OkHttpClientManager.postBuilder();
        postBuilder.url("http://api.shop.example/merchandise/manager/agent-batch");
        // Each id is attached through its own Header("shopMerchandiseIds", id) interceptor, so two
        // ids add two interceptors with the same name. An empty list adds none.
        for (int i = 0; i < selectedIds.size(); i++) {
            postBuilder.addInterceptor(new Header("shopMerchandiseIds", selectedIds.get(i)));
        }
        postBuilder.build().enqueue(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                // Unlike the single-item requests, a transport failure here also tells the user
                // through the fail_server message.
                showToastById(R.string.fail_server);
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);

                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // onAgentSelectedDone needs the checked positions to mark rows, so it must
                        // run before anything clears them. It also leaves selection mode before
                        // the bar is hidden.
                        onAgentSelectedDone();
                        bottomLayout.setVisibility(View.GONE);
                        showToast(getString(R.string.success_good_agent));
                        break;
                    case 1:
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

    // 商品收藏或取消收藏
    private void toggleFavorite(int position) {
        if (!NetworkUtils.isNetworkAvailable(CategoryGoodsActivity.this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        Good good = goodsList.get(position);
        // Both ids are read from the row before the request, and the same good object is updated
        // in the callback.
        final String relationId = good.getShopGoodId();
        final String shopId = good.getShopId();

        int isFavorite = good.getIsFavorite();
        String url1 = "http://api.shop.example/user/favorite/merchandise";
        String url2 = "http://api.shop.example/user/favorite/merchandise/cancel";
        // Example: getIsFavorite() == 0 gives isStored true, so the add URL is used and success
        // sets the flag to 1. A value of 1 gives isStored false, so cancel is used and success
        // sets it to 0.
        final boolean isStored = isFavorite == 0 ? true : false;
        String url = isStored ? url1 : url2;

        showProgress();
        OkHttpClientManager.postBuilder().addParam("shopId", shopId).addParam("relationId", relationId).url(url).build()
                        .enqueue(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                LogUtils.logError(tag, "onError", e.toString());
                            }

                            @Override
                            public void onSuccess(String response) {
                                dismissProgress();
                                LogUtils.logError(tag, "onSuccess", response);

                                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                                int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                                switch (statusCode) {
                                    case 0:
                                        if (isStored) {
                                            good.setIsFavorite(1);
                                            showToast(getString(R.string.success_good_store));
                                        } else {
                                            good.setIsFavorite(0);
                                            showToast(getString(R.string.success_good_unstore));
                                        }
                                        goodsAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:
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
     * The page is raised before loading. loadGoods (offline) or messageHandler (1004) lowers it
     * again if that page does not arrive.
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        loadGoods(currentPage, sortType);
    }

    /**
     * Built with no looper, so it is bound to the thread that creates the activity. Request
     * callbacks post 1003 and 1004 here so that these view changes run on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On page 1, nothing has been shown yet, so the full error state is used. On a
                // later page, only the increment from onLoadMore is undone, and the loaded rows
                // stay.
                case 1004: // 服务器异常
                    if (currentPage == 1) {
                        // 页面第一次请求数据时显示服务器异常提示页
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
                // Shows the empty view only when no goods have been loaded at all. Otherwise it
                // shows the list and refreshes the adapter so the appended rows appear.
                case 1003:
                    if (goodsList != null && goodsList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        goodsListView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        goodsListView.setVisibility(View.VISIBLE);
                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    };

    // 全选商品
    private void selectAllGoods() {
        for (int i = 0; i < goodsList.size(); i++) {
            goodsAdapter.checkedPositions.put(i, true);
            selectedIds.add(goodsList.get(i).getShopGoodId());
            goodsAdapter.notifyDataSetChanged();
        }
    }

    // 反全选商品
    private void deselectAllGoods() {
        for (int i = 0; i < goodsList.size(); i++) {
            goodsAdapter.checkedPositions.remove(i);
            if (!ListUtils.isEmpty(selectedIds)) {
                selectedIds.clear();
            }
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses only the map's keys: a key that is present counts as checked, whatever its value. Each
     * key must be a valid index into goodsList, and the ids are appended without clearing
     * selectedIds first.
     */
    private void addSelectedIds(HashMap<Integer, Boolean> checkedPositions) {
        if (!MapUtils.isEmpty(checkedPositions)) {
            for (Map.Entry<Integer, Boolean> entry : checkedPositions.entrySet()) {
                Integer key = entry.getKey();

                if (goodsList != null && goodsList.size() > 0) {
                    selectedIds.add(goodsList.get(key).getShopGoodId());
                }
            }
        }
    }

    // 商品代理完成后的操作
    private void onAgentSelectedDone() {
        HashMap<Integer, Boolean> checkedPositions = goodsAdapter.getCheckedPositions();
        if (!MapUtils.isEmpty(checkedPositions)) {
            for (Map.Entry<Integer, Boolean> entry : checkedPositions.entrySet()) {
                Integer key = entry.getKey();

                if (goodsList != null && goodsList.size() > 0) {
                    // The map keys are list positions, so rows must not have been reloaded between
                    // checking and confirming, or different goods would be marked.
                    goodsList.get(key).setAgent(true);
                }
            }
        }
        if (!ListUtils.isEmpty(selectedIds)) {
            selectedIds.clear();
        }
        if (!MapUtils.isEmpty(goodsAdapter.getCheckedPositions())) {
            goodsAdapter.getCheckedPositions().clear();
        }
        goodsAdapter.setSelectable(false);
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the error page hides it and reloads page 1 with the current sort.
            case R.id.common_error:
                // 加载错误页面点击事件(点击重新加载数据)
                setErrorState(false);
                refreshGoods(sortType);
                break;
            case R.id.common_network:
                // 网络异常，重新加载
                if (!NetworkUtils.isNetworkAvailable(CategoryGoodsActivity.this)) {
                    showToast(getString(R.string.request_check_net));
                    return;
                }
                setLoadingState(false);
                refreshGoods(sortType);
                break;
            // Leaves selection mode and hides the bar. The checked map and selectedIds are kept
            // until the next title_save or refresh.
            case R.id.cancel_btn:
                bottomLayout.setVisibility(View.GONE);
                goodsAdapter.setSelectable(false);
                goodsAdapter.notifyDataSetChanged();
                break;
            case R.id.title_back:
                finish();
                break;
            // Enters selection mode with nothing selected: the select-all control is reset to its
            // unselected image and text, selectAll is set to false, and any checks are removed.
            case R.id.title_save:
                bottomLayout.setVisibility(View.VISIBLE);
                goodsAdapter.setSelectable(true);
                goodsAdapter.notifyDataSetChanged();

                selectAllImage.setImageResource(R.drawable.coupon_radio_unselect);
                selectAllText.setText("全选");
                selectAll = false;
                deselectAllGoods();
                break;
            // Repeated taps alternate direction. When the button is down, it goes up with sort 2.
            // Otherwise, including when it was normal, it goes down with sort 1.
            case R.id.time_checkBtn:
                if (timeCheckBox.getIsDown()) {
                    timeCheckBox.setmIsUp(true);
                    timeCheckBox.refreshDrawableState();
                    sortType = 2;
                } else {
                    timeCheckBox.setmIsDown(true);
                    timeCheckBox.refreshDrawableState();
                    sortType = 1;
                }
                timeCheckBox.setChecked(true);
                timeCheckBox.refreshDrawableState();

                priceCheckBox.setmIsNormal(true);
                priceCheckBox.refreshDrawableState();
                salesCheckBox.setmIsNormal(true);
                salesCheckBox.refreshDrawableState();
                storeCheckBox.setmIsNormal(true);
                storeCheckBox.refreshDrawableState();
                commissionCheckBox.setmIsNormal(true);
                commissionCheckBox.refreshDrawableState();

                refreshGoods(sortType);
                break;
            // Price uses the same scheme: down sends sort 7 and up sends sort 8.
            case R.id.price_checkBtn:
                if (priceCheckBox.getIsDown()) {
                    priceCheckBox.setmIsUp(true);
                    priceCheckBox.refreshDrawableState();
                    sortType = 8;
                } else {
                    priceCheckBox.setmIsDown(true);
                    priceCheckBox.refreshDrawableState();
                    sortType = 7;
                }
                priceCheckBox.setChecked(true);
                priceCheckBox.refreshDrawableState();

                timeCheckBox.setmIsNormal(true);
                timeCheckBox.refreshDrawableState();
                salesCheckBox.setmIsNormal(true);
                salesCheckBox.refreshDrawableState();
                storeCheckBox.setmIsNormal(true);
                storeCheckBox.refreshDrawableState();
                commissionCheckBox.setmIsNormal(true);
                commissionCheckBox.refreshDrawableState();

                refreshGoods(sortType);
                break;
            // Sales volume: down sends sort 3 and up sends sort 4.
            case R.id.sales_volume_checkBtn:
                if (salesCheckBox.getIsDown()) {
                    salesCheckBox.setmIsUp(true);
                    salesCheckBox.refreshDrawableState();
                    sortType = 4;
                } else {
                    salesCheckBox.setmIsDown(true);
                    salesCheckBox.refreshDrawableState();
                    sortType = 3;
                }
                salesCheckBox.setChecked(true);
                salesCheckBox.refreshDrawableState();

                timeCheckBox.setmIsNormal(true);
                timeCheckBox.refreshDrawableState();
                priceCheckBox.setmIsNormal(true);
                priceCheckBox.refreshDrawableState();
                storeCheckBox.setmIsNormal(true);
                storeCheckBox.refreshDrawableState();
                commissionCheckBox.setmIsNormal(true);
                commissionCheckBox.refreshDrawableState();

                refreshGoods(sortType);
                break;
            // This button: down sends sort 5 and up sends sort 6.
            case R.id.store_checkBtn:
                if (storeCheckBox.getIsDown()) {
                    storeCheckBox.setmIsUp(true);
                    storeCheckBox.refreshDrawableState();
                    sortType = 6;
                } else {
                    storeCheckBox.setmIsDown(true);
                    storeCheckBox.refreshDrawableState();
                    sortType = 5;
                }
                storeCheckBox.setChecked(true);
                storeCheckBox.refreshDrawableState();

                timeCheckBox.setmIsNormal(true);
                timeCheckBox.refreshDrawableState();
                priceCheckBox.setmIsNormal(true);
                priceCheckBox.refreshDrawableState();
                salesCheckBox.setmIsNormal(true);
                salesCheckBox.refreshDrawableState();
                commissionCheckBox.setmIsNormal(true);
                commissionCheckBox.refreshDrawableState();

                refreshGoods(sortType);
                break;
            // Commission: down sends sort 11 and up sends sort 12.
            case R.id.commission_checkBtn:
                if (commissionCheckBox.getIsDown()) {
                    commissionCheckBox.setmIsUp(true);
                    commissionCheckBox.refreshDrawableState();
                    sortType = 12;
                } else {
                    commissionCheckBox.setmIsDown(true);
                    commissionCheckBox.refreshDrawableState();
                    sortType = 11;
                }
                commissionCheckBox.setChecked(true);
                commissionCheckBox.refreshDrawableState();

                timeCheckBox.setmIsNormal(true);
                timeCheckBox.refreshDrawableState();
                priceCheckBox.setmIsNormal(true);
                priceCheckBox.refreshDrawableState();
                salesCheckBox.setmIsNormal(true);
                salesCheckBox.refreshDrawableState();
                storeCheckBox.setmIsNormal(true);
                storeCheckBox.refreshDrawableState();

                refreshGoods(sortType);
                break;
            // Toggles between selecting every loaded row and clearing the selection, and keeps the
            // image, the text and selectAll in step.
            case R.id.select_all_linear:
                if (selectAll) {
                    deselectAllGoods();
                    selectAllImage.setImageResource(R.drawable.coupon_radio_unselect);
                    selectAllText.setText("全选");
                    selectAll = false;
                } else {
                    selectAllGoods();
                    selectAllImage.setImageResource(R.drawable.coupon_radio_select);
                    selectAllText.setText("取消全选");
                    selectAll = true;
                }
                break;
            // At least one checked position is needed before the confirmation dialog opens.
            case R.id.agent_btn:
                if (!MapUtils.isEmpty(goodsAdapter.getCheckedPositions())) {
                    showAgentDialog();
                } else {
                    showToast("您还没有选中任何商品");
                }
                break;
        }
    }

    /**
     * Positions at or past goodsList.size() are ignored. Any other row opens WebViewActivity with
     * the good's markCode as its "url" extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < goodsList.size()) {
            Intent intent = new Intent(CategoryGoodsActivity.this, WebViewActivity.class);
            intent.putExtra("url", goodsList.get(position).getMarkCode());
            startActivity(intent);
        }
    }

    /**
     * Removing agent status asks for confirmation first, while agenting a good starts the request
     * right away.
     */
    @Override
    public void onAgentClick2(int position) {
        if (goodsList.get(position).isAgent()) {
            showCancelAgentDialog(position);
        } else {
            toggleAgent(position);
        }
    }

    /**
     * Favorites are toggled right away, with no confirmation step.
     */
    @Override
    public void onCollectClick(int position) {
        toggleFavorite(position);
    }

}
