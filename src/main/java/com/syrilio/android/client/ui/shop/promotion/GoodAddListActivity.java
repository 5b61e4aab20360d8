/*
 * Lets the user pick a product for a discount. It pages through on-shelf merchandise from the
 * server, optionally filtered by a name keyword, and opens DiscountAddActivity with the tapped
 * Good. loadGoods sends each request, and its callback appends the results to goodList and then
 * posts to handler, which either shows the list or rolls back page on failure. page, pages and
 * hasKeyword are shared by the scroll, search, retry and text-watcher paths. Results are only ever
 * appended, so a new search must clear goodList and reset page to 1 before calling loadGoods.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, list taps, the keyboard search action and load-more
 * scrolling. loadMoreListView, emptyView, loadingView and errorView are not declared here; they
 * are fields inherited from BaseActivity and are assigned in initViews.
 */
public class GoodAddListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private EditText searchEdit;
    private Button searchButton;
    private LinearLayout swipeLayout;
    private LimitedGoodsAdapter goodAdapter;
    private ArrayList<Good> goodList;

    /**
     * The 1-based page last requested. loadGoods and the failure message in handler decrement it
     * to undo a page that did not load.
     */
    private int page = 1;
    /**
     * Total page count from the last successful response. It becomes 0 when the response lacks it,
     * and 0 turns off the no-more-data check in loadGoods.
     */
    private int pages = 1;
    /**
     * Set by SearchTextWatcher when the trimmed search text is non-empty. It decides whether the
     * search button runs a search or closes the screen.
     */
    private boolean hasKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);

        backButton = (ImageView) findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        swipeLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        searchEdit.setHint("商品名称");
        searchButton.setOnClickListener(this);

        swipeLayout.setVisibility(View.GONE);

        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        goodList = new ArrayList<Good>();
        goodAdapter = new LimitedGoodsAdapter(this, goodList);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(goodAdapter);
        loadMoreListView.setOnItemClickListener(this);

        loadGoods(page);
    }

    /**
     * Example: with pages at 3, a scroll that raised page to 4 takes the first branch, which only
     * tells the list there is no more data, and no request is sent. The page parameter shadows the
     * field, which is why the rollback below writes this.page.
     */
    private void loadGoods(final int page) {
        String keyword = searchEdit.getText().toString().trim();
        if (page > pages && pages != 0) {
            loadMoreListView.onNoMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network, page 1 switches the screen to the loading state. A later page only
            // shows a toast and steps page back, so the next scroll retries the same page.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page--;
            }
            loadMoreListView.onLoadComplete();
        } else {
            // An empty list means this is a first page (the initial load, a new search or a
            // retry). So the page count is reset and the progress indicator replaces the list.
            if (goodList == null || goodList.size() == 0) {
                pages = 1;
                setListState(false);
                showProgress();
            }

            String url = "https://api.shop.example/merchandise/manager/up-shelves";

            // The keyword is sent trimmed, possibly empty, with 10 items per page.
            OkHttpClientManager.getBuilder()
                    .url(url)
                    .addParams("merchandiseName", keyword)
                    .addParams("page", String.valueOf(page))
                    .addParams("perPage", String.valueOf(10))
                    .addParams("searchType", String.valueOf(1))
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            loadMoreListView.onLoadComplete();
                            LogUtils.logError(tag, "onError", e.toString());
                            // 1004 is the failure message. handler, not this callback, chooses
                            // between the error view and rolling page back.
                            handler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onSuccess(String s) {
                            dismissProgress();
                            loadMoreListView.onLoadComplete();
                            LogUtils.logError(tag, "onSuccess", s);
                            // A body that cannot be parsed becomes an empty object. statusCode
                            // then falls back to -1, and the default branch reports a failure.
                            JSONObject json = JsonUtils.parseJSONObject(s, new JSONObject());
                            int statusCode = JsonUtils.getInt(json, "statusCode", -1);

                            // 1 sends the user to LoginActivity and posts nothing to handler, so
                            // page keeps its value. Any code other than 0 or 1 shows the server's
                            // msg (empty if absent) and posts the failure message.
                            switch (statusCode) {
                                case 0:
                                    JSONObject dataJson = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                    pages = JsonUtils.getInt(dataJson, "pages", 0);
                                    JSONArray array = JsonUtils.getJSONArray(dataJson, "source", new JSONArray());
                                    ArrayList<Good> temp = JsonParser2.parseMerchandises(array);
                                    // Appends rather than replaces, so page 2 follows page 1.
                                    goodList.addAll(temp);
                                    LogUtils.logError(tag, "mList", goodList.toString());
                                    handler.sendEmptyMessage(1003);
                                    break;
                                default:
                                    String msg = JsonUtils.getString(json, "msg", "");
                                    showToast(msg);
                                    handler.sendEmptyMessage(1004);
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                            }
                        }

                    });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                // With a keyword, the button clears the old results and searches from page 1.
                // Without one, it acts as cancel and closes the screen.
                if (hasKeyword) {
                    DisplayUtils.hideKeyboard(v);
                    goodList.clear();
                    goodAdapter.notifyDataSetChanged();
                    page = 1;
                    loadGoods(page);
                } else {
                    finish();
                }
                break;
            case R.id.common_error:
                // Retries the same page without clearing goodList. A page-1 retry still counts as
                // a first load because the list is empty then.
                setErrorState(false);
                loadGoods(page);
                break;
            case R.id.common_network:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    setLoadingState(false);
                    loadGoods(page);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past goodList's size are ignored. Only real goods open
        // DiscountAddActivity, which receives the Good serialized under the key good.
        if (position < goodList.size()) {
            Intent intent = new Intent(this, DiscountAddActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("good", goodList.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        page++;
        loadGoods(page);
    }

    /**
     * The Handler is built with the activity on the main thread, so handleMessage runs there. The
     * view changes below therefore happen on the UI thread, whatever thread the callback used.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1004:
                    // 网络请求失败
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
                case 1003:
                    // 请求成功，刷新列表
                    if (goodList != null && goodList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        goodAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Handles the IME search action and the Enter key. A hardware Enter fires both ACTION_DOWN
        // and ACTION_UP, so only the down event, or a null event from the IME, clicks the search
        // button. That gives one search per press, while both events are consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            handled = true;
        }
        return handled;
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String newkeyword = searchEdit.getText().toString().trim();
            // Input rejected by StringUtils.isInvalidInput leaves hasKeyword and the button label
            // unchanged.
            if (StringUtils.isInvalidInput(GoodAddListActivity.this, newkeyword)) {
                return;
            } else {
                // Length is measured on the trimmed text, as the request sends it, so whitespace
                // alone does not set hasKeyword.
                if (newkeyword.length() > 0) {
                    searchButton.setText("搜索");
                    hasKeyword = true;
                } else {
                    searchButton.setText("取消");
                    hasKeyword = false;
                }
            }
        }
    }

}
