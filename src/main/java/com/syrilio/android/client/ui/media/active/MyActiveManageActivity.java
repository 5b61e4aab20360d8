/*
 * Shows the paged list of participants in one activity, whose MediaActive arrives in the launching
 * intent under "active". Every onResume clears the list and requests page 1, and onLoadMore
 * advances pageIndex and requests the next page. Each response appends rows and posts 1003 or 1004
 * to the handler, which picks the list, empty or error state. loadGeneration is bumped on each
 * onResume and captured by each request, so callbacks from an earlier round return early instead
 * of appending to the cleared list.
 */
package com.syrilio.android.client.ui.media.active;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.ActiveJoinerAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaActive;
import com.syrilio.android.client.model.MediaActiveJoin;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActiveManageActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {

    private TextView titleText;
    private ImageView backButton;
    private MediaActive activity;

    private ActiveJoinerAdapter adapter;
    private ArrayList<MediaActiveJoin> applyList;

    /**
     * From the last response's data.pages. A value of 0 means unknown, and loadApplyList then
     * applies no page limit.
     */
    private int totalPages = 1;
    private int pageIndex = 1;
    /**
     * Incremented on every onResume; a callback whose captured value no longer matches it does
     * nothing.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_manager);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.active_list);
        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);
        TextView textView = (TextView) findViewById(R.id.common_no_message_tip);
        textView.setText(getString(R.string.active_no_participant));
    }

    @Override
    protected void initData() {
        titleText.setText("\u6d3b\u52a8\u7ba1\u7406");
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        applyList = new ArrayList<MediaActiveJoin>();
        adapter = new ActiveJoinerAdapter(this, applyList);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setLoadMoreListen(this);

        Intent intent = getIntent();
        if (intent != null) {
            // activity stays null when there is no intent or extra, but loadApplyList calls
            // activity.getId() with no check, so this screen must be started with the extra.
            activity = (MediaActive) intent.getSerializableExtra("active");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so it makes the first request, and returning from
        // another screen reloads from page 1. Page 1 always passes the page-limit check, whatever
        // totalPages holds.
        loadGeneration++;
        applyList.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        loadApplyList(pageIndex);
    }

    private void loadApplyList(final int page) {
        // Example: with totalPages 2, page 3 sends no request and shows "no more". With totalPages
        // 0, any page is requested.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.showNoMoreData();
            return;
        }

        // Offline on page 1 sets the loading state; offline on a later page shows a toast and
        // undoes the onLoadMore increment. Both complete the list's load so load-more can fire
        // again.
        if (!NetworkUtils.isNetworkAvailable(this)) {// 如果网络不可用
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                pageIndex--;
            }
            loadMoreListView.onLoadComplete();
            return;
        }

        // 如果当前没有数据显示
        if (applyList.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        // Captured here so the callbacks can tell whether an onResume has started a newer round
        // since this request went out.
        final int generation = loadGeneration;
        OkHttpClientManager.getBuilder()
                .addParam("activityId", activity.getId())
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url("https://api.shop.example/shop-activity/apply-list").build()
                .execute(new StringCallback() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.onLoadComplete();
                        LogUtils.logError(tag, "onError", e.toString());
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        dismissProgress();
                        loadMoreListView.onLoadComplete();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject dataObject = JsonUtils.getJSONObject(object,
                                        "data", new JSONObject());
                                // pages defaults to 0 when missing, which turns off the page-limit
                                // check for later requests.
                                totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                                JSONArray sourceArray = JsonUtils.getJSONArray(dataObject,
                                        "source", new JSONArray());
                                ArrayList<MediaActiveJoin> list = JsonParser2
                                        .parseActivityApplies(sourceArray);
                                applyList.addAll(list);
                                handler.sendEmptyMessage(1003);
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String ms = JsonUtils.getString(object, "msg", "");
                                showToast(ms);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_error:
                setErrorState(false);
                // Retries pageIndex, which the handler has already stepped back after a failed
                // later page and left at 1 after a failed first page.
                loadApplyList(pageIndex);
                break;
            case R.id.error_network:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    setLoadingState(false);
                    loadApplyList(pageIndex);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // pageIndex is advanced before loadApplyList checks it, so past the last page it stays
        // advanced; only a failed or offline request rolls it back.
        pageIndex++;
        loadApplyList(pageIndex);
    }

    /**
     * 1003 here never changes the list's load-more state; the page limit is enforced at the top of
     * loadApplyList instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    if (applyList != null && applyList.size() == 0) {
                        setListState(true);
                    } else {
                        // 显示列表，和相应的提示
                        setListState(false);
                        // 通知适配器更新
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A failed first page shows the error state. A failed later page steps pageIndex
                // back, so the next load-more asks for the same page again.
                case 1004:
                    // 如果是第一页
                    if (pageIndex == 1) {
                        // 显示数据加载出错
                        setErrorState(true);
                    } else {
                        // 页码向前恢复
                        pageIndex--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
