/*
 * Shows a paged list of library materials of one content type, chosen by the "type" intent extra,
 * and lets the user open, quote or favourite each row. initViews binds the views and calls
 * initData, which sets the title, wires the adapter and list listeners, and requests page 1.
 * loadPage sends a GET with type, page and a page size of 10, appends parsed rows to items, and
 * posts message 1003 or 1004 to the handler, which switches between the list, loading and error
 * views. currentPage and totalPages are shared by loadPage, onLoadMore, onClick and the handler,
 * and failure paths step currentPage back. toggleQuote and toggleFavorite post to the server and
 * flip the row's flag locally only when the response reports success.
 */
package com.syrilio.android.client.ui.media.materiallibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MaterialLibraryContentAdapter;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Material;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 素材库各类别标题列表Activity
 */
public class TypeAllCategoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MaterialLibraryContentAdapter.OnCollectClickListener, MaterialLibraryContentAdapter.OnQuoteClickListener,
        LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private TextView titleText;

    private MaterialLibraryContentAdapter adapter;
    /**
     * Backing list passed to the adapter in initData; rows are only appended in onResponse and
     * never cleared, so pages accumulate in the order they load.
     */
    private ArrayList<Material> items;
    /**
     * 1-based page most recently requested; onLoadMore raises it before the request and failure
     * paths lower it, so after a failed page 3 the next load-more asks for page 3 again.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful response. Starting at 1 lets the first request pass the
     * bound check in loadPage; a value of 0 turns that check off.
     */
    private int totalPages = 1;
    // 1 --> 文章
    // 3 --> 音频
    // 4 --> 视频
    // 5 --> 活动
    // 6 --> 投票
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_category_material);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.common_listview);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        // initViews chains into initData, so the views are bound before listeners are set and
        // before the first request starts.
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        Intent intent = getIntent();
        // With no intent, type keeps its initial value 1 and the title stays at its default.
        if (intent != null){
            // Without the extra, type becomes -1; the switch below then keeps the default title,
            // and -1 is what loadPage sends as the type parameter.
            type = intent.getIntExtra("type", -1);
            String typeTitle = "文章";
            switch (type){
                case 1:
                    typeTitle = "文章";
                    break;
                case 3:
                    typeTitle = "音频";
                    break;
                case 4:
                    typeTitle = "视频";
                    break;
                case 5:
                    typeTitle = "活动";
                    break;
                case 6:
                    typeTitle = "投票";
                    break;
                default:
                    break;
            }
            titleText.setText(typeTitle);
        }
        items = new ArrayList<Material>();
        adapter = new MaterialLibraryContentAdapter(this, items);
        adapter.setMode(1);
        adapter.setOnQuoteClickListener(this);
        adapter.setOnCollectClickListener(this);
        loadMoreListView.setAdapter(adapter);
        // This activity receives load-more, row tap, quote and collect events, so all paging and
        // toggling goes through the methods below.
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        // currentPage is still 1 here, so this loads the first page.
        loadPage(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> view, View v, int position, long id) {
        // Positions outside items are ignored so items.get cannot throw.
        if (position < items.size()) {
            Material material = items.get(position);
            String url = material.getShareUrl();
            // Rows without a share URL do nothing when tapped.
            if (!StringUtils.isEmpty(url)) {
                Intent toDetail = new Intent(this, WebViewActivity.class);
                toDetail.putExtra("url", url);
                startActivity(toDetail);
            }

        }
    }

    private void loadPage(int page) {
        // Stops when the requested page is past the known count: with totalPages 3, page 4 shows
        // no-more-data without a request. When totalPages is 0, this check is skipped and paging
        // keeps requesting.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.onNoMoreData();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network, the first page switches to the no-network view. Later pages only
            // toast and step currentPage back, so rows already loaded stay visible and the next
            // load-more asks for the same page. onLoadComplete is needed on both paths so the
            // list leaves its loading state.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.onLoadComplete();
            return;
        }
        // Only while nothing is loaded: totalPages is reset to 1, and the list is hidden behind
        // the progress indicator until the first response arrives.
        if (items == null || items.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        // Page size is fixed at 10; the server's pages value is the only bound on how far paging
        // goes.
        OkHttpClientManager.getBuilder()
                .addParams("type", String.valueOf(type))
                .addParams("page", String.valueOf(page))
                .addParams("perPage", String.valueOf(10))
                .url("http://api.service.example/material/list")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        // The list's loading state is ended in both callbacks so another load-more
                        // can start after a failure.
                        loadMoreListView.onLoadComplete();
                        LogUtils.log(tag, "onError", e.toString());
                        // The handler then shows the error view for page 1 or steps currentPage
                        // back for later pages.
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        loadMoreListView.onLoadComplete();
                        LogUtils.log(tag, "onSuccess", response);
                        // A body that cannot be parsed becomes an empty object, so statusCode
                        // falls back to -1 and the default branch toasts an empty message.
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:
                                json = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                // A missing pages field gives 0, which turns off the bound check
                                // in loadPage.
                                totalPages = JsonUtils.getInt(json, "pages", 0);
                                // 解析数据
                                ArrayList<Material> materials = JsonParser2.parseWemediaInfoList(JsonUtils.getJSONArray(json, "source", new JSONArray()));
                                // New rows go on the end of the shared list; the handler then
                                // refreshes the adapter.
                                items.addAll(materials);
                                // If the first page comes back with no rows, the handler shows
                                // loadingView in place of the list.
                                handler.sendEmptyMessage(1003);
                                break;
                            // statusCode 1 means the session has expired, so the login screen is
                            // opened. No 1004 is sent; a later page steps currentPage back here.
                            case 1:
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                // Server-reported errors take the same handler path as network
                                // failures.
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Advances before loading; failure paths undo this step so the same page is retried.
        currentPage++;
        loadPage(currentPage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry from the error view reloads currentPage unchanged.
            case R.id.common_error:
                setErrorState(false);
                loadPage(currentPage);
                break;
            case R.id.common_network:
                // The network is checked again before the no-network view is hidden, so a tap
                // while still offline only shows a toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadPage(currentPage);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Network callbacks post here so view changes run in handleMessage; the no-argument
     * constructor ties it to the looper of the thread creating the activity, which is the main
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty result shows loadingView instead of the list, and the adapter is
                    // only notified when there are rows.
                    if (null != items && items.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failure on page 1 shows the full error view; a later page only steps
                    // currentPage back, leaving loaded rows on screen.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Quotes or un-quotes the row at position. isReference is captured as final at tap time, so
     * both callbacks act on the state the user saw, not on the state after the flip.
     */
    private void toggleQuote(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        final Material material = items.get(position);
        String relationId = material.getId();
        // This local type is the row's own wemediaType and shadows the list's type field for the
        // request below.
        final int type = material.getWemediaType();
        final int isReference = material.getIsReference();
        String url = "";
        // 0 means not yet quoted, so the add endpoint is used; any other value sends the cancel
        // request.
        if (isReference == 0) {
            url = "http://api.service.example/shop/reference";
        } else {
            url = "http://api.service.example/shop/reference/cancel";
        }
        OkHttpClientManager.postBuilder().addParams("relationId", relationId)
                .addParams("wemediaType", String.valueOf(type))
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.log(tag, "onError", e.toString());
                        // The failure toast matches the action that was attempted.
                        if (isReference == 0) {
                            showToastById(R.string.fail_quote);
                        } else {
                            showToastById(R.string.fail_cancel_quote);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.log(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:
                                json = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                // 处理本地数据，改变isReference字段，更新adapter
                                int count = Integer.parseInt(material.getReferenceCount());
                                // 说明没有引用，刚刚点击的是引用
                                if (isReference == 0) {
                                    // Only a quote stores the returned share URL; un-quoting
                                    // leaves newShareUrl as it was.
                                    String newShareUrl = JsonUtils.getString(json, "newShareUrl", "");
                                    material.setNewShareUrl(newShareUrl);
                                    material.setIsReference(1);
                                    material.setReferenceCount(String.valueOf(++count));
                                    showToast(getString(R.string.success_good_quote));
                                } else {
                                    material.setIsReference(0);
                                    material.setReferenceCount(String.valueOf(--count));
                                    showToast(getString(R.string.success_good_unquote));
                                }
                                // Redraws rows so the changed flag and count appear without
                                // reloading the page.
                                adapter.notifyDataSetChanged();
                                break;
                            case 1:
                                // Session expiry sends the user to login and leaves the row
                                // unchanged.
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
     * Favourites or un-favourites the row at position, with the same flow as toggleQuote but keyed
     * on isFavorite, which is captured at tap time.
     */
    private void toggleFavorite(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        final Material material = items.get(position);
        String relationId = material.getId();
        String shopId = material.getShopId();
        final int type = material.getWemediaType();
        final int isFavorite = material.getIsFavorite();
        String url = "";
        if (isFavorite == 0) {
            // Each wemediaType from 1 to 4 has its own add endpoint, and the cancel branch below
            // mirrors the same mapping.
            switch (type) {
                case 1:
                    url = "http://api.service.example/user/favorite/wemedia";
                    break;
                case 2:
                    url = "http://api.service.example/user/favorite/material";
                    break;
                case 3:
                    url = "http://api.service.example/user/favorite/activity";
                    break;
                case 4:
                    url = "http://api.service.example/user/favorite/vote";
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    url = "http://api.service.example/user/favorite/wemedia/cancel";
                    break;
                case 2:
                    url = "http://api.service.example/user/favorite/material/cancel";
                    break;
                case 3:
                    url = "http://api.service.example/user/favorite/activity/cancel";
                    break;
                case 4:
                    url = "http://api.service.example/user/favorite/vote/cancel";
                    break;
                default:
                    break;
            }
        }
        // The request carries shopId and relationId; the content type is conveyed by the endpoint
        // chosen above, not by a parameter.
        OkHttpClientManager.postBuilder().addParams("shopId", shopId)
                .addParams("relationId", relationId)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.log(tag, "onError", e.toString());
                        if (isFavorite == 0) {
                            showToastById(R.string.fail_collection);
                        } else {
                            showToastById(R.string.fail_cancel_collection);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.log(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(json, "statusCode", -1);
                        switch (code) {
                            case 0:
                                // 处理本地数据，改变isfavorite字段，更新adapter
                                if (isFavorite == 0) {
                                    material.setIsFavorite(1);
                                    showToast(getString(R.string.success_good_store));
                                } else {
                                    material.setIsFavorite(0);
                                    showToast(getString(R.string.success_good_unstore));
                                }
                                adapter.notifyDataSetChanged();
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

    @Override
    public void onQuoteClick(int position) {
        toggleQuote(position);
    }

    @Override
    public void onCollectClick(int position) {
        toggleFavorite(position);
    }
}
