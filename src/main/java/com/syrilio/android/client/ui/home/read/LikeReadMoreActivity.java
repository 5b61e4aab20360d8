/*
 * Shows a paged list of articles for the category whose article arrives in the launch intent. Each
 * page is fetched over HTTP and appended to one list that the list adapter draws. onCreate runs
 * initViews, then initData, which requests page 1. onLoadMore requests the next page, and
 * onRefresh reloads from page 1 after a delay. Request results go to the handler as message 1003
 * or 1004, which picks the empty, list or error view. page and totalPages are shared by loadPage,
 * the click and refresh paths and the handler; a failed later page lowers page so it is requested
 * again.
 */
package com.syrilio.android.client.ui.home.read;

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
import com.syrilio.android.client.adapter.home.ReadListRecyclerAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.TodayArticle;
import com.syrilio.android.client.okhttp.OkHttpUtils;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.pullrecycle.PullMoreRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最赞界面
 */
public class LikeReadMoreActivity extends BaseActivity implements View.OnClickListener, PullMoreRecyclerView.OnPullLoadMoreListener {
    private TextView titleView;
    private ImageView backButton;
    private PullMoreRecyclerView loadMoreRecycler;
    private RecyclerView recyclerView;

    /**
     * Created once in initData and shared with the adapter; callbacks append to it and the reload
     * paths clear it, so the adapter shows whatever this list holds.
     */
    private ArrayList<TodayArticle> dataList;
    private ReadListRecyclerAdapter adapter;
    private int categoryId;

    private View networkView;  //网络加载页面
    private View messageView;  //无消息页面
    /**
     * Error view shown when page 1 fails; tapping it reloads from page 1.
     */
    private View errorView;

    /**
     * page starts at 1 and counts requested pages; totalPages holds the server's "pages" value,
     * where 0 turns off the end-of-list check.
     */
    private int page = 1, totalPages = 1;  //页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews goes on to initData, which sends the first request.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_like_read_more);
        backButton = (ImageView) this.findViewById(R.id.title_back);
        titleView = (TextView) this.findViewById(R.id.title_name);

        loadMoreRecycler = (PullMoreRecyclerView) findViewById(R.id.load_more_recycle);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView=findViewById(R.id.common_error);
        // Listeners are set in initData on the views found above, so this call must come last.
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        Intent intent = getIntent();
        // With no "data" extra the title stays blank and categoryId stays 0, which is still sent
        // to the server.
        if (intent != null && intent.getSerializableExtra("data") != null) {
            TodayArticle data = (TodayArticle) intent.getSerializableExtra("data");
            String name = data.getArticleName();
            // The category to list is the id of the article that was passed in.
            categoryId = data.getId();
            titleView.setText(name);
        }
        dataList = new ArrayList<TodayArticle>();
        recyclerView = loadMoreRecycler.getRecyclerView();
        recyclerView.setVerticalScrollBarEnabled(true);

        loadMoreRecycler.setRefreshing(false);
        // Pull-to-refresh is switched off here, although onRefresh below does handle a refresh.
        loadMoreRecycler.setPullRefreshEnable(false);
        loadMoreRecycler.setRefreshing(false);
        loadMoreRecycler.setFooterViewText("loading");
        loadMoreRecycler.setGridLayout(1);
        loadMoreRecycler.setOnPullLoadMoreListener(this);

        // The adapter holds the same list that the callbacks append to, so notifyDataSetChanged in
        // the handler is enough to show new pages.
        adapter = new ReadListRecyclerAdapter(this, dataList);
        loadMoreRecycler.setAdapter(adapter);
        loadPage(page, categoryId);
    }

    /**
     * 加载页面
     */
    private void loadPage(int page, int categoryId) {
        // Once page passes the known count, only the load-more footer is stopped: with totalPages
        // 2, a third onLoadMore makes page 3 and sends nothing. totalPages 0 bypasses this.
        if (page > totalPages && totalPages != 0) {
            loadMoreRecycler.setPullLoadMoreCompleted();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // On page 1 the no-network view replaces the list; on a later page the loaded items
            // stay, a toast is shown and page is lowered back.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page--;
            }
            loadMoreRecycler.setPullLoadMoreCompleted();
        } else {
            // An empty list marks a first load or a reload, so the count is reset to 1 until the
            // server replies, and the list container and progress are shown.
            if (dataList == null || dataList.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }


            // Sends the category and page as query parameters.
            OkHttpUtils.getBuilder()

                    .addParams("categoryId", String.valueOf(categoryId))
                    .addParams("page", String.valueOf(page))
                    .url("http://api.app.example/today/article/category")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            loadMoreRecycler.setPullLoadMoreCompleted();
                            LogUtils.logError(tag, "onError", e.toString());
                            // Failures go through the handler as 1004, which either shows the
                            // error view or lowers page.
                            handler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            loadMoreRecycler.setPullLoadMoreCompleted();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject rootJson = JsonUtils.parseJSONObject(response, new JSONObject());
                            int errorCode = JsonUtils.getInt(rootJson, "statusCode", -1);
                            // Only statusCode 0 is success; any other value, including the -1
                            // fallback, shows the server's msg and is handled as a failure.
                            switch (errorCode) {
                                case 0:  //网络请求成功
                                    JSONObject dataJson = JsonUtils.getJSONObject(rootJson, "data", new JSONObject());
                                    // Refreshed on each successful page, so the end check follows
                                    // the latest count.
                                    totalPages = JsonUtils.getInt(dataJson, "pages", 0);
                                    ArrayList<TodayArticle> articles = JsonParser2.parseArticleList2(JsonUtils.getJSONArray(dataJson, "source", new JSONArray()));

                                    // New articles are added after the old ones, so pages pile up
                                    // in order.
                                    dataList.addAll(articles);
                                    // The handler does the view changes on the Looper of the
                                    // thread that built the activity.
                                    handler.sendEmptyMessage(1003);
                                    break;
                                default:
                                    String msg = JsonUtils.getString(rootJson, "msg", "");
                                    showToast(msg);
                                    handler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Both retry paths clear the list and restart at page 1, so loadPage shows the progress
        // view again.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            //错误视图
            case R.id.common_error:
                dataList.clear();
                page = 1;
                loadPage(page, categoryId);
                break;
            //网络加载失败页面
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    dataList.clear();
                    page = 1;
                    loadPage(page, categoryId);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms, then without a connection only shows a toast; otherwise it clears the
        // list and reloads page 1. setRefreshing(false) runs in both cases to stop the indicator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable(LikeReadMoreActivity.this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    if (!ListUtils.isEmpty(dataList)) {
                        dataList.clear();
                    }
                    page = 1;
                    loadPage(page, categoryId);
                }
                loadMoreRecycler.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request and lowered again by the failure paths.
        page++;
        loadPage(page, categoryId);
    }

    @Override
    protected void setErrorState(boolean show) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            loadMoreRecycler.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            loadMoreRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean show) {
        if (show) {
            networkView.setVisibility(View.VISIBLE);
            loadMoreRecycler.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            loadMoreRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListState(boolean show) {
        // true leaves only the empty-message view; false leaves only the list and hides the other
        // three.
        if (show) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            loadMoreRecycler.setVisibility(View.GONE);
        } else {
            loadMoreRecycler.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    /**
     * 网络相应消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:  //请求成功
                    // The whole list is tested, so a later page with no items keeps earlier
                    // articles shown; only an empty first load shows the empty-message view.
                    if (dataList != null && dataList.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        loadMoreRecycler.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        loadMoreRecycler.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:  //请求失败
                    // Page 1 failing shows the error view; a later failure steps back, so if page
                    // 4 fails page becomes 3 and the next onLoadMore asks for 4 again.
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
