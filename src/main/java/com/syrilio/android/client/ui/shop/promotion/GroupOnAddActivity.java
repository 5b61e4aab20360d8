/*
 * Lists the merchandise currently on shelf, page by page, with an optional name search, so that
 * one item can be picked for a group-buy promotion. onCreate runs initViews, then initData, then
 * loadData for page 1. loadData sends a GET request, and its callback appends the parsed goods to
 * goodList. The callback then posts message 1003 or 1004 to the main-thread handler, which updates
 * the views or rolls back the page counter. pageIndex, totalPages and goodList are shared by the
 * loader, the load-more callback, the search button and the handler. Picking a row opens
 * GroupOnEditActivity with that good and closes this screen.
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
import android.view.inputmethod.InputMethodManager;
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
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加拼团商品页面
 */
public class GroupOnAddActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private EditText searchEdit;
    private Button searchButton;
    private LinearLayout swipeLinear;

    private ArrayList<Good> goodList;
    private LimitedGoodsAdapter adapter;
    /**
     * Set by SearchTextWatcher and read by the search button: true makes the button search, false
     * makes it close the screen.
     */
    private boolean hasKeyword;

    /**
     * pageIndex is the 1-based page last requested; totalPages is the page count from the last
     * successful reply, where 0 means unknown.
     */
    private int pageIndex = 1;
    private int totalPages = 1;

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
        swipeLinear = (LinearLayout) findViewById(R.id.swipe_linear);

        // loadMoreListView and the three state views are inherited fields, not declared in this
        // class.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();

    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        //设置搜索框提示文字
        searchEdit.setHint(getString(R.string.please_book_name_hint));
        searchButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        swipeLinear.setVisibility(View.GONE);

        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        goodList = new ArrayList<Good>();
        adapter = new LimitedGoodsAdapter(this, goodList);
        // Registers this activity as the load-more listener, so reaching the list end calls
        // onLoadMore, which increments pageIndex before loading.
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        loadData(pageIndex);

    }

    /**
     * 加载网络数据
     */
    private void loadData(final int pageNum) {

        String merchandiseName = searchEdit.getText().toString().trim();

        //判断是否已经加载完所有数据
        if (pageNum > totalPages && totalPages != 0) {
            loadMoreListView.noMoreData();
        } else if(!NetworkUtils.isNetworkAvailable(this)){
            // Offline on the first page, the no-network state is shown. On a later page, a toast
            // is shown and pageIndex is decremented, undoing onLoadMore's increment so the same
            // page is requested again.
            if (pageNum == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                pageIndex--;
            }
            loadMoreListView.onLoadFinished();
        } else {
            // The full-screen progress and the reset of totalPages apply only to a first or fresh
            // load. Later pages keep the list visible while loading.
            if (goodList == null || goodList.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            //上架中
            String searchType = "1";

            GetBuilder getBuilder = OkHttpClientManager.getBuilder();

            if (!StringUtils.isEmpty(merchandiseName)) {
                // Sends the name filter only when the trimmed search text is non-empty; otherwise
                // all on-shelf goods are requested.
                getBuilder.addParam("merchandiseName", merchandiseName);
            }

            // The reply is read from data.pages (the page count) and data.source (the goods
            // array).
            getBuilder.addParam("searchType", String.valueOf(searchType))
                    .addParam("page", String.valueOf(pageNum))
                    .addParam("perPage", String.valueOf(10))
                    .url("https://api.shop.example/merchandise/manager/up-shelves")
                    .build().execute(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    loadMoreListView.onLoadFinished();
                    LogUtils.logError(tag, "onError", e.toString());
                    // Failure is reported through the handler as 1004, so page rollback and the
                    // error state run on the main thread.
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    loadMoreListView.onLoadFinished();
                    LogUtils.logError(tag, "onSuccess", response);

                    JSONObject responseJson = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(responseJson, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONObject dataJson = JsonUtils.getJSONObject(responseJson, "data", new JSONObject());
                            // Stores the server's page count, which the next loadData call checks
                            // before requesting.
                            totalPages = JsonUtils.getInt(dataJson, "pages", 0);

                            JSONArray jsonArray = JsonUtils.getJSONArray(dataJson, "source", new JSONArray());
                            ArrayList<Good> list = JsonParser2.parseMerchandises(jsonArray);
                            // Appends rather than replaces, so each page adds to earlier ones. A
                            // new search must clear goodList first, as the search button does.
                            goodList.addAll(list);
                            LogUtils.logError(tag, "mList", goodList.toString());
                            handler.sendEmptyMessage(1003);

                            break;
                        case 1:
                            // An expired login opens the login screen and posts no message, so
                            // pageIndex is not rolled back.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(responseJson, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });

        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        loadData(++pageIndex);
    }

    /**
     * Created on the main thread with no Looper argument, so handleMessage runs there and may
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1003: {
                    // An empty result shows the message view in place of the list; otherwise the
                    // list is shown and the adapter redrawn with the appended goods.
                    if(goodList != null && goodList.size() == 0){
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    }else{
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

                case 1004:
                    // A failed first page switches to the error view. A failed later page
                    // decrements pageIndex, so the next load-more requests that page again.
                    if (pageIndex == 1) {
                        setErrorState(true);
                    } else {
                        --pageIndex;
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_error:
                setErrorState(false);
                // Retries the page that failed. pageIndex still holds it, because 1004 only rolls
                // back pages after the first.
                loadData(pageIndex);
                break;
            case R.id.common_network:
                // Checks the network again before leaving the no-network view, so tapping it while
                // still offline only shows a toast.
                if(!NetworkUtils.isNetworkAvailable(this)){
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadData(pageIndex);
                }
                break;
            case R.id.search_btn:
                if (hasKeyword) {
                    //搜索
                    if (!ListUtils.isEmpty(goodList)) {
                        // Clears the old results before searching, because loadData appends.
                        // Clearing also makes loadData show the full-screen progress.
                        goodList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Resets paging so the new search starts at page 1 with no stale page limit.
                    this.pageIndex = 1;
                    this.totalPages = 1;
                    loadData(pageIndex);
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else {
                    // With no keyword, the button reads 取消 and closes the screen.
                    finish();
                }
                break;

        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions past the end of goodList.
        if (position < goodList.size()) {
            Good good = goodList.get(position);
            Intent intent = new Intent(this, GroupOnEditActivity.class);
            // putExtra with a Good compiles only because Good is Serializable or Parcelable. The
            // edit screen receives the good under "good" and the string "good" under "from".
            intent.putExtra("from", "good");
            intent.putExtra("good", good);
            startActivity(intent);
            // Finishes so that going back from the edit screen skips this picker.
            finish();
        }
    }


    /**
     * 输入框回车事件监听
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both the keyboard's search action and a hardware Enter key.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { // 虚拟键盘事件
            // A hardware key sends both down and up events, so acting only on ACTION_DOWN runs the
            // search once; an IME action arrives with a null event. Returning true consumes both
            // events.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }

    class SearchTextWatcher implements TextWatcher {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {
            String keyword = searchEdit.getText().toString().trim();
            // The button only changes when StringUtils.isEmpty(context, keyword) is false. In that
            // case a non-empty trimmed keyword switches the button to 搜索 and sets hasKeyword.
            if (!StringUtils.isEmpty(GroupOnAddActivity.this, keyword)) {
                if (keyword.length() > 0) {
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
