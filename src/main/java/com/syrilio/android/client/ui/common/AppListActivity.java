/*
 * Shows a list of linked applications fetched page by page from the server and opens each one on
 * tap. onResume clears the list and calls loadData for the first page. loadData checks
 * connectivity, then enqueues a GET whose callback appends parsed items to appList and posts
 * message 1003 or 1004 to the handler, which calls the inherited setListState or setErrorState.
 * appList is shared by the adapter, the callback and the click handler, and the adapter redraws
 * only after notifyDataSetChanged in the handler. The error and network views retry the current
 * page when clicked.
 */
package com.syrilio.android.client.ui.common;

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
import com.syrilio.android.client.adapter.AppListAdapter;
import com.syrilio.android.client.model.IApplication;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 关联应用列表页
public class AppListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView titleBackView;
    private TextView titleView;

    private AppListAdapter adapter;
    private LoadMoreListView listView;
    private View errorMessageView, networkErrorView;
    private ArrayList<IApplication> appList;
    /**
     * page is the page being requested and startPage the first page number; page == startPage
     * marks a first load, which decides whether a failure shows a full-screen state or only a
     * toast or a rollback.
     */
    private int page = 1;
    private int startPage = 1;

    /**
     * Created as a field while the activity is constructed, so it is bound to that thread's
     * looper; both request callbacks report their outcome here as message 1003 or 1004.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:// 数据获取成功
                    // An empty result after a successful request calls setListState(true);
                    // otherwise the state is cleared and the adapter redraws from appList, which
                    // the callback has already filled.
                    if (appList != null && appList.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:// 数据获取失败
                    // A failed first page shows the error state; a failed later page steps page
                    // back by one, e.g. from 3 to 2.
                    if (page == startPage) {
                        setErrorState(true);
                    } else {
                        --page;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_list);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        titleBackView = (ImageView) findViewById(R.id.title_back);

        // loadMoreListView, errorView, loadingView and emptyView are not declared in this class,
        // so they are inherited; the chained assignments point them at the same views as this
        // class's own fields.
        loadMoreListView = listView = (LoadMoreListView) findViewById(R.id.active_list);
        errorView = findViewById(R.id.error_error);
        loadingView = errorMessageView = findViewById(R.id.error_message);
        emptyView = networkErrorView = findViewById(R.id.error_network);

        ((TextView) findViewById(R.id.common_no_message_tip)).setText("暂无应用");
    }

    @Override
    protected void initData() {
        titleView.setText("掌灯应用");
        titleBackView.setOnClickListener(this);

        networkErrorView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        errorMessageView.setOnClickListener(this);

        appList = new ArrayList<IApplication>();
        adapter = new AppListAdapter(this, appList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreListen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen: the list is emptied, the adapter reattached and page
        // reset before loading, so each visit starts again from the first page.
        appList.clear();
        listView.setAdapter(adapter);
        page = startPage;
        loadData(page);
    }

    /**
     * The parameter shadows the field, so the request uses the number passed in while the
     * handler's rollback changes the field. Offline, a first page calls setLoadingState(true) and
     * a later page only shows a toast; both end the list's load state.
     */
    private void loadData(int page) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            if (page == startPage) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
            }
            listView.onLoadComplete();
            return;
        }

        // Only when nothing is shown yet: startPage is reset to 1, the list state cleared and a
        // progress indicator shown, which both callbacks dismiss.
        if (appList.size() == 0) {
            startPage = 1;
            setListState(false);
            showProgress();
        }
        OkHttpClientManager.getBuilder()
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url("http://api.storefront.example/system/relation-app").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                listView.onLoadComplete();
                LogUtils.logError(tag, "onError", e.toString());
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                listView.onLoadComplete();
                LogUtils.logError(tag, "onSuccess", response);
                // An unparseable body yields an empty object, so statusCode falls back to -1 and
                // the default branch runs, showing an empty msg toast and posting 1004.
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());
                        ArrayList<IApplication> apps = JsonParser2.parseApps(array);
                        appList.addAll(apps);
                        handler.sendEmptyMessage(1003);
                        break;
                    // statusCode 1 opens the login screen and posts no handler message, so the
                    // list state is left as it was.
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(json, "msg", "");
                        showToast(msg);
                        handler.sendEmptyMessage(1004);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both error views reload the current page after clearing their state; the network view
        // first rechecks connectivity and stays shown with a toast while still offline.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.error_error:
                setErrorState(false);
                loadData(page);
                break;
            case R.id.error_network:
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                    return;
                }
                setLoadingState(false);
                loadData(page);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past appList.size() are ignored. Native apps are opened or downloaded by
        // package name and url; other items open in WebViewActivity as an H5 app, and only when
        // they carry a non-empty url.
        if (position < appList.size()) {
            IApplication app = appList.get(position);
            if (app.isApplication()) {
                AppUtils.openOrDownloadApp(this, app.getPackageName(), app.getUrl());
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                if (!StringUtils.isEmpty(app.getUrl())) {
                    intent.putExtra("url", app.getUrl());
                    intent.putExtra("h5_app", true);
                    intent.putExtra("data", app);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // No further page is requested; the list is only told that loading has finished.
        listView.onLoadComplete();
    }
}
