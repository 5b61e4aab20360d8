/*
 * Shows a paged, three-column grid of books for one recommendation category named by the SortInfo
 * "type" extra. initData reads the category and configures the pull-to-load list, then loadBooks
 * fetches a page with "type" and "page" parameters and appends the results to bookList, which the
 * adapter shares. Results go through the handler: 1003 refreshes the list or shows the empty view,
 * and 1004 handles failure by showing the error view on page 1 or stepping currentPage back.
 * onLoadMore advances the page until totalPages is reached, and the error and network views
 * restart from page 1 after clearing the list.
 */
package com.syrilio.android.client.ui.home.commend;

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
import com.syrilio.android.client.adapter.home.HomeBookGridRecyclerAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.pullrecycle.PullMoreRecyclerView;
import com.syrilio.android.client.view.pullrecycle.SpaceItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 推荐界面--->全部推荐界面
 */
public class RecommendMoreActivity extends BaseActivity implements View.OnClickListener, PullMoreRecyclerView.OnPullLoadMoreListener {

    private ImageView backButton;
    private TextView titleText;
    private PullMoreRecyclerView pullRecyclerView;

    /**
     * The category id from the incoming SortInfo, sent as the "type" request parameter on every
     * page.
     */
    private String categoryType;

    /**
     * 1-based. It is raised before a page is requested and lowered again when that page fails, so
     * after a failure it names the last page that loaded.
     */
    private int currentPage = 1;
    /**
     * Taken from the response's "pages" field. It is reset to 1 whenever a request starts with an
     * empty list.
     */
    private int totalPages = 1;

    /**
     * The same list object is handed to the adapter, so pages are added to or cleared from it in
     * place and the adapter is notified afterwards.
     */
    private ArrayList<Book> bookList;
    private HomeBookGridRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // The content view must be set before the findViewById calls. networkView, messageView and
        // errorView are inherited fields bound here for the state methods below.
        setContentView(R.layout.activity_recommend_more);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        pullRecyclerView = (PullMoreRecyclerView) findViewById(R.id.load_more_recycle);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        Intent intent = getIntent();
        // The SortInfo put under "type" supplies both the category id for requests and the screen
        // title.
        if (intent != null && intent.getSerializableExtra("type") != null) {
            SortInfo modle = (SortInfo) intent.getSerializableExtra("type");
            categoryType = modle.getId();
            titleText.setText(modle.getName());
        } else {
            showToast("\u5206\u7c7b\u4e0d\u5b58\u5728");
            finish();
        }

        bookList = new ArrayList<>();
        RecyclerView mRecyclerView = pullRecyclerView.getRecyclerView();
        mRecyclerView.setVerticalScrollBarEnabled(true);
        pullRecyclerView.setRefreshing(false);
        pullRecyclerView.setPullRefreshEnable(false);
        pullRecyclerView.setRefreshing(false);
        pullRecyclerView.setFooterViewText("loading");
        // The decoration's span count of 3 must match the grid's column count, or the 20 dp
        // spacing is computed for the wrong column layout.
        pullRecyclerView.setGridLayout(3);
        int space = DisplayUtils.dpToPx(this, 20);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(3, space, true));
        pullRecyclerView.setOnPullLoadMoreListener(this);
        adapter = new HomeBookGridRecyclerAdapter(this, bookList);
        pullRecyclerView.setAdapter(adapter);

        // The first request always asks for page 1.
        loadBooks(currentPage, categoryType);

    }

    /**
     * 查询书籍数据
     */
    private void loadBooks(int page, String type) {
        // Offline on page 1 shows the network view. Offline on a later page shows a toast and steps
        // currentPage back.
        pullRecyclerView.finishLoading();
        if (!NetworkUtils.isNetworkAvailable(RecommendMoreActivity.this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
        } else {
            // The progress dialog and the totalPages reset happen only for a first or restarted
            // load, not for load-more pages.
            if (bookList == null || bookList.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            OkHttpClientManager.getBuilder().addParam("type", type)
                    .addParam("page", String.valueOf(page))
                    .url("http://api.books.example/today/view/more").build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                    pullRecyclerView.finishLoading();
                }

                @Override
                public void onSuccess(String responese) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", responese);
                    pullRecyclerView.finishLoading();
                    JSONObject jsonObject = JsonUtils.parseJSONObject(responese, new JSONObject());
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            JSONObject mapObj = JsonUtils.getJSONObject(jsonObject,"data",new JSONObject());
                            // A missing "pages" field gives 0, which onLoadMore treats as having
                            // no limit.
                            totalPages = JsonUtils.getInt(mapObj, "pages", 0);
                            JSONArray array = JsonUtils.getJSONArray(mapObj,"source",new JSONArray());
                            ArrayList<Book> list = JsonParser2.parseBooks(array);
                            bookList.addAll(list);
                            // List and visibility updates go through handler rather than being
                            // applied here.
                            handler.sendEmptyMessage(1003);
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            // A non-zero statusCode takes the same failure path as a network error
                            // after the server's msg is shown.
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Both retry views clear the list and restart at page 1. The network view first rechecks
     * connectivity and only toasts if the device is still offline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_error:
                bookList.clear();
                currentPage = 1;
                loadBooks(currentPage, categoryType);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(RecommendMoreActivity.this)) {
                    showToastById(R.string.request_check_net);
                } else {
                    bookList.clear();
                    currentPage = 1;
                    loadBooks(currentPage, categoryType);
                }
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On page 1 there is nothing to show, so the error view replaces the list. On a
                // later page, stepping back means the next load-more asks for the same page again.
                // For example, a failure on page 3 sets currentPage to 2, and the next scroll
                // requests page 3.
                case 1004:
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
                case 1003:
                    // An empty result shows the message view in place of the list. Otherwise the
                    // adapter is notified about the books just appended.
                    if (bookList != null && bookList.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        pullRecyclerView.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        pullRecyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Left empty because pull-to-refresh is turned off in initData, and only load-more is used.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Past the last page nothing is asked for. A totalPages of 0 (no "pages" in the reply)
        // never stops it.
        if (currentPage >= totalPages && totalPages != 0) {
            pullRecyclerView.finishLoading();
            return;
        }
        ++currentPage;
        loadBooks(currentPage, categoryType);
    }

    @Override
    protected void setErrorState(boolean isError) {
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            pullRecyclerView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            pullRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean isLoading) {
        if (isLoading) {
            networkView.setVisibility(View.VISIBLE);
            pullRecyclerView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            pullRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListState(boolean isHaveDate) {
        if (isHaveDate) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            pullRecyclerView.setVisibility(View.GONE);
        } else {
            pullRecyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

}
