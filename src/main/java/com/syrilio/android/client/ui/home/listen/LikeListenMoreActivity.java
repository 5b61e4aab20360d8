/*
 * Shows a three-column grid of the audio items in one category and fetches further pages as the
 * user pulls to load more. initData takes the category id and title from the launching intent's
 * "data" extra, binds the grid adapter to the items list and requests page 1. loadData checks the
 * page bound and the network, then sends the request. Its callback appends the parsed items and
 * posts 1003 or 1004 to handler, which switches between the grid, the empty message and the error
 * view. The page field is raised by onLoadMore before each request and lowered again when a later
 * page fails, so the next pull retries the same page.
 */
package com.syrilio.android.client.ui.home.listen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.home.ListenGridAdapter2;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.pullrecycle.PullMoreRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类音频列表，按页加载更多
 */
public class LikeListenMoreActivity extends BaseActivity implements View.OnClickListener,
        PullMoreRecyclerView.OnPullLoadMoreListener {
    private ImageView backImage;
    private TextView titleText;
    private PullMoreRecyclerView listView;
    private RecyclerView recyclerView;
    private View networkView;
    private View messageView;
    private View errorView;

    /**
     * items is handed to the adapter at construction; each successful response appends to it and
     * then notifies the adapter, and the retry and refresh paths clear it before asking for page 1
     * again.
     */
    private ListenGridAdapter2 adapter;
    private ArrayList<AudioItem> items;

    /**
     * The 1-based number of the page last requested. onLoadMore raises it before calling loadData
     * and the failure paths lower it, so after a failed page 2 it is back to 1 and the next pull
     * asks for page 2 again.
     */
    private int page = 1;
    /**
     * The page count from the latest successful response's "pages", or 0 when that key is missing;
     * 0 lifts the upper bound in loadData.
     */
    private int totalPages = 1;
    /**
     * Stays 0 when the intent carries no "data" extra.
     */
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_like_category);
        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        listView = (PullMoreRecyclerView) findViewById(R.id.load_more_recycle);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getSerializableExtra("data") != null) {
                AudioItem item = (AudioItem) intent.getSerializableExtra("data");
                String name = item.getTitle();
                // Integer.parseInt throws NumberFormatException when the id is not a decimal
                // integer.
                categoryId = Integer.parseInt(item.getId());
                titleText.setText(name);
            }
        }

        items = new ArrayList<>();

        recyclerView = listView.getRecyclerView();
        recyclerView.setVerticalScrollBarEnabled(true);
        listView.setPullRefreshEnable(false);
        listView.setRefreshing(false);
        listView.setFooterViewText("loading");
        listView.setFooterViewTextColor(R.color.common_text33);
        listView.setGridLayout(3);    // 标识列表以网状列表样式显示
        listView.setOnPullLoadMoreListener(this);

        adapter = new ListenGridAdapter2(LikeListenMoreActivity.this, items);
        listView.setAdapter(adapter);
        loadData(page, categoryId);
    }

    /**
     * The parameter page shadows the field, so writes that must last use this.page. Example: with
     * totalPages 3, onLoadMore moves page to 4, the check below sees 4 > 3 and only closes the
     * footer, sending no request.
     */
    private void loadData(final int page, int categoryId) {
        if (page > totalPages && totalPages != 0) {
            listView.setPullLoadMoreCompleted();
            return;
        }

        // Offline on page 1 shows the network view in place of the grid; offline on a later page
        // shows a toast and keeps the items already on screen.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                // Undo the increment from onLoadMore so the next pull asks for this page again.
                this.page--;
            }
            // The load-more state is closed on each early return, as both request callbacks also
            // do.
            listView.setPullLoadMoreCompleted();
            return;
        }

        // Runs only for a first load or after a clear. totalPages goes back to 1 until the
        // response sets it, the status views are hidden and the progress indicator is shown.
        if (items == null || items.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        OkHttpClientManager.getBuilder()
                .addParams("categoryId", String.valueOf(categoryId))
                .addParams("page", String.valueOf(page))
                .url("http://api.service.example/today/audio/category")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                listView.setPullLoadMoreCompleted();
                LogUtils.logError(tag, "onError", e.toString());
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onResponse(String stringResult) {
                dismissProgress();
                listView.setPullLoadMoreCompleted();
                LogUtils.logError(tag, "onSuccess", stringResult);
                JSONObject jsonObject = JsonUtils.parseJSONObject(stringResult, new JSONObject());
                // A body that does not parse, or that lacks statusCode, yields -1 and takes the
                // default branch like any non-zero code.
                switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        totalPages = JsonUtils.getInt(data, "pages", 0);
                        JSONArray sourceArray = JsonUtils.getJSONArray(data, "source", new JSONArray());
                        ArrayList<AudioItem> listenList = JsonParser2.parseAudioList(sourceArray);
                        // Appended, so the grid keeps earlier pages and grows in the order the
                        // responses arrive.
                        items.addAll(listenList);
                        handler.sendEmptyMessage(1003);
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        handler.sendEmptyMessage(1004);
                        break;
                }
            }
        });
    }

    /**
     * Built without a Looper, so handleMessage runs on the looper of the thread that creates the
     * activity. The callbacks post 1003 after a parsed response and 1004 after an error or a
     * non-zero statusCode.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // Empty after a success means every response so far parsed to no items; the
                    // message view then replaces the grid.
                    if (items != null && items.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // The offline branch of loadData lowers page itself and posts nothing here, so
                    // a failed later page is rolled back once.
                    if (LikeListenMoreActivity.this.page == 1) {
                        setErrorState(true);
                    } else {
                        LikeListenMoreActivity.this.page--;
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // The network view retries only when a connection is present. The error view retries
            // at once and leaves the network check to loadData.
            case R.id.common_network:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    items.clear();
                    page = 1;
                    loadData(page, categoryId);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.common_error:
                items.clear();
                page = 1;
                loadData(page, categoryId);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The reload runs after a 2000 ms delay. setRefreshing(false) is called on both branches,
        // so the refresh indicator is cleared even when offline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable(LikeListenMoreActivity.this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    if (!ListUtils.isEmpty(items)) {
                        items.clear();
                    }
                    page = 1;
                    loadData(page, categoryId);
                }
                listView.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Raised first so that loadData asks for the next page; loadData and the 1004 case lower
        // it again on failure.
        page++;
        loadData(page, categoryId);
    }

    /**
     * 设置网络错误信息界面
     */
    @Override
    protected void setErrorState(boolean ifShow) {
        // Toggles only the error view against the grid; the network and message views keep their
        // visibility.
        if (ifShow) {
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载状态信息
     */
    @Override
    protected void setLoadingState(boolean ifShow) {
        // The same toggle for the network view, used when a first-page load finds no connection.
        if (ifShow) {
            networkView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 列表状态信息
     */
    @Override
    protected void setListState(boolean ifShow) {
        // setListState(false) hides all three status views and shows the grid. loadData calls it
        // before a first-page request to clear an earlier error or network view.
        if (ifShow) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }
}
