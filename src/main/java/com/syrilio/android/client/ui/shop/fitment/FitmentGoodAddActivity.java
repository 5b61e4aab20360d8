/*
 * Shows a paged list of goods fetched from a search endpoint, ten per page, so the user can pick
 * one for a decoration editor. Browse mode sends an empty name and search mode sends the trimmed
 * text of the search box. searchMode decides which loader onLoadMore and the retry views call.
 * Each reply appends to goodList and posts a message to handler, which refreshes the list, shows
 * the empty tip, shows the error view or steps currentPage back. requestSerial makes every
 * callback from an outdated request return early, and tapping an item starts the editor named by
 * the "from" extra with the chosen Good.
 */
package com.syrilio.android.client.ui.shop.fitment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.LimitedGoodsAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @des 装修宝贝
 */
public class FitmentGoodAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.LoadMoreListen {
    private ImageView titleBack;
    private LoadMoreListView listView;
    private View errorNetworkView, errorMessageView;
    private EditText searchEdit;
    private Button searchButton;
    private TextView noMessageTip;

    /**
     * Reused for the login redirect and for the editor chosen in onItemClick.
     */
    private Intent targetIntent;
    /**
     * Simple class name of the calling editor, read from the "from" extra. onItemClick compares it
     * against five editor classes.
     */
    private String fromActivity;

    private ArrayList<Good> goodList;
    private LimitedGoodsAdapter goodAdapter;

    /**
     * Field counterpart of the loaders' currentPage parameter. onLoadMore increments it before
     * loading and failures decrement it, so after a failed page the next load-more asks for the
     * same page again.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful reply. A value of 0 turns off the end-of-list check in
     * both loaders, so loading goes on until a reply sets a real count.
     */
    private int totalPages = 1;
    /**
     * The search button is the only place that changes it, always to 1.
     */
    private int searchMode = 0; // 正常模式
    private int requestSerial = 0; // Only the latest request's reply is applied.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry even though the screen has a search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_good_list);

        titleBack = (ImageView) findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.good_search_edittext);
        searchButton = (Button) findViewById(R.id.good_search_btn);
        listView = (LoadMoreListView) findViewById(R.id.good_listview);
        errorNetworkView = findViewById(R.id.error_network);
        errorView = findViewById(R.id.error_error);
        errorMessageView = findViewById(R.id.error_message);
        noMessageTip = (TextView) findViewById(R.id.common_no_message_tip);

        // initData runs from here, after every view is looked up, and starts loading the first
        // page.
        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        searchEdit.setHint("商品名称");
        goodList = new ArrayList<Good>();
        goodAdapter = new LimitedGoodsAdapter(FitmentGoodAddActivity.this, goodList);
        goodAdapter.setShowAgentTag(true);
        listView.setLoadMoreListen(FitmentGoodAddActivity.this);
        listView.setAdapter(goodAdapter);
        searchButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        errorNetworkView.setOnClickListener(this);
        noMessageTip.setText("未搜索到相关商品");
        listView.setOnItemClickListener(this);
        fromActivity = getIntent().getStringExtra("from");

        loadGoods(currentPage);
    }

    /**
     * Requests one page of unfiltered goods. The parameter shadows the field, so the page sent is
     * the argument while the offline and error paths adjust the field. With totalPages 3, a call
     * for page 4 only marks the list as having no more data.
     */
    private void loadGoods(final int currentPage) {
        if (currentPage > totalPages && totalPages != 0) {
            listView.noMoreData();
            return;
        }
        // When offline, the first page shows the full no-network view and later pages toast and
        // step the page counter back. loadComplete releases the load-more footer either way.
        if (!NetworkUtils.isNetworkAvailable(this)) { // 没有网络
            if (currentPage == 1) {
                setLoadingState(true);
            }
            else {
                showToast(getString(R.string.request_check_net));
                this.currentPage--;
            }
            listView.loadComplete();
            return;
        }
        // With nothing shown yet this is a first load. The full-screen progress appears, and
        // totalPages is reset to 1 until the reply sets the real count.
        if (goodList == null || goodList.size() == 0) {
            totalPages = 1;
            showProgress();
        }
        // Captured per request and compared with the field in both callbacks. A reply that arrives
        // after a newer search or page request is dropped entirely, including its progress and
        // footer handling.
        final int serial = ++requestSerial;
        OkHttpClientManager.getBuilder().url("http://api.store.example/merchandise/manager/search").addParams("merchandiseName", "").addParams("page", String.valueOf(currentPage))
                .addParams("perPage", String.valueOf(10)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1) {
                        if (serial != requestSerial) {
                            return;
                        }
                        dismissProgress();
                        arg1.printStackTrace();
                        LogUtils.logError(tag, "onError", arg1.toString());
                        listView.loadComplete();
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        if (serial != requestSerial) {
                            return;
                        }
                        dismissProgress();
                        listView.loadComplete();
                        LogUtils.logError(tag, "onSuccess", arg0);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(arg0, new JSONObject());
                        // -1 is the fallback status, so a reply missing statusCode takes the
                        // default branch and is handled as an error.
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                // On success the page count is refreshed, the parsed goods are
                                // appended to those already listed, and the handler updates the
                                // view.
                                totalPages = JsonUtils.getInt(jsonData, "pages", 0);
                                JSONArray jsonArray = JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
                                ArrayList<Good> goods = JsonParser2.parseMerchandises(jsonArray);
                                goodList.addAll(goods);
                                LogUtils.logError(tag, "mList", goodList.toString());
                                handler.sendEmptyMessage(1003);
                                break;
                            case 1:
                                // Status 1 sends the user to log in. No handler message is posted,
                                // so the list and error state stay as they were.
                                targetIntent = new Intent(FitmentGoodAddActivity.this, LoginActivity.class);
                                startActivity(targetIntent);
                                showToast(getString(R.string.request_overdue));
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
     * Same flow as loadGoods, but filtered by the trimmed search text. Blank text only shows a
     * toast and sends no request. On a first load it resets the field currentPage to 1 instead of
     * resetting totalPages.
     */
    private void searchGoods(final int currentPage) {
        final String goodName = searchEdit.getText().toString().trim();
        if (StringUtils.isBlank(goodName)) {
            showToast("您还没有输入商品名称");
            return;
        }
        if (currentPage > totalPages && totalPages != 0) {
            listView.noMoreData();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) { // 没有网络
            if (currentPage == 1) {
                setLoadingState(true);
            }
            else {
                showToast(getString(R.string.request_check_net));
                this.currentPage--;
            }
            listView.loadComplete();
            return;
        }

        if (goodList == null || goodList.size() == 0) {
            this.currentPage = 1;
            showProgress();
        }

        // Each search request also increments requestSerial, so it replaces any browse request
        // still in flight.
        final int serial = ++requestSerial;
        OkHttpClientManager.getBuilder().url("http://api.store.example/merchandise/manager/search").addParams("merchandiseName", goodName).addParams("page", String.valueOf(currentPage))
                .addParams("perPage", String.valueOf(10)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1) {
                        if (serial != requestSerial) {
                            return;
                        }
                        dismissProgress();
                        arg1.printStackTrace();
                        LogUtils.logError(tag, "onError", arg1.toString());
                        listView.loadComplete();
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        if (serial != requestSerial) {
                            return;
                        }
                        dismissProgress();
                        listView.loadComplete();
                        LogUtils.logError(tag, "onSuccess", arg0);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(arg0, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                totalPages = JsonUtils.getInt(jsonData, "pages", 0);
                                JSONArray jsonArray = JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
                                ArrayList<Good> goods = JsonParser2.parseMerchandises(jsonArray);
                                goodList.addAll(goods);
                                LogUtils.logError(tag, "mList", goodList.toString());
                                handler.sendEmptyMessage(1003);
                                break;
                            case 1:
                                targetIntent = new Intent(FitmentGoodAddActivity.this, LoginActivity.class);
                                startActivity(targetIntent);
                                showToast(getString(R.string.request_overdue));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both retry views reload the page held in the field, in whichever mode is active. The
            // network view checks connectivity first; otherwise an offline first page would only
            // show the offline view again.
            case R.id.error_error: // 确认出错正常加载
                setErrorState(false);
                if (searchMode == 1) {
                    searchGoods(currentPage);
                }
                else {
                    loadGoods(currentPage);
                }
                break;
            case R.id.error_network: // 确认无网络正常加载
                if (NetworkUtils.isNetworkAvailable(this)) {
                    setLoadingState(false);
                    if (searchMode == 1) {
                        searchGoods(currentPage);
                    }
                    else {
                        loadGoods(currentPage);
                    }
                }
                else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.title_back: // 标题栏返回
                finish();
                break;
            case R.id.good_search_btn:
                // A new search starts from scratch. Old results are cleared and the adapter
                // notified before the request, then page 1 is requested in search mode.
                setErrorState(false);
                goodList.clear();
                goodAdapter.notifyDataSetChanged();
                searchMode = 1; //搜索模式
                currentPage = 1;
                searchGoods(currentPage);
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run there. Message 1003
     * follows a successful page and 1004 a failed one.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty list after success shows the no-results tip. Otherwise the list is
                    // shown and redrawn with the appended goods.
                    if (goodList != null && goodList.size() == 0) {
                        setListState(true);
                    }
                    else {
                        setListState(false);
                        goodAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failure on the first page shows the error view. On later pages the counter
                    // steps back: if page 3 fails, currentPage drops to 2 and the next load-more
                    // asks for 3 again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    }
                    else {
                        currentPage--;
                    }
                    break;
            }
        }
    };

    @Override
    public void onLoadMore() {
        // The counter is incremented before the call, so the loader receives the next page. The
        // end-of-list, offline and error paths decide whether that increment stays.
        switch (searchMode) {
            case 0:
                loadGoods(++currentPage);
                break;
            case 1:
                searchGoods(++currentPage);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at or past the number of loaded goods are ignored.
        if (position < goodList.size()) {
            String fitmentNavIEditActivity = FitmentNavIEditActivity.class.getSimpleName();
            String fitmentNavTEditActivity = FitmentNavTEditActivity.class.getSimpleName();
            String fitmentAdSEditActivity = FitmentAdSEditActivity.class.getSimpleName();
            String fitmentAdREditActivity = FitmentAdREditActivity.class.getSimpleName();
            String fitmentRecomEditActivity = FitmentRecomEditActivity.class.getSimpleName();
            // Without a "from" extra a tap does nothing. Otherwise the editor whose simple class
            // name matches is started with the tapped Good under "good".
            if (!StringUtils.isEmpty(fromActivity)) {
                if (fromActivity.equals(fitmentNavIEditActivity)) {
                    targetIntent = new Intent(this, FitmentNavIEditActivity.class);
                }
                else if (fromActivity.equals(fitmentNavTEditActivity)) {
                    targetIntent = new Intent(this, FitmentNavTEditActivity.class);
                }
                else if (fromActivity.equals(fitmentAdSEditActivity)) {
                    targetIntent = new Intent(this, FitmentAdSEditActivity.class);
                }
                else if (fromActivity.equals(fitmentAdREditActivity)) {
                    targetIntent = new Intent(this, FitmentAdREditActivity.class);
                }
                else if (fromActivity.equals(fitmentRecomEditActivity)) {
                    targetIntent = new Intent(this, FitmentRecomEditActivity.class);
                }
                targetIntent.putExtra("good", goodList.get(position));
                startActivity(targetIntent);
            }
        }
    }
}
