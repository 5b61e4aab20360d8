/*
 * Shows a three-column, load-more grid of items for the single category passed in under the "data"
 * extra. initData reads the category's name and id, sets up the grid with the adapter over
 * materialList, and loads page 1. loadPage skips a request past the last known page or while
 * offline; otherwise it requests that page and the callback appends the results and posts 1003.
 * Failures post 1004, which shows the error view on the first page and otherwise steps page back.
 * onLoadMore increments page before each request, so page, totalPages and materialList are shared
 * across calls.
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
import com.syrilio.android.client.adapter.home.ListenGridAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Material;
import com.syrilio.android.client.model.SortInfo;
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

public class LikeListenCategoryActivity extends BaseActivity implements View.OnClickListener,
        PullMoreRecyclerView.OnPullLoadMoreListener {
    private ImageView titleBackView;
    private TextView titleNameView;
    private PullMoreRecyclerView loadMoreRecycle;
    private RecyclerView recyclerView;
    private View networkView;
    private View messageView;
    private View errorView;

    /**
     * Stays 0 when the intent carries no "data" extra.
     */
    private int categoryId;
    /**
     * The page most recently requested; onLoadMore raises it before a request and failed or
     * skipped loads lower it again.
     */
    private int page = 1;
    /**
     * Replaced by the server's "pages" value on each success; 0 means the count is unknown, and
     * loadPage then does not stop paging.
     */
    private int totalPages = 1;
    private ListenGridAdapter adapter;
    /**
     * The same list object the adapter was built with; loads append to it and the retry clicks
     * clear it.
     */
    private ArrayList<Material> materialList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_like_category);

        titleBackView = (ImageView) findViewById(R.id.title_back);
        titleNameView = (TextView) findViewById(R.id.title_name);
        loadMoreRecycle = (PullMoreRecyclerView) findViewById(R.id.load_more_recycle);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        titleBackView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        // 获取bundle数据
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("data") != null) {
            SortInfo item = (SortInfo) intent.getSerializableExtra("data");
            String name = item.getName();
            // The id arrives as a string and is parsed to the int that is sent as the categoryId
            // parameter.
            categoryId = Integer.parseInt(item.getId());
            titleNameView.setText(name);
        }

        materialList = new ArrayList<Material>();
        recyclerView = loadMoreRecycle.getRecyclerView();
        recyclerView.setVerticalScrollBarEnabled(true);
        loadMoreRecycle.setRefreshing(false);
        // Pull-to-refresh is switched off here, so onRefresh is left empty and only load-more
        // starts requests.
        loadMoreRecycle.setPullRefreshEnable(false);
        loadMoreRecycle.setRefreshing(false);
        loadMoreRecycle.setFooterViewText("loading");
        // Grid of 3 columns.
        loadMoreRecycle.setGridLayout(3);

        loadMoreRecycle.setOnPullLoadMoreListener(this);

        adapter = new ListenGridAdapter(this, materialList);
        loadMoreRecycle.setAdapter(adapter);
        loadPage(page, categoryId);
    }

    private void loadPage(int page1, int categoryId) {
        // 已超过总页数
        if (page1 > totalPages && totalPages != 0) {
            // With totalPages 3, a fourth onLoadMore makes page1 4, so the footer is closed and no
            // request goes out.
            loadMoreRecycle.finishLoad();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline on the first page shows the network view. On a later page it shows a toast
            // and steps page back, so the next load-more asks for the same page again.
            if (page1 == 1) {
                setLoadingState(true);
            } else {
                showToastById(R.string.request_check_net);
                page--;
            }
            loadMoreRecycle.finishLoad();
            return;
        }
        // Only the first load, with the list empty, resets totalPages, makes the grid visible with
        // setListState(false) and shows progress; later pages rely on the load-more footer
        // instead.
        if (materialList == null || materialList.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        // Sends categoryId, a fixed type of 3 and the page number as request parameters.
        OkHttpClientManager.getBuilder().addParam("categoryId", String.valueOf(categoryId))
                .addParam("type", String.valueOf(3))
                .addParam("page", String.valueOf(page1))
                .url("http://api.listenapp.example/material/list")
                .build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                // finishLoad runs in both callbacks so the load-more footer is released whatever
                // the result.
                loadMoreRecycle.finishLoad();
                LogUtils.logError(tag, "onError", e.toString());
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                loadMoreRecycle.finishLoad();
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject object = JsonUtils.parseJSONObject(result, new JSONObject());

                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        //解析爱听分类item的json
                        JSONObject obj = JsonUtils.getJSONObject(object, "data", new JSONObject());
                        // Defaults to 0 when "pages" is absent, which turns off the page limit in
                        // loadPage.
                        totalPages = JsonUtils.getInt(obj, "pages", 0);
                        JSONArray array = JsonUtils.getJSONArray(obj, "source", new JSONArray());

                        ArrayList<Material> parseWemediaInfoList = JsonParser2.parseWemediaInfoList(array);
                        // Appends rather than replaces, so pages build up in request order.
                        materialList.addAll(parseWemediaInfoList);

                        handler.sendEmptyMessage(1003);
                        break;

                    default:
                        String msg = JsonUtils.getString(object, "msg", "");
                        showToast(msg);
                        handler.sendEmptyMessage(1004);
                        break;
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1003: 数据加载成功
                case 1003:
                    // An empty result after loading shows the message view in place of the grid.
                    if (materialList != null && materialList.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        loadMoreRecycle.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        loadMoreRecycle.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                // 1004: 请求失败，第一页显示错误，否则回退页码
                case 1004:
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        // For example, if page 3 fails, page drops back to 2 and the next
                        // onLoadMore asks for page 3 again.
                        page--;
                    }
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // Clearing the list and resetting page to 1 makes loadPage take its first-load
                // path, where setListState(false) also hides the error view.
                materialList.clear();
                page = 1;
                loadPage(page, categoryId);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToastById(R.string.request_check_net);
                } else {
                    // Same restart as the error view, but only once the network is back; otherwise
                    // only the toast is shown.
                    materialList.clear();
                    page = 1;
                    loadPage(page, categoryId);
                }
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: page holds the new number before loadPage runs, which is why failure
        // paths decrement it.
        loadPage(++page, categoryId);
    }

    @Override
    protected void setErrorState(boolean isError) {
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            loadMoreRecycle.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            loadMoreRecycle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean isLoad) {
        if (isLoad) {
            networkView.setVisibility(View.VISIBLE);
            loadMoreRecycle.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            loadMoreRecycle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListState(boolean isNoMsg) {
        if (isNoMsg) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            loadMoreRecycle.setVisibility(View.GONE);
        } else {
            loadMoreRecycle.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }
}
