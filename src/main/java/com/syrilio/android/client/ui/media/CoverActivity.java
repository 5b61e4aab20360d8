/*
 * Shows cover styles fetched from the server in a grid, and opens a detail screen for the one
 * tapped. Views and click listeners are set up once at creation. The list is fetched again each
 * time the screen resumes, and a new adapter is built around the same dataList. The reply fills
 * dataList and posts a message to handler, which chooses between the grid and the empty or error
 * views. With no network, a separate view is shown whose retry calls loadData again.
 */
package com.syrilio.android.client.ui.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.CoverAdapter;
import com.syrilio.android.client.model.CoverStyle;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * E媒体：封面
 */
public class CoverActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backButton;
    private TextView titleView;
    // 内容
    private GridView gridView;
    private CoverAdapter coverAdapter;
    private View errorView;
    private View emptyView;
    private View networkErrorView;
    // 数据
    private ArrayList<CoverStyle> dataList;     //数据集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_cover);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        gridView = (GridView) findViewById(R.id.like_grid);
        errorView = findViewById(R.id.common_error);
        emptyView = findViewById(R.id.common_message);
        networkErrorView = findViewById(R.id.common_network);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.self_media_cover));
        //刷新点击
        errorView.setOnClickListener(this);
        //网络点击
        networkErrorView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A list that holds items is emptied in place; otherwise a new one is made before the
        // request that fills it starts.
        if (!ListUtils.isEmpty(dataList)) {
            dataList.clear();
        } else {
            dataList = new ArrayList<>();
        }
        // The request starts before the adapter is built. The adapter shares this dataList, so
        // items the reply adds appear once handler calls notifyDataSetChanged.
        loadData();
        coverAdapter = new CoverAdapter(this, dataList);
        gridView.setAdapter(coverAdapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void loadData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a connection, the no-network view replaces the grid and no request is sent;
            // tapping that view calls loadData again.
            setLoadingState(true);
            showToast(getString(R.string.request_check_net));
            return;
        }
        // On a retry that finds a connection, this hides the no-network view and shows the grid
        // again.
        setLoadingState(false);
        showProgress();
        OkHttpClientManager.getBuilder()
                .url("http://api.mediahub.example/shop-wemedia/sys-wemedia-style-list")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(result, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // The styles are read from the top-level "data" array; a missing
                                // array falls back to an empty JSONArray.
                                JSONArray array = JsonUtils.getJSONArray(result, "data", new JSONArray());
                                ArrayList<CoverStyle> cList = JsonParser2.parseCoverStyleList(array);
                                // Clears again before adding, so if two requests are in flight
                                // after a retry, only the styles from the last reply handled are
                                // kept.
                                dataList.clear();
                                dataList.addAll(cList);
                                LogUtils.logError(tag, "mList", dataList.toString());
                                handler.sendEmptyMessage(1003);
                                break;
                            // Status 1 opens the login screen and posts no message, so the views
                            // stay as they were.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // Clears any error view left by an earlier failure before choosing between the
                    // empty view and the grid.
                    setErrorState(false);
                    if (dataList != null && dataList.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        coverAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    setErrorState(true);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both retries call loadData, which checks the network again; only the error retry
            // hides the error view itself first.
            case R.id.common_error:
                setErrorState(false);
                loadData();
                break;
            case R.id.common_network:
                loadData();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * 加载数据失败
     */
    @Override
    protected void setErrorState(boolean hasError) {
        if (hasError) {
            errorView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 空数据
     */
    @Override
    protected void setListState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 无网络
     */
    @Override
    protected void setLoadingState(boolean noNetwork) {
        // In this class, true is passed only from loadData when no connection is found.
        if (noNetwork) {
            networkErrorView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at positions past the end of dataList are ignored.
        if (position < dataList.size()) {
            Intent intent = new Intent(this, CoverDetailActivity.class);
            Bundle bundle = new Bundle();
            // The tapped CoverStyle goes to CoverDetailActivity under the "data" key. When that
            // screen closes, onResume here fetches the list again.
            bundle.putSerializable("data", dataList.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }
}
