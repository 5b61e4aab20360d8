/*
 * Shows a two-column, paged grid of materials for one category received as a SortInfo extra.
 * initData reads the category id, sets up the pull-up list with pull refresh off and requests page
 * 1. Each pull calls onLoadMore, which increments page before calling loadPage. A successful
 * response appends its items to materials and updates totalPages. Handler messages 1003 and 1004
 * switch between the grid, the empty message and the error view. A failed later page rolls page
 * back so the next pull retries it, and retry taps clear the list and restart from page 1.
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
import com.syrilio.android.client.adapter.home.HomeVideoGridAdapter;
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

/**
 * 爱看分类列表界面
 */
public class LikeSeeCategoryActivity extends BaseActivity implements View.OnClickListener, PullMoreRecyclerView.OnPullLoadMoreListener {

    private ImageView backImage;
    private TextView titleText;
    private PullMoreRecyclerView pullRecycler;
    private RecyclerView recycler;
    private View networkView;
    private View messageView;
    private View errorView;
    private HomeVideoGridAdapter adapter;
    /**
     * Shared with the adapter and grows page by page; it is only cleared by the retry clicks.
     */
    private ArrayList<Material> materials;

    /**
     * Parsed from the SortInfo extra; it stays 0 when no extra was passed.
     */
    private int categoryId;
    /**
     * The number of the most recently requested page, raised before its request and lowered again
     * when that request fails.
     */
    private int page = 1;
    /**
     * Starts at 1 so the first request always goes out. It is updated from each response's pages
     * value, and 0 means there is no known limit.
     */
    private int totalPages = 1;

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
        pullRecycler = (PullMoreRecyclerView) findViewById(R.id.load_more_recycle);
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
        // Without the extra the title stays empty and categoryId stays 0, yet the request is still
        // sent.
        if (intent != null && intent.getSerializableExtra("data") != null) {
            SortInfo sortInfo = (SortInfo) intent.getSerializableExtra("data");//获得传送过来的顶级类对象
            String name = sortInfo.getName();//类名
            categoryId = Integer.parseInt(sortInfo.getId());//类ID
            titleText.setText(name);//标题显示类名
        }

        materials = new ArrayList<>();
        recycler = pullRecycler.getRecyclerView();
        recycler.setVerticalScrollBarEnabled(true);//显示垂直滚动条

        // Pull refresh is disabled, so onRefresh is never expected to do work; only pulling up
        // loads more.
        pullRecycler.setRefreshing(false);//不处于刷新状态
        pullRecycler.setPullRefreshEnable(false);//关闭下拉刷新
        pullRecycler.setRefreshing(false);
        pullRecycler.setFooterViewText("loading");//上拉加载时底部显示的文字
        pullRecycler.setGridLayout(2);//两列网格布局
        pullRecycler.setOnPullLoadMoreListener(this);//设置上拉加载监听

        adapter = new HomeVideoGridAdapter(this, materials);//获得适配器
        pullRecycler.setAdapter(adapter);//设置适配器

        //加载视频
        loadPage(page, categoryId);
    }

    /**
     * 加载指定页的数据
     */
    private void loadPage(final int page_num, final int categoryId) {
        // For example, with totalPages 3, pulling after page 3 asks for page 4, which only ends
        // the footer and sends no request. With totalPages 0 this check never stops loading.
        if (page_num > totalPages && totalPages != 0) {
            pullRecycler.setPullLoadMoreCompleted();//结束加载
        } else {
            if (!NetworkUtils.isConnected(this)) {
                // Offline on page 1 shows the network view. On a later page it shows a toast and
                // undoes the increment from onLoadMore, so the next pull asks for the same page.
                if (page_num == 1) {
                    setLoadingState(true);
                } else {
                    showToastById(R.string.request_check_net);
                    page--;
                }
                pullRecycler.setPullLoadMoreCompleted();
            } else {
                // True for the first page and after a retry clears the list: totalPages is reset,
                // the grid is shown and a progress dialog covers the load. Later pages rely on the
                // footer instead.
                if (materials == null || materials.size() == 0) {
                    totalPages = 1;
                    setListState(false);
                    showProgress();
                }
                // The request sends the category id, the fixed type value 4 and the page number.
                OkHttpClientManager.getBuilder()
                        .addParams("categoryId", String.valueOf(categoryId))
                        .addParams("type", String.valueOf(4))
                        .addParams("page", String.valueOf(page_num))
                        .url("http://api.videoapp.example/material/list")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                pullRecycler.setPullLoadMoreCompleted();//结束加载
                                LogUtils.logError(tag, "onError", e.toString());
                                handler.sendEmptyMessage(1004);//请求失败
                            }

                            @Override
                            public void onResponse(String response) {
                                dismissProgress();
                                pullRecycler.setPullLoadMoreCompleted();//结束加载
                                LogUtils.logError(tag, "onSuccess", response);
                                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                                int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                                switch (statusCode) {
                                    case 0:
                                        JSONObject jsonObject = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                        // A missing pages value becomes 0, which the check in
                                        // loadPage treats as no limit.
                                        totalPages = JsonUtils.getInt(jsonObject, "pages", 0);//从json中的data，读取pages转化成int类型的数值，为了加载时加载的页数
                                        ArrayList<Material> list = JsonParser2.parseWemediaInfoList(JsonUtils.getJSONArray(jsonObject, "source", new JSONArray()));
                                        // Appends in arrival order; each page is added after those
                                        // already loaded.
                                        materials.addAll(list);
                                        handler.sendEmptyMessage(1003);
                                        break;
                                    default:
                                        String message = JsonUtils.getString(json, "msg", "");
                                        showToast(message);
                                        handler.sendEmptyMessage(1004);//请求失败
                                        break;
                                }
                            }
                        });
            }
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // Any items hide the empty message and refresh the grid; an empty result after
                    // a successful response shows the empty message instead.
                    if (materials == null || materials.size() != 0) {
                        messageView.setVisibility(View.GONE);
                        pullRecycler.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        break;
                    } else {
                        messageView.setVisibility(View.VISIBLE);
                        pullRecycler.setVisibility(View.GONE);
                        break;
                    }
                case 1004:
                    // A page-1 failure shows the error view. A later failure undoes the increment,
                    // so a failed pull to page 3 resets page to 2 and the next pull requests 3
                    // again.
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

    //下拉刷新已关闭，无需处理
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: the field changes before loadPage runs, and loadPage receives the new
        // value.
        loadPage(++page, categoryId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // The list is emptied before loading so loadPage resets totalPages and shows
                // progress as for a first load.
                materials.clear();
                page = 1;
                loadPage(page, categoryId);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isConnected(this)) {
                    showToastById(R.string.request_check_net);
                } else {
                    materials.clear();
                    page = 1;
                    loadPage(page, categoryId);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    //设置是否显示错误页
    @Override
    protected void setErrorState(boolean isFalse) {
        // true shows the error view over the grid; false hides it and shows the grid.
        if (isFalse) {
            errorView.setVisibility(View.VISIBLE);
            pullRecycler.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            pullRecycler.setVisibility(View.VISIBLE);
        }
    }

    //设置是否显示无网络页
    @Override
    protected void setLoadingState(boolean isFalse) {
        // true shows the network view instead of the grid; false does the reverse.
        if (isFalse) {
            networkView.setVisibility(View.VISIBLE);
            pullRecycler.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            pullRecycler.setVisibility(View.VISIBLE);
        }
    }

    //设置是否显示空消息页，否则显示列表
    @Override
    protected void setListState(boolean isFalse) {
        // true shows only the empty message. false shows only the grid and hides all three status
        // views.
        if (isFalse) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            pullRecycler.setVisibility(View.GONE);
        } else {
            pullRecycler.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }
}
