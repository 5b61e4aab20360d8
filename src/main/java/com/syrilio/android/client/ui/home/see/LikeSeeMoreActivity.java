/*
 * Shows a two-column grid of videos for one category, fetched from the server one page at a time.
 * onCreate calls initViews, which calls initData; initData wires the listeners, reads the category
 * from the launching intent and sends the first request. Later pages are requested by onLoadMore
 * from the pull-to-load list. Each reply appends the parsed items to dataList, which the adapter
 * shares, then posts a message to handler. Handler switches between the list and the empty, error
 * and no-network views. The page and totalPages fields together decide whether another request is
 * sent.
 */
package com.syrilio.android.client.ui.home.see;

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
import com.syrilio.android.client.adapter.home.HomeVideoListAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.pullrecycle.PullMoreRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 猜你喜欢： 查看更多
 */
public class LikeSeeMoreActivity extends BaseActivity implements View.OnClickListener, PullMoreRecyclerView.OnPullLoadMoreListener {
    private ImageView backButton;
    private TextView titleView;
    // 内容列表
    private PullMoreRecyclerView pullRecyclerView;
    private RecyclerView contentRecyclerView;
    private HomeVideoListAdapter adapter;
    private View networkErrorView;
    private View emptyView;
    private View errorView;
    // 传递参数
    private int categoryId;
    // 数据
    private int page = 1;        //请求页数
    /**
     * Starts at 1 so the first call passes the page check. Each successful reply replaces it with
     * the server's "pages" value, and a value of 0 turns the end-of-list check off.
     */
    private int totalPages = 1;        //总页数
    /**
     * This same list object is handed to the adapter, so it is cleared or appended to in place;
     * notifyDataSetChanged then shows the changes.
     */
    private ArrayList<VideoItem> dataList;     //数据集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // Must run before the findViewById calls below, which look up views in this layout;
        // initData comes last because it uses the views found here.
        setContentView(R.layout.activity_like_category);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        pullRecyclerView = (PullMoreRecyclerView) findViewById(R.id.load_more_recycle);
        networkErrorView = findViewById(R.id.common_network);
        emptyView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        //刷新点击事件
        errorView.setOnClickListener(this);
        //网络刷新点击时间
        networkErrorView.setOnClickListener(this);
        //获取标题
        Intent intent = getIntent();
        if (intent != null) {
            // Without a "data" extra the title stays as laid out, and categoryId keeps its default
            // of 0, which is still sent as the category.
            if (intent.getSerializableExtra("data") != null) {
                VideoItem item = (VideoItem) intent.getSerializableExtra("data");
                String basicType = item.getName();
                // The item's id is a string; a non-numeric id makes parseInt throw
                // NumberFormatException here.
                categoryId = Integer.parseInt(item.getId());
                titleView.setText(basicType);
            }
        }
        dataList = new ArrayList<>();
        contentRecyclerView = pullRecyclerView.getRecyclerView();
        contentRecyclerView.setVerticalScrollBarEnabled(true);
        //刷新事件
        pullRecyclerView.setRefreshing(false);
        // Pull-to-refresh is turned off, so every request after the first comes from onLoadMore.
        pullRecyclerView.setPullRefreshEnable(false);
        pullRecyclerView.setRefreshing(false);
        pullRecyclerView.setFooterViewText("loading");
        pullRecyclerView.setGridLayout(2);
        pullRecyclerView.setOnPullLoadMoreListener(this);
        adapter = new HomeVideoListAdapter(this, dataList);
        pullRecyclerView.setAdapter(adapter);
        // First request, sent with page still at 1.
        loadData(page, categoryId);

    }

    /**
     * 请求网络数据
     */
    private void loadData(int page, int categoryId) {
        // The page parameter shadows the field, so the decrement further down uses this.page.
        // Example: with totalPages 3, a load-more that raises page to 4 stops here and only closes
        // the footer. A totalPages of 0 skips this stop, so requests go on.
        if (page > totalPages && totalPages != 0) {
            pullRecyclerView.setPullLoadMoreCompleted();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // With no network, the first page swaps the list for the no-network view. A later
                // page only shows a toast and undoes the increment from onLoadMore, so the same
                // page is asked for next time.
                if (page == 1) {
                    setLoadingState(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    this.page--;
                }
                // Closes the load-more footer in both cases, because no reply will arrive to close
                // it.
                pullRecyclerView.setPullLoadMoreCompleted();
                return;
            }
            // Runs only while nothing is shown yet. It resets totalPages, and setListState(false)
            // brings the list back over the error, empty and no-network views before the progress
            // dialog appears.
            if (dataList == null || dataList.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            // Every reply comes back through handler: 1003 once items are added, 1004 on
            // failure.
            OkHttpClientManager.getBuilder()
                    .addParam("categoryId", String.valueOf(categoryId))
                    .addParam("page", String.valueOf(page))
                    .url("http://api.mediahub.example/today/video/category")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call request, Exception e) {
                            // Progress and the footer are both closed before the failure message
                            // is posted, so the footer is closed on every failure.
                            dismissProgress();
                            e.printStackTrace();
                            pullRecyclerView.setPullLoadMoreCompleted();
                            LogUtils.logError(tag, "onError", e.toString());
                            handler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            pullRecyclerView.setPullLoadMoreCompleted();
                            LogUtils.logError(tag, "onSuccess", response);
                            // Text that does not parse yields the empty default object; its
                            // missing statusCode reads as -1 and falls to the default branch.
                            JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(result, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());
                                    // A missing "pages" value becomes 0, which turns off the page
                                    // limit check in loadData.
                                    totalPages = JsonUtils.getInt(data, "pages", 0);
                                    JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                    ArrayList<VideoItem> cList = JsonParser2.parseVideoList(source);
                                    // Items are appended rather than replaced, so pages build up
                                    // in order; the retry paths in onClick clear the list first.
                                    dataList.addAll(cList);
                                    handler.sendEmptyMessage(1003);
                                    break;
                                default:
                                    String msg = JsonUtils.getString(result, "msg", "");
                                    showToast(msg);
                                    handler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Created while the activity is constructed, so it uses that thread's looper and handleMessage
     * runs there. The network callbacks pass their view changes to it as message codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty list here means no reply has added any item yet, so the empty view
                    // takes the grid's place.
                    if (dataList != null && dataList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        pullRecyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        pullRecyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // This is the field page. A failed first page shows the error view; a failed
                    // later page is stepped back so the next load-more asks for it again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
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
            case R.id.common_error:
                // Both retry paths clear the list and restart from page 1. This sends loadData
                // through its empty-list branch, which hides the placeholder views and shows
                // progress again.
                dataList.clear();
                page = 1;
                loadData(page, categoryId);
                break;
            case R.id.common_network:
                // The no-network view retries only once a connection is back; otherwise it stays
                // up and a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToastById(R.string.request_check_net);
                    return;
                }
                dataList.clear();
                page = 1;
                loadData(page, categoryId);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Pre-increments the field so loadData gets the next page number; the failure paths undo
        // this increment.
        loadData(++page, categoryId);
    }

    /**
     * 数据加载出错
     */
    @Override
    protected void setErrorState(boolean hasError) {
        if (hasError) {
            errorView.setVisibility(View.VISIBLE);
            pullRecyclerView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            pullRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 网络问题
     */
    @Override
    protected void setLoadingState(boolean hasError) {
        // When true, shows the no-network view in place of the list. In this class it is called
        // only for a first page that finds no connection.
        if (hasError) {
            networkErrorView.setVisibility(View.VISIBLE);
            pullRecyclerView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            pullRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 数据为空
     */
    @Override
    protected void setListState(boolean hasError) {
        // Unlike the other two state methods, this one sets all three placeholder views at once;
        // true also hides the list.
        if (hasError) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            pullRecyclerView.setVisibility(View.GONE);
        } else {
            pullRecyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        }

    }
}
