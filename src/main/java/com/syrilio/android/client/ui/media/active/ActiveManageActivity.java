/*
 * Lists the applicants of one activity page by page, with load-more at the bottom of the list.
 * onResume raises loadGeneration, empties applyList and asks for page one, and onLoadMore asks for
 * the next page. Each request gets an ApplyListCallback that appends the parsed applies to
 * applyList and posts a message to ActiveManageHandler, which updates the views. pageNo, pageCount
 * and loadGeneration are shared by the activity and its callbacks, and a callback whose generation
 * is out of date drops its reply. The Active comes from the launching intent's "Active" extra, and
 * loadData reads its id without a null check.
 */
package com.syrilio.android.client.ui.media.active;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.ActiveJoinerAdapter;
import com.syrilio.android.client.model.Active;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaActiveJoin;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 該類用來對活動報名的流程進行管理,展示報名信息列表
 */

public class ActiveManageActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {
    static final String TAG = ActiveManageActivity.class.getSimpleName();

    private TextView titleView;
    private ImageView backButton;
    ActiveJoinerAdapter adapter;
    ArrayList<MediaActiveJoin> applyList;
    private Active active;
    /**
     * Total pages from the last reply, and 1 before any reply. A reply without "pages" stores 0,
     * which lifts the page bound in loadData.
     */
    int pageCount = 1;
    /**
     * Last page requested. onLoadMore raises it before the request, and a failed later page lowers
     * it again.
     */
    int pageNo = 1;
    /** Raised on every restart from page one, so replies to earlier requests are dropped. */
    int loadGeneration;

    /**
     * Callbacks post here instead of touching views themselves, so all view updates run in
     * handleMessage.
     */
    Handler handler = new ActiveManageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_manager);
        initViews();
        initData();
    }
    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.active_list);
        errorView = findViewById(R.id.error_error);
        messageView = findViewById(R.id.error_message);
        networkView = findViewById(R.id.error_network);
        TextView msgView=(TextView)findViewById(R.id.common_no_message_tip);
        msgView.setText(getString(R.string.active_no_participant));

    }

    @Override
    protected void initData() {
        titleView.setText("活动管理");
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        Intent intent = getIntent();
        applyList = new ArrayList<MediaActiveJoin>();
        adapter = new ActiveJoinerAdapter(this, applyList);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setLoadMoreListen(this);
        if (intent != null) {
            active = (Active) intent.getSerializableExtra("Active");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Raising the generation before clearing means a late reply from the previous pass cannot
        // append into the fresh list.
        loadGeneration++;
        applyList.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        loadData(pageNo);
    }
    /*
    * 加载数据
    * int page
    * */
    private void loadData(int page) {
        // A page passes when it is within pageCount, or when there is no bound. For example, with
        // pageCount 3, page 3 is requested and page 4 only shows the last-page toast.
        if (page <= pageCount || pageCount== 0) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // With no network, page one shows the network error view. A later page shows a
                // toast and steps pageNo back, so the next load-more asks for the same page again.
                if(page==1)  {
                    showNetworkError(true);
                }else {
                    showToast(getString(R.string.request_check_net));
                    pageNo--;
                }
                // Ends the list footer's loading state, because no reply will come to do it.
                loadMoreListView.loadComplete();
                return;
            }
            // An empty list means a first load. pageCount is reset to 1 and the full-screen
            // loading view is shown, while load-more relies on the footer instead.
            if (applyList.size() == 0) {
                pageCount = 1;
                showNoData(false);
                showLoading();
            }
            // Ten applies per page. The callback records the current generation when it is built
            // here.
            HttpClient.get().addParams("activityId", active.getId())
                    .addParams("page", String.valueOf(page))
                    .addParams("perPage", String.valueOf(10))
                    .url("https://api.app.example/shop-activity/apply-list").build().execute(new ApplyListCallback(this));
        }else{
            showToast(getString(R.string.request_last));
            loadMoreListView.loadComplete();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.error_error:
                showLoadError(false);
                // Retries the page that failed. After a first-page failure the handler leaves
                // pageNo at 1.
                loadData(pageNo);
                break;
            case R.id.error_network:
                if(NetworkUtils.isNetworkAvailable(this)){
                    showNetworkError(false);
                    loadData(pageNo);
                }else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. The handler or the offline branch steps it back
        // on failure.
        loadData(++pageNo);
    }

    /** What the apply list requests report: 1003 a page came, 1004 the request failed. */
    static final int MSG_LOADED = 1003, MSG_FAILED = 1004;

    /** Shows the list, or the no-participant tip when nothing came, or the error of a first page. */
    static class ActiveManageHandler extends Handler {
        private final ActiveManageActivity activity;

        ActiveManageHandler(ActiveManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Both outcomes end the loading view and the footer.
            activity.dismissLoading();
            activity.loadMoreListView.loadComplete();
            switch (msg.what) {
                case MSG_LOADED:
                    // The no-participant tip depends on the whole list, so an empty later page
                    // keeps the rows already shown.
                    activity.showNoData(activity.applyList.isEmpty());
                    activity.adapter.notifyDataSetChanged();
                    break;
                case MSG_FAILED:
                    // Only a first-page failure shows the error view, whose tap retries. A later
                    // page is stepped back so load-more retries it.
                    if (activity.pageNo == 1) {
                        activity.showLoadError(true);
                    } else {
                        activity.pageNo--;
                    }
                    break;
            }
        }
    }

    /** One page of the applies: {"data": {"pages": n, "source": [apply, …]}}. */
    static class ApplyListCallback extends MediaRequestCallback {
        private final ActiveManageActivity activity;
        private final int generation;

        ApplyListCallback(ActiveManageActivity activity) {
            super(activity);
            this.activity = activity;
            // Snapshot taken at request time and compared with the live value when the reply
            // arrives.
            this.generation = activity.loadGeneration;
        }

        @Override
        protected void onData(JSONObject json) {
            if (generation != activity.loadGeneration) {
                return;
            }
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // Overwritten on every reply. A missing "pages" gives 0, which removes the bound.
            activity.pageCount = JsonUtils.getInt(data, "pages", 0);
            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
            // Appended to the existing rows. The view refresh is left to the handler.
            activity.applyList.addAll(JsonParser2.parseActivityApplies(source));
            activity.handler.sendEmptyMessage(MSG_LOADED);
        }

        @Override
        protected void onRefused() {
            if (generation != activity.loadGeneration) {
                return;
            }
            activity.handler.sendEmptyMessage(MSG_FAILED);
        }

        @Override
        protected void onFailed() {
            // A network failure is handled the same way as a refused request.
            onRefused();
        }
    }
}
